/*
 * Tracks the smallest value of a field among the rows that satisfy a boolean expression.
 * Construction builds the expression tree, and each aggregate() call passes it, with the compare
 * map, types and field names, to the base class before isOk() tests the row. Matching rows update
 * the running minimum held in the base output, and the row count marks the first match. complete()
 * leaves that value as it is.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class ConditionMin extends BaseAggregation implements Aggregation{
    private String[] arrayFields;
    private BoolTreeElement treeElement;
    private BoolExpressionTree boolTreeExpression;
    private String expression;
    private byte[] types;
    private Map compareMap;

    public ConditionMin(String strOp, byte[] types) {
        super(strOp, types);
        this.compareMap = new HashMap();
    }

    /**
     * init() runs last because it builds the tree from the expression, the compare map and the
     * comma-split field names set just before it.
     */
    public ConditionMin(String strOp, String strAos, byte[] types, int decimal) {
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
                Comparable output = null;

                // The first matching row seeds the minimum, even when its value is null.
                if(this.getRowCount() == 0L) {
                    output = this.getFromTupleEntry(tupleEntry, argPos, testType);
                } else {
                    output = this.getOutput();
                    Comparable objInput = this.getFromTupleEntry(tupleEntry, argPos, testType);
                    // A null running value is replaced by the new input, while a null input never
                    // displaces a non-null minimum. For example, with a minimum of 5 and an input
                    // of 2, compareTo is positive, so 2 becomes the minimum.
                    if(output == null) {
                        output = objInput;
                    } else if(objInput != null && output.compareTo(objInput) > 0) {
                        output = objInput;
                    }
                }

                this.setOutput(output);
                this.incRowCount();
            }
        } catch (Exception ex) {
            // Errors are rethrown as a RuntimeException carrying the raw value or the message,
            // plus the aggregation context.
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
    }

    public void init() {
        this.treeElement = new BoolTreeElement(this.expression);
        this.boolTreeExpression = BoolExpressionTree.createExpTree(this.treeElement.getOpr(), this.treeElement.getLeft(), this.treeElement.getRight(), this.compareMap, this.arrayFields);
    }
}
