package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Running mean. Input values 2, 4, 9 give outputs 2.0, 3.0, 5.0.
 */
class Running$Average implements RunningAble, Serializable {
   private int columnIndex = 0;
   private double sum = 0.0;
   private long count = 0L;
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$Average(Running running, String str) {
      str = new StringBuilder("1*(").append(str).append(")").toString();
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

   public Running$Average(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
      this.hasExpression = false;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      // count rises before the value is read, so a tuple whose expression evaluation throws still
      // counts, as 0.0.
      ++this.count;
      double value = 0.0D;
      if(this.hasExpression) {
         try {
            value = ExpressionTree.evaluateTree(this.expression, entry);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         // The column is parsed from its string form. Non-numeric text throws
         // NumberFormatException out of operate.
         value = Double.parseDouble(entry.getObject(this.columnIndex).toString());
      }

      this.sum += value;
      return Double.valueOf(this.sum / (double)this.count);
   }

   @Override
   public void reset() {
      this.sum = 0.0D;
      this.count = 0L;
   }

   @Override
   public void cleanup() {}
}
