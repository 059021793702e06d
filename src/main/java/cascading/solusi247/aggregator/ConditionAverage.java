/*
 * Averages a numeric field over only the rows that satisfy a boolean expression. The four-argument
 * constructor parses the expression into a tree over the comma-separated field names. Each
 * aggregate() call pushes that tree, the compare map, the types and the field names into the base
 * class before isOk() tests the row. Matching rows are summed with add() and counted, and
 * complete() divides the sum by the count, keeping the numeric type of the sum.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class ConditionAverage extends BaseAggregation implements Aggregation{

    private String[] arrayFields;
    private BoolTreeElement treeElement;
    private BoolExpressionTree boolTreeExpression;
    private String expression;
    private byte[] types;
    private Map compareMap;

    public ConditionAverage(String strOp, byte[] types) {
        super(strOp, types);

        this.compareMap = new HashMap();
    }

    /**
     * strAos is split on commas into the field names the expression may reference; init() runs
     * last because it builds the tree from expression, compareMap and arrayFields.
     */
    public ConditionAverage(String strOp, String strAos, byte[] types, int decimal) {
        super(strOp, strAos, types, decimal);
        this.compareMap = new HashMap();
        this.expression = strOp;
        this.arrayFields = strAos.split(",");
        this.types = types;
        this.init();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.setBoolTreeExpression(this.boolTreeExpression);
            this.setCompareMap(this.compareMap);
            this.setTypes(this.types);
            this.setArrayField(this.arrayFields);
            if(isOk(tupleEntry)) {
                this.getOutput();
                this.setOutput(this.add(this.output, tupleEntry, argPos, testType));
                this.incRowCount();
            }
        } catch (Exception ex) {
            // A NumberFormatException is reported with the raw value at argPos; any other failure
            // uses its message, and both get the base class's aggregation description appended.
            String e = "";
            if(ex instanceof NumberFormatException) {
                e = "NumberFormatException :\"" + tupleEntry.getString(argPos) + "\"";
            } else {
                e = ex.getMessage() + " ";
            }

            e = e + this.getAggProc(tupleEntry);
            throw new RuntimeException(e);
        }
    }

    public void complete() {
        Object sum = this.getOutput();
        Object average = sum;
        if(this.getRowCount() > 0L) {
            if(sum instanceof Double) {
                average = Double.valueOf(((Double)sum).doubleValue() / this.getRowCount());
            } else if(sum instanceof Float) {
                average = Float.valueOf(((Float)sum).floatValue() / this.getRowCount());
            } else if(sum instanceof Integer) {
                // An Integer sum uses integer division, so a sum of 7 over 2 rows gives 3.
                average = Integer.valueOf(((Integer)sum).intValue() / (int)this.getRowCount());
            } else if(sum instanceof Long) {
                average = Long.valueOf(((Long)sum).longValue() / this.getRowCount());
            }

            this.setOutput((Comparable)average);
        } else {
            // With no matching row the output becomes 0 rather than the untouched sum.
            this.setOutput(Integer.valueOf(0));
        }

    }

    public void init() {
        this.treeElement = new BoolTreeElement(this.expression);
        this.boolTreeExpression = BoolExpressionTree.createExpTree(this.treeElement.getOpr(), this.treeElement.getLeft(), this.treeElement.getRight(), this.compareMap, this.arrayFields);
    }
}
