/*
 * Averages a numeric expression over rows. The four-argument constructor parses expr through
 * TreeElement into an ExpressionTree. aggregate evaluates the tree for each tuple, adds the result
 * to the running Double output and counts the row, and complete divides the total by that count.
 * output must already hold a Double, such as 0.0, before the first aggregate call; a null output
 * fails the cast, and the failure is rethrown with location text.
 */
package cascading.solusi247.aggregator;

import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Map;

public class CalculationAverage extends BaseAggregation implements Aggregation {

    private String fieldNames[];
    private String expr;
    private byte types[];
    private Map compareMap = new HashMap();
    private ExpressionTree expressionTree = null;

    /**
     * This form builds no expression tree, so aggregate cannot evaluate anything until a tree is
     * supplied another way.
     */
    public CalculationAverage(String expr, byte[] types) {
        super(expr, types);
    }

    public CalculationAverage(String expr, String fieldNames, byte[] types, int type) {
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
            // The subclass keeps its own copies of tree, types, names and map and pushes them into
            // the base class before each evaluation.
            this.setExpressionTree(this.expressionTree);
            this.setCompareMap(this.compareMap);
            this.setTypes(this.types);
            this.setArrayField(this.fieldNames);            

            double d = ExpressionTree.evaluateTree(expressionTree, fields);
            
            Comparable output = this.getOutput();
           
            // Adds to the running total: 4.0 plus an evaluated 2.5 gives 6.5.
            output = new Double((Double)output + d);
     
            this.setOutput(output);
            this.incRowCount();

        } catch (Exception e) {
            // A NumberFormatException is reported with the raw text of the field at pos; other
            // failures use their message. Both get getAggProc text appended and are rethrown as
            // RuntimeException, so one bad row stops processing.
            String es="";
   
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
        Comparable output = this.getOutput();
        // With a total of 10.0 over 4 rows the result is 2.5. Integer and Long totals use
        // truncating division, so 10 over 4 gives 2. With no rows the output becomes Integer 0.
        if (this.getRowCount() > 0) {
            if (output instanceof Double) {
                output = new Double(((Double) output) / this.getRowCount());
            } else if (output instanceof Float) {
                output = new Float(((Float) output) / this.getRowCount());
            } else if (output instanceof Integer) {
                output = new Integer(((Integer) output) / (int) this.getRowCount());
            } else if (output instanceof Long) {
                output = new Long(((Long) output) / this.getRowCount());
            }
            this.setOutput(output);
        } else {
            this.setOutput(0);
        }
    }
}
