/*
 * Filters tuples by evaluating a boolean expression made of per-column conditions, and drops each
 * tuple for which it is true. The constructors store parallel condition arrays, and mapOperators
 * turns operator text into codes. For each tuple, isRemove resolves column positions once and
 * evaluates every condition. Plain strings go through evalunary; typed values go through
 * getObjectAt and evalType. Each condition becomes a token, and evaluateExpression collapses the
 * tokens innermost group first, using reduceOperators and reduceTriple. Input and kept counts
 * build up per instance until cleanup publishes them under the label and resets them.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Filter;
import cascading.operation.FilterCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoveFilter247 extends BaseOperation247 implements Filter {
  /**
   * Entry i of every condition array describes condition i. leftParens, negations and rightParens
   * may be null, which adds no grouping or negation, but connectors is read for every condition.
   */
  private String[] leftParens;
  private String[] rightParens;
  private String[] negations;
  private String[] fieldNames;
  private String[] operators;
  private String[] values;
  private String[] connectors;
  /**
   * Tuple column position for each condition, filled on the first tuple and reused for the rest.
   */
  private int[] fieldIndexes;
  /**
   * When non-null, isRemove switches to typed comparison; evalType and getObjectAt index this by
   * tuple column position, not by condition number.
   */
  private byte[] valueTypes;
  /**
   * Codes built by mapOperators from operators, in the same order.
   */
  private int[] operatorCodes;
  /**
   * Cleared after the first tuple resolves fieldIndexes; cleanup does not set it again, so the
   * cached positions outlive a cleanup.
   */
  private boolean needsInit = true;
  private boolean splitted = false;
  private String label;
  /**
   * Counts every tuple passed to isRemove.
   */
  private long inputRecords = 0;
  /**
   * Counts only tuples kept, that is, those whose expression was not true.
   */
  private long outputRecords = 0;
  /**
   * With the default Long.MAX_VALUE, isOverGrens is false for every long until a lower limit is
   * set.
   */
  private long grens = Long.MAX_VALUE;

  public long getGrens() {
    return grens;
  }

  public void setGrens(long grens) {
    this.grens = grens;
  }

  /**
   * Strict comparison: with grens 100, 100 gives false and 101 gives true.
   */
  public boolean isOverGrens(long records) {
    if (records > grens) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isSplitted() {
    return splitted;
  }

  public void setSplitted(boolean splitted) {
    this.splitted = splitted;
  }

  public RemoveFilter247() {
    super();
  }

  /**
   * Without paren, negation or type arrays, conditions are joined only by their connectors and
   * compared as strings through evalunary.
   */
  public RemoveFilter247(String[] fieldNames, String[] operators, String[] values, String[] connectors) {
    this.fieldNames = fieldNames;
    this.operators = operators;
    this.values = values;
    this.connectors = connectors;
    this.fieldIndexes = new int[this.fieldNames.length];
    // Must run in each constructor because operatorCodes is sized from operators and read on every
    // tuple.
    mapOperators();
  }

  public RemoveFilter247(String[] leftParens, String[] negations, String[] fieldNames, String[] operators, String[] values, String[] rightParens, String[] connectors) {
    this.fieldNames = fieldNames;
    this.operators = operators;
    this.values = values;
    this.connectors = connectors;
    this.leftParens = leftParens;
    this.negations = negations;
    this.rightParens = rightParens;
    this.fieldIndexes = new int[this.fieldNames.length];
    mapOperators();
  }

  /**
   * Supplying valueTypes selects the typed evalType path for every condition.
   */
  public RemoveFilter247(String[] leftParens, String[] negations, String[] fieldNames, String[] operators, String[] values, String[] rightParens, String[] connectors, byte[] valueTypes) {
    this.fieldNames = fieldNames;
    this.operators = operators;
    this.values = values;
    this.connectors = connectors;
    this.leftParens = leftParens;
    this.negations = negations;
    this.rightParens = rightParens;
    this.valueTypes = valueTypes;
    this.fieldIndexes = new int[this.fieldNames.length];
    mapOperators();
  }

  /**
   * Returns true to drop the tuple. For example, with leftParens "(" on the first condition, Not
   * and ")" on the second, and connectors "OR" then "", true and false results give "( t o n f )".
   * The inner "n f" becomes "t", then "t o t" becomes "t", so the tuple is removed.
   */
  @Override
  public boolean isRemove(FlowProcess flowProcess, FilterCall filterCall) {
    TupleEntry arguments = filterCall.getArguments();
    Fields namesAll = arguments.getFields();
    // Per-condition results; only the string path stores into it.
    boolean[] result = new boolean[fieldNames.length];
    inputRecords++;

    // Compact expression: "(" / ")" grouping, n = not, t/f = condition result, a = and, o = or
    StringBuffer expression = new StringBuffer();

    // Column positions are resolved by case-insensitive name on the first tuple only and then
    // reused, so every tuple must carry the same fields. A name with no matching column is
    // refused.
    if (needsInit) {
      needsInit = false;
      for (int i = 0; i < fieldNames.length; i++) {
        fieldIndexes[i] = -1;
        for (int j = 0; j < namesAll.size(); j++) {
          Comparable column = namesAll.get(j);
          if (column.toString().equalsIgnoreCase(fieldNames[i])) {
            fieldIndexes[i] = j;
            break;
          }
        }
        if (fieldIndexes[i] < 0)
          throw new IllegalArgumentException("Field not found: " + fieldNames[i]);
      }
    }

    for (int i = 0; i < fieldIndexes.length; i++) {
      result[i] = true;

      // Only the exact text "(" adds a group token; any other text adds nothing.
      String leftParen = leftParens == null ? "" : leftParens[i];
      expression.append(leftParen.equals("(") ? "( " : "");

      String negation = negations == null ? "" : negations[i];
      expression.append(negation.equals("Not") ? "n " : "");


      // Read by resolved position, so conditions on the same column read it again each time.
      String fieldValue = arguments.getString(fieldIndexes[i]);

      if (valueTypes == null) {
        // The tuple value is null-checked inside evalunary, and a literal of the form "[n]" is
        // swapped for column n there.
        result[i] = evalunary(i, fieldValue, values[i], operatorCodes[i], arguments);

        expression.append(result[i] ? "t " : "f ");
      } else {
        // Passes the column position so the type and value are read from the same slot that
        // valueTypes describes.
        boolean result2 = evalType(i, fieldIndexes[i], values[i], operatorCodes[i], arguments);

        expression.append(result2 ? "t " : "f ");

      }

      String binding = rightParens == null ? "" : rightParens[i];
      expression.append(binding.equals(")") ? ") " : "");

      // Only the exact case-sensitive "AND" or "OR" adds a token. Any other text adds nothing,
      // which is how the last condition closes the expression.
      String connector = connectors[i];
      expression.append(connector.equals("AND") ? "a " : connector.equals("OR") ? "o " : "");
    }

    // Trimming drops the space after the last token, so a lone condition yields exactly "t" or
    // "f".
    boolean evaluatedExpression = evaluateExpression(expression.toString().trim());

    if (!evaluatedExpression)
      outputRecords++;

    return evaluatedExpression;
  }

  /**
   * Lets a condition compare against another column of the same tuple. "[2]" becomes the string in
   * column 2, "[]" stays literal because its length is 2, and non-digits inside the brackets make
   * Integer.parseInt throw NumberFormatException.
   */
  public String evalRefObject(TupleEntry arguments, String value) {
    String result = value;
    if ((value.startsWith("[") && (value.endsWith("]"))) && value.length() > 2) {
      String index = value.substring(1, value.length() - 1);
      int i = Integer.parseInt(index);
      result = arguments.getString(i);
    }
    return result;
  }

  /**
   * Works from the innermost group outward. For "( ( t a f ) o t )", the inner "t a f" becomes
   * "f", leaving "( f o t )", which becomes "t". Any result other than exactly "t", including text
   * that failed to reduce, counts as false, so the tuple is kept.
   */
  private boolean evaluateExpression(String input) {
    boolean result = false;

    String inputStr = input.trim();
    boolean doAgain = true;
    while (doAgain) {
      // The last "(" has no "(" after it, so the first ")" after it closes a group with no nested
      // parens inside.
      int idxLeftParen = inputStr.lastIndexOf("(");
      int idxRightParen = inputStr.indexOf(")", idxLeftParen);

      if (idxLeftParen >= 0 && idxRightParen >= 0) {
        String txt = inputStr.substring(idxLeftParen + 1, idxRightParen).trim();
        // no more parens
        txt = reduceOperators(txt);
        // The reduced letter replaces the whole group, parens included, so the next pass can see
        // the enclosing group.
        inputStr = inputStr.substring(0, idxLeftParen) + txt + inputStr.substring(idxRightParen + 1, inputStr.length());
      } else {
        doAgain = false;
      }
    }

    String finalStr = reduceOperators(inputStr);
    if (finalStr.equals("t"))
      result = true;

    return result;
  }

  /**
   * Applies Not first, then AND, then OR, so "t o f a f" becomes "t o f" after the AND pass and
   * then "t". Negations are taken from the rightmost one, so "n n t" goes to "n f" and then to
   * "t".
   */
  private String reduceOperators(String input) {
    String str = input;
    if (input.equals("t") || input.equals("f"))
      return input;

    boolean doAgain = true;
    while (doAgain) {
      int index = str.lastIndexOf('n');
      if (index >= 0) {
        // Takes "n" plus the three-character window holding its operand, such as "n t".
        String s1 = str.substring(index, index + 2 + 1);
        s1 = reduceTriple(s1);

        str = str.substring(0, index) + s1 + str.substring(index + 2 + 1, str.length());
      } else {
        doAgain = false;
      }
    }

    doAgain = true;
    while (doAgain) {
      int index = str.indexOf("a");
      // If the triple around the first "a" is not a known pattern, reduceTriple returns it whole
      // with a length above 1. The loop then stops instead of splicing unreduced text back in.
      if (index >= 0 && reduceTriple(str.substring(index - 2, index + 3)).length() > 1) index = -1;
      if (index >= 0) {
        String s1 = str.substring(index - 2, index + 2 + 1);
        s1 = reduceTriple(s1);
        str = str.substring(0, index - 2) + s1 + str.substring(index + 2 + 1, str.length());
      } else {
        doAgain = false;
      }
    }

    doAgain = true;
    while (doAgain) {
      int index = str.indexOf("o");
      // Same guard as the AND pass, so an OR with an operand that is not a single letter is left
      // in place.
      if (index >= 0 && reduceTriple(str.substring(index - 2, index + 3)).length() > 1) index = -1;
      if (index >= 0) {
        String s1 = str.substring(index - 2, index + 2 + 1);
        s1 = reduceTriple(s1);
        str = str.substring(0, index - 2) + s1 + str.substring(index + 2 + 1, str.length());
      } else {
        doAgain = false;
      }
    }

    return str;
  }

  /**
   * Truth table for one operator on single letters. For unmatched input it returns the untrimmed
   * input, which callers detect by its length.
   */
  private static String reduceTriple(String input) {
    String str = input.trim();
    if (str.equals("t o t")) return "t";
    if (str.equals("t o f")) return "t";
    if (str.equals("f o t")) return "t";
    if (str.equals("f o f")) return "f";

    if (str.equals("t a t")) return "t";
    if (str.equals("t a f")) return "f";
    if (str.equals("f a t")) return "f";
    if (str.equals("f a f")) return "f";

    if (str.equals("t t")) return "t";
    if (str.equals("t f")) return "f";
    if (str.equals("f t")) return "f";
    if (str.equals("f f")) return "f";

    if (str.equals("n t")) return "f";
    if (str.equals("n f")) return "t";


    return input;
  }

  /**
   * Chooses the tuple accessor from valueTypes[i]. If i is out of range, the caught exception
   * leaves tp at 0. A failed conversion is swallowed and leaves null, and a type code outside the
   * switch also returns null.
   */
  public Object getObjectAt(TupleEntry arguments, int i) {
    Object result = null;
    byte tp = 0;

    try {
      tp = valueTypes[i];
    } catch (Exception e) {
    }

    switch (tp) {
      case Constanta.STRING:
        result = arguments.getString(i);
        break;
      case Constanta.BYTE:
        try {
          // Read as int and narrowed, so 300 becomes 44 (300 − 256).
          int val1T = arguments.getInteger(i);
          byte val1 = (byte) val1T;
          result = new Byte(val1);
        } catch (Exception e) {
        }
        break;
      case Constanta.SHORT:
        try {
          short val2 = arguments.getShort(i);
          result = new Short(val2);
        } catch (Exception e) {
        }
        break;
      case Constanta.INT:
        try {
          int val3 = arguments.getInteger(i);
          result = new Integer(val3);
        } catch (Exception e) {
        }
        break;
      case Constanta.LONG:
        try {
          long val4 = arguments.getLong(i);
          result = new Long(val4);
        } catch (Exception e) {
        }
        break;
      case Constanta.FLOAT:
        try {
          float val5 = arguments.getFloat(i);
          result = new Float(val5);
        } catch (Exception e) {
        }
        break;
      case Constanta.DOUBLE:
        try {
          double val6 = arguments.getDouble(i);
          result = new Double(val6);
        } catch (Exception e) {
        }
        break;
      case Constanta.DATE:
        try {
          result = arguments.getString(i);
        } catch (Exception e) {
        }
        break;
      case Constanta.TIMESTAMP:
        result = arguments.getString(i);
        break;
      case Constanta.OBJECT:
        result = arguments.getObject(i);
        break;
    }

    return result;

  }

  /**
   * Compares the column as text. Ordering is lexicographic, so "10" > "9" is false because '1'
   * sorts before '9'.
   */
  private boolean evalunary(int index, String fieldname, String value, int mapOperator, TupleEntry arguments) {
    boolean result = false;

    value = evalRefObject(arguments, value);

    // A null column becomes "", so Is Null matches null columns, empty text and the literal text
    // "null".
    String compared = fieldname;
    if (compared == null)
      compared = "";

    if (mapOperator == Constanta.EQUAL) {
      result = compared.equals(value);
    } else if (mapOperator == Constanta.NOTEQUAL) {
      result = !compared.equals(value);
    } else if (mapOperator == Constanta.GREATER) {
      result = compared.compareTo(value) > 0;
    } else if (mapOperator == Constanta.LESS) {
      result = compared.compareTo(value) < 0;
    } else if (mapOperator == Constanta.GREATEROREQUAL) {
      result = compared.compareTo(value) >= 0;
    } else if (mapOperator == Constanta.LESSOREQUAL) {
      result = compared.compareTo(value) <= 0;
    } else if (mapOperator == Constanta.ISNULL) {
      result = compared == null || compared.equals("") || compared.equals("null") ? true : false;
    } else if (mapOperator == Constanta.ISNOTNULL) {
      result = compared != null && !compared.equals("") && !compared.equals("null") ? true : false;
    } else if (mapOperator == Constanta.STARTWITH) {
      result = compared.startsWith(value);
    } else if (mapOperator == Constanta.ENDWITH) {
      result = compared.endsWith(value);
    } else if (mapOperator == Constanta.LIKE) {
      result = compared.contains(value);
    } else if (mapOperator == Constanta.ISNUMBER) {
      result = isNumber(compared);
    } else if (mapOperator == Constanta.ISNOTNUMBER) {
      result = isNotNumber(compared);
    } else if (mapOperator == Constanta.INLIST) {
      result = isInList(compared, value);
    } else if (mapOperator == Constanta.CONTAINLIST) {
      result = isContainsList(compared, value);
    } else if (mapOperator == Constanta.ISDATE) {
      result = isDate(compared, value);
    } else if (mapOperator == Constanta.MATCHPATTERN) {
      result = matchPattern(compared, value);
    } else if (mapOperator == Constanta.ISLETER) {
      // Uses the raw fieldname, not the null-replaced copy, so a null column fails Is Letter here.
      result = isAllLetters(fieldname);
    }

    return result;
  }

  /**
   * Numeric cases parse the literal with the wrapper constructor, so a literal that does not parse
   * as that type, such as "5.0" for INT, throws NumberFormatException. The cast of compared
   * expects getObjectAt to have returned that wrapper.
   */
  private boolean evalType(int index, int rspindex, String value, int mapOperator, TupleEntry arguments) {
    boolean result = false;

    value = evalRefObject(arguments, value);

    Object compared = getObjectAt(arguments, rspindex);
    // A null from getObjectAt, whether from a null column or a failed conversion, becomes ""
    // before comparison.
    if (compared == null)
      compared = "";

    String compared2 = compared.toString();

    // Type codes: 0 string, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double
    if (mapOperator == Constanta.EQUAL) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          // Both sides are trimmed, so " abc " equals "abc"; the ordering cases below do not trim.
          result = ((String) compared).trim().equals(value.trim());
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by1.byteValue() == by2.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi1.shortValue() == shi2.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in1.intValue() == in2.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo1.longValue() == lo2.longValue();
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          // Float and double equality is exact: 0.1f read from the column equals the literal
          // "0.1", but 0.10000001 does not.
          result = fl1.floatValue() == fl2.floatValue();
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do1.doubleValue() == do2.doubleValue();
          break;
        default:
          // Type codes not listed above compare the toString form with no trimming.
          result = compared2.equals(value);
          break;
      }
    } else if (mapOperator == Constanta.NOTEQUAL) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          result = !compared2.trim().equals(value.trim());
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by1.byteValue() != by2.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi1.shortValue() != shi2.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in1.intValue() != in2.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo1.longValue() != lo2.longValue();
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          result = fl1.floatValue() != fl2.floatValue();
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do1.doubleValue() != do2.doubleValue();
          break;
        default:
          result = !compared2.equals(value);
          break;
      }
    } else if (mapOperator == Constanta.GREATER) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          result = ((String) compared).compareTo(value) > 0;
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by2.byteValue() > by1.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi2.shortValue() > shi1.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in2.intValue() > in1.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo2 > lo1;
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          result = fl2 > fl1;
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do2 > do1;
          break;
        default:
          // Other type codes, such as the date and timestamp codes that getObjectAt returns as
          // strings, compare lexicographically. This orders dates correctly only when both sides
          // share one zero-padded format.
          result = ((String) compared).compareTo(value) > 0;
          break;
      }
    } else if (mapOperator == Constanta.LESS) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          result = ((String) compared).compareTo(value) < 0;
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by2.byteValue() < by1.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi2.shortValue() < shi1.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in2.intValue() < in1.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo2 < lo1;
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          result = fl2 < fl1;
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do2 < do1;
          break;
        default:
          result = ((String) compared).compareTo(value) < 0;
          break;
      }
    } else if (mapOperator == Constanta.GREATEROREQUAL) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          result = ((String) compared).compareTo(value) >= 0;
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by2.byteValue() >= by1.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi2.shortValue() >= shi1.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in2.intValue() >= in1.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo2 >= lo1;
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          result = fl2 >= fl1;
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do2 >= do1;
          break;
        default:
          result = ((String) compared).compareTo(value) >= 0;
          break;
      }
    } else if (mapOperator == Constanta.LESSOREQUAL) {
      switch (valueTypes[rspindex]) {
        case Constanta.STRING:
          result = ((String) compared).compareTo(value) <= 0;
          break;
        case Constanta.BYTE:
          Byte by1 = new Byte(value);
          Byte by2 = (Byte) compared;
          result = by2.byteValue() <= by1.byteValue();
          break;
        case Constanta.SHORT:
          Short shi1 = new Short(value);
          Short shi2 = (Short) compared;
          result = shi2.shortValue() <= shi1.shortValue();
          break;
        case Constanta.INT:
          Integer in1 = new Integer(value);
          Integer in2 = (Integer) compared;
          result = in2.intValue() <= in1.intValue();
          break;
        case Constanta.LONG:
          Long lo1 = new Long(value);
          Long lo2 = (Long) compared;
          result = lo2 <= lo1;
          break;
        case Constanta.FLOAT:
          Float fl1 = new Float(value);
          Float fl2 = (Float) compared;
          result = fl2 <= fl1;
          break;
        case Constanta.DOUBLE:
          Double do1 = new Double(value);
          Double do2 = (Double) compared;
          result = do2 <= do1;
          break;
        default:
          result = ((String) compared).compareTo(value) <= 0;
          break;
      }
    } else if (mapOperator == Constanta.ISNULL) {
      // compared is never null at this point, so null columns and empty text match. Only a String
      // equal to "null" matches that check, because a boxed number never equals a String.
      result = compared == null || compared2.equals("") || compared.equals("null") ? true : false;
    } else if (mapOperator == Constanta.ISNOTNULL) {
      result = compared != null && !compared2.equals("") && !compared.equals("null") ? true : false;
    } else if (mapOperator == Constanta.STARTWITH) {
      result = compared2.startsWith(value);
    } else if (mapOperator == Constanta.ENDWITH) {
      result = compared2.endsWith(value);
    } else if (mapOperator == Constanta.LIKE) {
      result = compared2.contains(value);
    } else if (mapOperator == Constanta.ISNUMBER) {
      // Passes the object itself; its toString form is what isNumber parses.
      result = isNumber(compared);
    } else if (mapOperator == Constanta.ISNOTNUMBER) {
      result = isNotNumber(compared);
    } else if (mapOperator == Constanta.INLIST) {
      result = isInList(compared2, value);
    } else if (mapOperator == Constanta.CONTAINLIST) {
      result = isContainsList(compared2, value);
    } else if (mapOperator == Constanta.ISDATE) {
      result = isDate(compared2, value);
    } else if (mapOperator == Constanta.MATCHPATTERN) {
      result = matchPattern(compared2, value);
    } else if (mapOperator == Constanta.ISLETER) {
      // A null column has become "", which isAllLetters accepts, unlike the string path.
      String streng = compared2;
      result = isAllLetters(streng);
    }

    return result;
  }

  /**
   * Exact, case-sensitive match on the operator text. Unrecognised text leaves the default 0 in
   * its slot.
   */
  private void mapOperators() {
    operatorCodes = new int[operators.length];
    for (int i = 0; i < operators.length; i++) {
      if (operators[i].equals("=")) {
        operatorCodes[i] = Constanta.EQUAL;
      } else if (operators[i].equals("!=")) {
        operatorCodes[i] = Constanta.NOTEQUAL;
      } else if (operators[i].equals(">")) {
        operatorCodes[i] = Constanta.GREATER;
      } else if (operators[i].equals("<")) {
        operatorCodes[i] = Constanta.LESS;
      } else if (operators[i].equals(">=")) {
        operatorCodes[i] = Constanta.GREATEROREQUAL;
      } else if (operators[i].equals("<=")) {
        operatorCodes[i] = Constanta.LESSOREQUAL;
      } else if (operators[i].equals("Is Null")) {
        operatorCodes[i] = Constanta.ISNULL;
      } else if (operators[i].equals("Is Not Null")) {
        operatorCodes[i] = Constanta.ISNOTNULL;
      } else if (operators[i].equals("Start With")) {
        operatorCodes[i] = Constanta.STARTWITH;
      } else if (operators[i].equals("End With")) {
        operatorCodes[i] = Constanta.ENDWITH;
      } else if (operators[i].equals("Like")) {
        operatorCodes[i] = Constanta.LIKE;
      } else if (operators[i].equals("Is Number")) {
        operatorCodes[i] = Constanta.ISNUMBER;
      } else if (operators[i].equals("Is Not Number")) {
        operatorCodes[i] = Constanta.ISNOTNUMBER;
      } else if (operators[i].equals("In List")) {
        operatorCodes[i] = Constanta.INLIST;
      } else if (operators[i].equals("Contains List")) {
        operatorCodes[i] = Constanta.CONTAINLIST;
      } else if (operators[i].equals("Is Date")) {
        operatorCodes[i] = Constanta.ISDATE;
      } else if (operators[i].equals("Match Pattern")) {
        operatorCodes[i] = Constanta.MATCHPATTERN;
      } else if (operators[i].equals("Is Letter")) {
        operatorCodes[i] = Constanta.ISLETER;
      }

    }
  }

  /**
   * The literal is a SimpleDateFormat pattern. With "yyyy-MM-dd", "2021-03-04" passes, "2021-3-4"
   * fails the length check, "2021-02-30" fails non-lenient parsing, and "1969-12-31" fails the
   * year check.
   */
  public boolean isDate(String streng, String pattern) {
    boolean result = false;
    String format = pattern.trim();

    SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setLenient(false);

    // Equal lengths are required because parse reads only a prefix. Without this check,
    // "2021-03-04xyz" would parse.
    if (streng.trim().length() != pattern.trim().length()) {
      return false;
    }

    try {
      Date date;
      date = sdf.parse(streng);

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(date.getTime());

      // dates before 1970 are not accepted
      int ar = calendar.get(Calendar.YEAR);
      // The year is taken in the default time zone through Calendar.getInstance().
      if (ar < 1970)
        result = false;

      else
        result = true;

    } catch (Exception e) {
      result = false;
    }

    return result;
  }

  /**
   * Uses find, so any match anywhere counts: "abc123" matches "\d+". Anchor with ^ and $ to
   * require the whole value. The pattern is compiled on every call.
   */
  public boolean matchPattern(String value, String patternStr) {
    boolean result = false;
    Pattern pattern = Pattern.compile(patternStr);
    Matcher matcher = pattern.matcher(value);
    if (matcher.find()) {
      result = true;
    }

    return result;
  }

  /**
   * Empty text has no non-letter, so it returns true. The argument is cast to String, so callers
   * pass strings.
   */
  private static boolean isAllLetters(Object name) {
    if (name == null) {
      return false;
    }
    String streng = (String) name;
    char c;
    for (int i = 0; i < streng.length(); i++) {
      c = streng.charAt(i);
      if (!Character.isLetter(c)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Exact match against comma-separated items with no trimming: "a,b" matches "b", but "a, b"
   * holds " b" instead.
   */
  public boolean isInList(String compared, String comparedWith) {
    String[] list = comparedWith.split(",");
    for (int i = 0; i < list.length; i++)
      if (compared.equals(list[i]))
        return true;
    return false;
  }

  /**
   * Matches if any item is a substring of the value. An empty item, as in "x,,y", is contained in
   * every value and always matches.
   */
  public boolean isContainsList(String compared, String comparedWith) {
    String[] list = comparedWith.split(",");
    for (int i = 0; i < list.length; i++)
      if (compared.contains(list[i]))
        return true;
    return false;
  }

  /**
   * Double.parseDouble also accepts forms such as "NaN", "1e3" and surrounding whitespace. Input
   * is read through toString(), so a boxed number from the typed path counts as a number.
   */
  private static boolean isNumber(Object name) {
    boolean result = true;
    if (name == null) {
      return false;
    }
    try {
      String streng = name.toString();
      Double.parseDouble(streng);
    } catch (Exception e) {
      result = false;
    }

    return result;
  }

  /**
   * Returns false for null, as isNumber does; the callers shown never pass null.
   */
  private static boolean isNotNumber(Object name) {
    boolean result = true;
    if (name == null) {
      return false;
    }
    try {
      String streng = name.toString();
      Double.parseDouble(streng);
      result = false;
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * The label comes from getLabel when Helper.methodExist reports that method, and any exception
   * is ignored. Counters are published only under a non-blank label.
   */
  @Override
  public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
    super.cleanup(flowProcess, operationCall);

    try {
      if (Helper.methodExist(this, "getLabel"))
        label = getLabel();
    } catch (Exception e) {
      //Do nothing
    }

    if (label != null && !label.trim().equals("")) {
      flowProcess.increment(label, "OutputRecord", outputRecords);
      flowProcess.increment(label, "InputRecord", inputRecords);
    }
    // Reset so a reused instance counts the next run from zero; the field positions cached by
    // isRemove are kept.
    inputRecords = 0;
    outputRecords = 0;
  }
}
