/*
 * Sums a field over only the rows that satisfy a boolean expression over named fields. The
 * four-argument constructor parses the expression and builds its tree. Each aggregate() call
 * installs the tree, the compare map, the types and the field names in the base class, and
 * matching rows are folded into the output with add(). complete() does nothing, so the running sum
 * is the result.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class ConditionSum extends BaseAggregation implements Aggregation{

    private String[] arrayFields;
    private BoolTreeElement treeElement;
    private BoolExpressionTree boolTreeExpression;
    private String expression;
    private byte[] types;
    private Map compareMap;

    public ConditionSum(String strOp, byte[] types) {
        super(strOp, types);
        this.compareMap = new HashMap();
    }

    /**
     * strAos is split on commas into field names, and init() is called last because it builds the
     * tree from expression, compareMap and arrayFields.
     */
    public ConditionSum(String strOp, String strAos, byte[] types, int decimal) {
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
                this.setOutput(this.add(this.getOutput(), tupleEntry, argPos, testType));
            }
        } catch (Exception ex) {
            // Failures become a RuntimeException naming the bad number or the message, followed by
            // the aggregation context.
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
