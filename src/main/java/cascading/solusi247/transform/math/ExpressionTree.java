/*
 * Holds an arithmetic expression as a binary tree and evaluates it against one TupleEntry. Each
 * node carries an operator symbol, a numeric constant or a column name. createExpressionTree
 * builds the root from a string and hands each subtree string to createLeft and createRight. These
 * use TreeElement to split the string into an operator and left and right substrings, and recurse
 * until none remain. evaluateTree walks the tree depth first, resolving leaves to numbers and
 * combining children with each inner node's operator; printTree writes the same tree in
 * parenthesised infix form.
 */
package cascading.solusi247.transform.math;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

public class ExpressionTree implements Serializable
{
   /**
    * evaluateTree matches these symbols against node.toString() with equals. Sine, cosine, tangent
    * and log are coded as the single characters ~, !, @ and #.
    */
   public static final String PLUS="+";
   public static final String MINUS="-";
   public static final String MULTIPLY="*";
   public static final String POWER="^";
   public static final String DIVIDE="/";
   public static final String MODULO="%";
   public static final String SINUS="~";
   public static final String COSINUS="!";
   public static final String TANGEN="@";
   public static final String LOG="#";

   /**
    * An operator String, an Integer or Double constant, or a column name String, depending on how
    * the node was created.
    */
   private Comparable node;
   private ExpressionTree left=null, right=null;

   public ExpressionTree getLeft()
   {
      return left;
   }

   public void setLeft(ExpressionTree left)
   {
      this.left = left;
   }

   public Comparable getNode()
   {
      return node;
   }

   public void setNode(Comparable node)
   {
      this.node = node;
   }

   public ExpressionTree getRight()
   {
      return right;
   }

   public void setRight(ExpressionTree right)
   {
      this.right = right;
   }

   public void buildTree(String expression)
   {

   }

   public void buildStack(String expression)
   {

   }

   /**
    * Prints an opening parenthesis before a left subtree and a closing one after a right subtree,
    * so a + node with leaves 1 and 2 prints (1+2).
    */
   public static void printTree(ExpressionTree t)
   {
      if (t != null)
      {
         if (t.left != null)
         {
            System.out.print("(");
            printTree(t.left);
         }
         System.out.print(t.node);
         if (t.right != null)
         {
            printTree(t.right);
            System.out.print(")");
         }
      }
   }

   /**
    * Binary operator nodes need both children, since a missing child throws NullPointerException on
    * recursion. Sine, cosine, tangent and log nodes use their right child, which holds the
    * argument (TreeElement puts "0" on the left), or the left one when there is no right.
    */
   public static double evaluateTree(ExpressionTree t, TupleEntry tuple)
   {

      if (t.left == null && t.right == null) //node terminal tentunya operan : double atau nama kolom
      {
         double leftV;

         try
         {
            // A leaf is tried as a number first; only if parsing fails is its text used as a
            // column name in the tuple. A leaf such as "1" is therefore always the constant, never
            // a field named 1.
            leftV = Double.parseDouble(t.node.toString());
         }
         catch (Exception e)
         {
            leftV = tuple.getDouble(t.node.toString());
         }

         return leftV;

      }
      else
      {
         // Operators are matched by text. Any symbol not listed below, DIVIDE included, falls
         // through to division in the final branch.
         if (t.node.toString().equals(PLUS))
         {
            return (evaluateTree(t.left, tuple) + evaluateTree(t.right, tuple));
         }
         else if (t.node.toString().equals(MINUS))
         {
            return (evaluateTree(t.left, tuple) - evaluateTree(t.right, tuple));
         }
         else if (t.node.toString().equals(MULTIPLY))
         {
            return (evaluateTree(t.left, tuple) * evaluateTree(t.right, tuple));
         }
         else if (t.node.toString().equals(MODULO))
         {
            // Java's % on doubles keeps the sign of the dividend: -7 % 3 gives -1.0.
            return (evaluateTree(t.left, tuple) % evaluateTree(t.right, tuple));
         }
         else if (t.node.toString().equals(POWER))
         {
            return Math.pow(evaluateTree(t.left, tuple), evaluateTree(t.right, tuple));
         }
         else if (t.node.toString().equals(SINUS))
         {
            return Math.sin(evaluateTree(t.right != null ? t.right : t.left, tuple));
         }
         else if (t.node.toString().equals(COSINUS))
         {
            return Math.cos(evaluateTree(t.right != null ? t.right : t.left, tuple));
         }
         else if (t.node.toString().equals(TANGEN))
         {
            return Math.tan(evaluateTree(t.right != null ? t.right : t.left, tuple));
         }
         else if (t.node.toString().equals(LOG))
         {
            // Math.log is the natural logarithm; zero gives -Infinity and negatives give NaN.
            return Math.log(evaluateTree(t.right != null ? t.right : t.left, tuple));
         }
         else //DIVIDE
         {
            return (evaluateTree(t.left, tuple) / evaluateTree(t.right, tuple));
         }
      }

   }

   public static ExpressionTree createExpressionTree(String rootNode, String leftTree, String rightTree)
   {
      ExpressionTree t = new ExpressionTree();
      try
      {
         // A constant with no decimal point is stored as Integer, so "5" becomes Integer 5 and
         // "2.5" stays Double 2.5. "2e3" parses as a double but fails Integer.parseInt, so it is
         // kept as the String "2e3", which evaluateTree still reads as 2000.0.
         t.node = Double.parseDouble(rootNode);
         if (rootNode.contains(".") == false) t.node = Integer.parseInt(rootNode);
      }
      catch (Exception e)
      {
         t.node = rootNode; //kolom
      }
      if (leftTree != null) createLeft(t, leftTree);
      if (rightTree != null) createRight(t, rightTree);
      return t;
   }

   public static void createLeft(ExpressionTree t, String expression)
   {
      // TreeElement splits the subtree string into its operator and its left and right operand
      // strings. A null operand string ends recursion on that side, leaving the node a leaf there.
      TreeElement te = new TreeElement(expression);
      ExpressionTree tleft = new ExpressionTree();
      t.left = tleft;
      tleft.node = te.getOpr();
      if (te.getLeft() != null) createLeft(tleft, te.getLeft());
      if (te.getRight() != null) createRight(tleft, te.getRight());
   }

   public static void createRight(ExpressionTree t, String expression)
   {
      TreeElement te = new TreeElement(expression);
      ExpressionTree tright = new ExpressionTree();
      t.right = tright;
      tright.node = te.getOpr();
      if (te.getLeft() != null) createLeft(tright, te.getLeft());
      if (te.getRight() != null) createRight(tright, te.getRight());
   }
}
