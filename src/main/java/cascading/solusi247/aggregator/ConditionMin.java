package cascading.solusi247.aggregator;

import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the smallest argument value among the rows that satisfy the boolean expression.
 */
public class ConditionMin extends BaseAggregation implements Aggregation{
    private String[] arrayFields;
    private BoolTreeElement treeElement;
    private BoolExpressionTree expressionTree9;
    private String expression;
    private byte[] types9;
    private Map compareMap;

    public ConditionMin(String strOp, byte[] types) {
        super(strOp, types);
        this.compareMap = new HashMap();
    }

    public ConditionMin(String strOp, String strAos, byte[] types, int decimal) {
        super(strOp, strAos, types, decimal);
        this.compareMap = new HashMap();
        this.expression = strOp;
        this.arrayFields = strAos.split(",");
        this.types9 = types;
        this.init();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.setBoolTreeExpression(this.expressionTree9);
            this.setCompareMap(this.compareMap);
            this.setTypes(this.types9);
            this.setArrayField(this.arrayFields);
            if(isOk(tupleEntry)) {
                Comparable e = null;

                // The first matching row sets the result, even if its value is null.
                if(this.getRowCount() == 0L) {
                    e = this.getFromTupleEntry(tupleEntry, argPos, testType);
                } else {
                    e = this.getOutput();
                    Comparable obj = this.getFromTupleEntry(tupleEntry, argPos, testType);
                    // A held null is replaced by the next value, and null inputs never displace a
                    // non-null minimum.
                    if(e == null) {
                        e = obj;
                    } else if(obj != null && e.compareTo(obj) > 0) {
                        e = obj;
                    }
                }

                this.setOutput(e);
                // Only matching rows are counted, and this count drives the first-row check above.
                this.incRowCount();
            }
        } catch (Exception ex) {
            String e1 = "";
            if(ex instanceof NumberFormatException) {
                e1 = "NumberFormatException :\"" + tupleEntry.getString(argPos) + "\"";
            } else {
                e1 = ex.getMessage() + " ";
            }

            e1 = e1 + this.getAggProc(tupleEntry);
            throw new RuntimeException(e1);
        }
    }

    /**
     * There is nothing to finish: output already holds the minimum after each row.
     */
    public void complete() {
    }

    public void init() {
        this.treeElement = new BoolTreeElement(this.expression);
        this.expressionTree9 = BoolExpressionTree.createExpTree(this.treeElement.getOpr(), this.treeElement.getLeft(), this.treeElement.getRight(), this.compareMap, this.arrayFields);
    }
}
