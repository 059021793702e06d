/*
 * Tracks the largest value of a numeric expression across rows. The constructor parses expr into
 * an ExpressionTree. On the first row, while the row count is still zero, aggregate takes the
 * evaluated value as is; on later rows it replaces output only when the new value compares
 * greater. complete leaves output untouched, so the maximum is read directly from getOutput.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class CalculationMax extends BaseAggregation implements Aggregation {

    private String fieldNames[];
    private String expr;
    private byte types[];
    private Map compareMap = new HashMap();
    private ExpressionTree expressionTree = null;

    public CalculationMax(String expr, byte[] types) {
        super(expr, types);
    }

    public CalculationMax(String expr, String fieldNames, byte[] types, int type) {
        super(expr, fieldNames, types, type);
        this.expr = expr;
        this.fieldNames = fieldNames.split(",");
        this.types = types;
        TreeElement pel = new TreeElement(this.expr);
        expressionTree = ExpressionTree.createExpressionTree(pel.getOpr(), pel.getLeft(), pel.getRight());
    }

    @Override
    public void aggregate(TupleEntry fields, int pos, int type, int index, int skip) {
        try {
            this.setExpressionTree(this.expressionTree);
            this.setCompareMap(this.compareMap);
            this.setTypes(this.types);
            this.setArrayField(this.fieldNames);

            double d = ExpressionTree.evaluateTree(expressionTree, fields);
            
            Comparable output;

            // A zero row count marks the first row, so any value left in output from before is
            // ignored.
            if (this.getRowCount() == 0) {
                output=new Double(d);
            } else {
                output = this.getOutput();
                Double dcomp=new Double(d);
                if (output == null) {
                    output = dcomp;
                } else if (output.compareTo(dcomp)<0) {
                    output = dcomp;
                }
            }

            this.setOutput(output);
            this.incRowCount();

        } catch (Exception e) {
            String es="";
            // Failures are rethrown as RuntimeException with the raw field text or the exception's
            // message, followed by getAggProc location text.
            if (e instanceof java.lang.NumberFormatException) {
                es="NumberFormatException :\""+fields.getString(Integer.valueOf(pos))+"\"";
            } else {
                es=e.getMessage()+" ";
            }
            es+=this.getAggProc(fields);
            
            throw new RuntimeException(es);
        }
    }

    @Override
    public void complete() {
    }    
}
