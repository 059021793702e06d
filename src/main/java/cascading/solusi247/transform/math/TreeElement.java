/*
 * Parses one node of a prefix expression into an operator and two operand strings. A form such as
 * "+(x (y z))" takes its first character as the operator. It drops that character, the opening
 * parenthesis and the last character, then splits the rest at its first top-level space. Any text
 * without "(" becomes the operator alone, with null operands.
 */
package cascading.solusi247.transform.math;

import java.io.Serializable;

public class TreeElement implements Serializable {

    String opr;
    String left;
    String right;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getOpr() {
        return opr;
    }

    public void setOpr(String opr) {
        this.opr = opr;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public TreeElement(String expression) {
        // A null expression throws NullPointerException here. The operator is a single character,
        // because the operand text always starts at index 2.
        expression=expression.trim();
        if (expression.contains("(")) {
            String opr = expression.substring(0, 1);
            String value = expression.substring(2, expression.length() - 1);
            String[] param = splitArguments(value);
            if (param == null) {
                this.left = "0";
                this.opr = opr;
                // With no top-level space, as in "-(5)", the single operand goes to right and left
                // becomes "0".
                this.right = value;
            } else {
                this.opr = opr;
                // The first argument goes to right and the second to left, so "+(x (y z))" gives
                // right "x" and left "(y z)".
                this.right = param[0];
                this.left = param[1];
            }


        } else {
            this.opr = expression;
            this.left = null;
            this.right = null;

        }

    }

    // Splits at the first space that lies outside any parentheses
    private static String[] splitArguments(String line) {
        String[] retVal = new String[2];
        int countL = 0;
        int countR = 0;

        int i = 0;
        for (i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '(') {
                countL++;
            } else if (line.charAt(i) == ')') {
                countR++;
            } else if (line.charAt(i) == ' ') {
                if (countL == countR) {
                    break;
                }
            }
        }
        // The loop compares counts of open and close parentheses seen so far, so "(a b) c" splits
        // at index 5 into "(a b)" and "c". Reaching the end of the text means there is no
        // top-level space, and null is returned.
        if (i < line.length()) {
            retVal[1] = line.substring(i + 1, line.length());
            retVal[0] = line.substring(0, i);
        } else {
            return null;
        }
        return retVal;
    }
}
