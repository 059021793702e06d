package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Running sample standard deviation. Every value is kept because the mean shifts with each tuple
 * and all deviations are recomputed.
 */
class Running$StandardDeviation implements RunningAble, Serializable {
   private ArrayList values = new ArrayList();
   private int columnIndex = 0;
   private long count = 0L;
   private double sum = 0.0D;
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$StandardDeviation(Running running, String str) {
      if(!(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%"))) {
         str = new StringBuilder("1*(").append(str).append(")").toString();
      }
      if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
         Lexical lex = new Lexical(str);
         Syntax syntax = new Syntax(lex);
         Expression exp = syntax.exp();
         if(!syntax.valid) {
            throw new RuntimeException(syntax.errorMessage);
         }

         String stackOpr = exp.stackExp();
         TreeElement element = new TreeElement(stackOpr);
         this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
      }

      this.hasExpression = true;
   }

   public Running$StandardDeviation(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
      this.hasExpression = false;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      // count rises before the value is read, so a failed expression evaluation counts as 0.0.
      ++this.count;
      double value = 0.0D;
      if(this.hasExpression) {
         try {
            value = ExpressionTree.evaluateTree(this.expression, entry);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         value = Double.parseDouble(entry.getObject(this.columnIndex).toString());
      }

      this.sum += value;
      Double curVal = new Double(value);
      this.values.add(curVal);
      return this.computeStdDev(this.sum);
   }

   @Override
   public void reset() {
      // values, count and sum must be cleared together. count is the divisor for both the mean and
      // the variance.
      this.values.clear();
      this.count = 0L;
      this.sum = 0.0D;
   }

   // sample standard deviation of all values seen so far
   private Comparable computeStdDev(double newValue) {
      Double.valueOf(newValue);
      // For example, values 2, 4, 9 give mean 5 and squared deviations 9 + 1 + 16 = 26, so the
      // result is sqrt(26 / 2) ≈ 3.606.
      Double curAverage = new Double(this.sum / (double)this.count);
      double sumOfSquaredDeviance = 0.0D;

      for(int index = 0; index < this.values.size(); ++index) {
         double curValue = Double.parseDouble(this.values.get(index).toString());
         double deviance = curValue - curAverage.doubleValue();
         sumOfSquaredDeviance += deviance * deviance;
      }

      // With a single value the n - 1 divisor would be zero, so 0.0 is returned instead.
      if(this.count > 1L) {
         return Double.valueOf(Math.sqrt(sumOfSquaredDeviance / (double)(this.count - 1L)));
      } else {
         return Double.valueOf(0.0D);
      }
   }

   @Override
   public void cleanup() {
      this.values.clear();
   }
}
