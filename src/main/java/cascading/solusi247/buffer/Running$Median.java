package cascading.solusi247.buffer;

import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Running median of every value seen in the group. All values are kept and re-sorted on each call,
 * so memory grows with group size.
 */
class Running$Median implements RunningAble, Serializable {
   private int columnIndex = 0;
   private int count = 0;
   private ArrayList values = new ArrayList();
   private ExpressionTree expression = null;
   private boolean hasExpression = false;

   public Running$Median(Running running, String str) {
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

   public Running$Median(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
      this.hasExpression = false;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      // count drives the median index and must stay equal to values.size().
      ++this.count;
      Double value = null;
      if(this.hasExpression) {
         try {
            value = ExpressionTree.evaluateTree(this.expression, entry);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         value = Double.valueOf(Double.parseDouble(entry.getObject(this.columnIndex).toString()));
      }

      this.values.add(value);
      Comparable returnValue = null;
      if(this.count == 1) {
         returnValue = (Comparable)this.values.get(0);
      } else {
         // For example, sorted 1, 3, 8, 10 (count 4) gives (3 + 8) / 2 = 5.5. Adding 20 (count 5)
         // gives index 2, which holds 8.
         Collections.sort(this.values);
         if(this.count % 2 == 0) {
            int median = this.count / 2;
            double curVal = ((Double)this.values.get(median - 1)).doubleValue();
            double nextVal = ((Double)this.values.get(median)).doubleValue();
            returnValue = new Double((curVal + nextVal) / 2.0D);
         } else {
            int median = this.count / 2;
            returnValue = (Comparable)this.values.get(median);
         }
      }

      Comparable copyReturnValue = returnValue;
      return copyReturnValue;
   }

   @Override
   public void reset() {
      this.count = 0;
      this.values.clear();
   }

   @Override
   public void cleanup() {
      // Only values is cleared here. count is reset by reset(), which operate calls before each
      // group.
      this.values.clear();
   }
}
