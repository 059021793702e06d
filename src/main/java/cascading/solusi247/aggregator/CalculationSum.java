/*
 * Sums a numeric expression over rows. The constructor parses expr into an ExpressionTree, and
 * aggregate evaluates it for each tuple and adds the result to the running Double output. The row
 * count is never incremented here, and complete does nothing, so the total is read directly from
 * getOutput. output must hold a Double, such as 0.0, before the first call.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class CalculationSum extends BaseAggregation implements Aggregation {

    private String fieldNames[];
    private String expr;
    private byte types[];
    private Map compareMap = new HashMap();
    private ExpressionTree expressionTree = null;

    public CalculationSum(String expr, byte[] types) {
        super(expr, types);
    }

    public CalculationSum(String expr, String fieldNames, byte[] types, int type) {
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
            // The subclass's own tree, types, names and map are pushed into the base class before
            // each evaluation.
            this.setExpressionTree(this.expressionTree);
            this.setCompareMap(this.compareMap);
            this.setTypes(types);
            this.setArrayField(fieldNames);

            double d = ExpressionTree.evaluateTree(expressionTree, fields);
            
            Comparable output = this.getOutput();

            // Adds to the running total: 1.5 plus an evaluated 2.0 gives 3.5; a null output fails
            // here and is rethrown below.
            output = new Double((Double)output + d);
      
            this.setOutput(output);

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
