/*
 * Counts the rows in a group that satisfy a boolean expression over named fields. The
 * four-argument constructor builds the expression tree. Each aggregate() call hands the tree, the
 * compare map, the types and the field names to the base class, and only rows for which isOk()
 * holds raise the row count. complete() publishes the count as a Long.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class ConditionCount extends BaseAggregation implements Aggregation{

    private String[] arrayFields;
    private BoolTreeElement treeElement;
    private BoolExpressionTree boolTreeExpression;
    private String expression;
    private byte[] types;
    private Map compareMap;

    public ConditionCount(String strOp, byte[] types) {
        super(strOp, types);
        this.compareMap = new HashMap();
    }

    /**
     * The expression, field names and compare map must be set before init(), since init() builds
     * the tree from them.
     */
    public ConditionCount(String strOp, String strAos, byte[] types, int decimal) {
        super(strOp, strAos, types, decimal);
        this.compareMap = new HashMap();
        this.expression = strOp;
        this.arrayFields = strAos.split(",");
        this.types = types;
        this.init();
    }

    public void init() {
        this.treeElement = new BoolTreeElement(this.expression);
        this.boolTreeExpression = BoolExpressionTree.createExpTree(this.treeElement.getOpr(), this.treeElement.getLeft(), this.treeElement.getRight(), this.compareMap, this.arrayFields);
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.setBoolTreeExpression(this.boolTreeExpression);
            this.setCompareMap(this.compareMap);
            this.setTypes(this.types);
            this.setArrayField(this.arrayFields);
            if(isOk(tupleEntry)) {
                this.incRowCount();
            }
        } catch (Exception ex) {
            // A NumberFormatException is reported with the raw value at argPos; any other failure
            // uses its message, and both get the aggregation context appended before rethrowing.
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
        this.setOutput(Long.valueOf(this.getRowCount()));
    }
}
