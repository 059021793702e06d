package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Running minimum, the mirror of Running$Max with the comparison reversed. The first tuple's value
 * is returned as is; later results are Doubles.
 */
class Running$Min implements RunningAble, Serializable {
   private int columnIndex = 0;
   private Comparable minimum = null;
   private boolean isFirst = true;
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$Min(Running running, String str) {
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

   public Running$Min(Running running, int columnIndex) {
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

      if(this.isFirst) {
         this.minimum = cur;
         returnValue = cur;
         this.isFirst = false;
      } else {
         try {
            // Both sides are parsed as doubles from toString. A parse failure is swallowed, this
            // tuple yields null, and the minimum is unchanged.
            double curmin = Double.parseDouble(this.minimum.toString());
            double curval = Double.parseDouble(cur.toString());
            // A tie takes the else branch and stores the equal value as a Double.
            if(curmin < curval) {
               returnValue = Double.valueOf(curmin);
            } else {
               returnValue = Double.valueOf(curval);
               this.minimum = Double.valueOf(curval);
            }
         } catch (Exception e) {
         }
      }

      return returnValue;
   }

   @Override
   public void reset() {
      // isFirst must be restored too, or the next group would compare against a null minimum.
      this.minimum = null;
      this.isFirst = true;
   }

   @Override
   public void cleanup() {}
}
