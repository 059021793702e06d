package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Running maximum. The first tuple's value is returned as is; later results are Doubles.
 */
class Running$Max implements RunningAble, Serializable {
   private int columnIndex = 0;
   private Comparable maximum = null;
   private boolean isFirst = true;
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$Max(Running running, String str) {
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

   public Running$Max(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
      this.hasExpression = false;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      Comparable returnValue = null;
      Comparable cur = null;
      if(this.hasExpression) {
         try {
            cur = ExpressionTree.evaluateTree(this.expression, entry);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         cur = (Comparable)entry.getObject(this.columnIndex);
      }

      // The first value is stored without comparison, so the first output keeps its original type,
      // such as a String or Long.
      if(this.isFirst) {
         returnValue = cur;
         this.maximum = cur;
         this.isFirst = false;
      } else {
         try {
            // Both sides are compared as doubles parsed from toString, so "10" and 9 compare
            // numerically. If either fails to parse, the exception is swallowed, this tuple yields
            // null, and the maximum is unchanged.
            double curmax = Double.parseDouble(this.maximum.toString());
            double curval = Double.parseDouble(cur.toString());
            // A tie takes the else branch and stores the equal value as a Double.
            if(curmax > curval) {
               returnValue = Double.valueOf(curmax);
            } else {
               returnValue = Double.valueOf(curval);
               this.maximum = Double.valueOf(curval);
            }
         } catch (Exception e) {
         }
      }

      return returnValue;
   }

   @Override
   public void reset() {
      // isFirst must be restored too, or the next group would compare against a null maximum.
      this.maximum = null;
      this.isFirst = true;
   }

   @Override
   public void cleanup() {}
}
