package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Running total over the group. Input values 2, 4, 9 give outputs 2.0, 6.0, 15.0.
 */
class Running$Sum implements RunningAble, Serializable {
   private int columnIndex = 0;
   private double sum = 0.0D;
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$Sum(Running running, String str) {
      String stackOpr = new StringBuilder("*(1 ").append(str).append(")").toString();
      if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
         Lexical lex = new Lexical(str);
         Syntax syntax = new Syntax(lex);
         Expression exp = syntax.exp();
         if(!syntax.valid) {
            throw new RuntimeException(syntax.errorMessage);
         }

         stackOpr = exp.stackExp();
      }

      TreeElement element = new TreeElement(stackOpr);
      this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
      this.hasExpression = true;
   }

   public Running$Sum(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
      this.hasExpression = false;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      double value = 0.0D;
      if(this.hasExpression) {
         // If evaluation throws, the trace is printed and 0.0 is added, so this tuple repeats the
         // previous total.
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
      return Double.valueOf(this.sum);
   }

   @Override
   public void reset() {
      this.sum = 0.0D;
   }

   @Override
   public void cleanup() {}
}
