/*
 * Builds and evaluates boolean condition trees against the fields of a Cascading TupleEntry.
 * Interior nodes hold a logical operator (|, &, ^, !). Leaves hold a condition string made of a
 * field, a single operator character and an operand. createExpTree and createLeft/createRight
 * build the tree from strings that BoolTreeElement splits. The map-taking overloads also call
 * node2Map, which pre-splits each child node into operator, field index and decoded operand, keyed
 * by the node string. evaluateTree walks the tree once per tuple and sends each leaf to an eval
 * method. On a leaf's first call, that method caches resolved column indexes in the leaf's
 * idx1/idx2 through the start flag, so later tuples reuse the same positions.
 */
package cascading.solusi247.transform.branch;

import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance is one node; evaluateTree treats a node with neither child as a leaf condition and
 * any other node as a logical operator.
 */
public class BoolExpressionTree implements Serializable {
	/**
	 * Holds the operator or condition. createExpTree may store an Integer or Double when the text
	 * parses as a number, but every reader goes through toString().
	 */
	private Comparable node;
	private BoolExpressionTree left = null;
	private BoolExpressionTree right = null;
	/**
	 * Stays true until the first eval call on this leaf resolves its operand indexes; after that
	 * the eval methods read idx1/idx2 instead of parsing the operand text again.
	 */
	private boolean start = true;
	/**
	 * Column position of the first operand, cached by the eval methods; -1 means the operand is
	 * taken as literal text.
	 */
	public int idx1 = -1;
	/**
	 * Column position of the second operand, set only when that operand is written as a bracketed
	 * number such as "[4]"; otherwise -1.
	 */
	public int idx2 = -1;

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public BoolExpressionTree getLeft() {
		return left;
	}

	public void setLeft(BoolExpressionTree left) {
		this.left = left;
	}

	public Comparable getNode() {
		return node;
	}

	public void setNode(Comparable node) {
		this.node = node;
	}

	public BoolExpressionTree getRight() {
		return right;
	}

	public void setRight(BoolExpressionTree right) {
		this.right = right;
	}

	public void buildTree(String expression) {

	}

	public void buildStack(String expression) {

	}

	/**
	 * Prints the tree in order, writing a newline after every node at every depth. For "&" with
	 * leaves a and b the output is "(a", "&b", ")" on three lines.
	 */
	public static void printTree(BoolExpressionTree tree) {
		/* Base case */
		if (tree != null) {
			// The opening bracket is tied to having a left child and the closing bracket to having
			// a right child.
			if (tree.left != null){
				System.out.print("(");
				printTree(tree.left);
			}
			System.out.print(tree.node);
			if (tree.right != null) {
				printTree(tree.right);
				System.out.print(")");
			}
			System.out.println();
		}
	}
	
	/**
	 * The integer argument only sets the builder's initial capacity; nothing is appended before
	 * toString, and the same holds for the three methods below.
	 */
	public static String isNumberString(){
		StringBuilder sBuilder = new StringBuilder(210);
		return sBuilder.toString();
	}

	public static String isInListString(){
		StringBuilder sBuilder = new StringBuilder(212);
		return sBuilder.toString();
	}

	public static String isContainsListString(){
		StringBuilder sBuilder = new StringBuilder(213);
		return sBuilder.toString();
	}

	public static String isNotNumberString(){
		StringBuilder sBuilder = new StringBuilder(211);
		return sBuilder.toString();
	}
	
	/**
	 * Evaluates a tree whose leaves still hold raw condition text, parsing each leaf on every
	 * call. Example: leaf "2=abc" contains no '#', contains '=', splits into "2" and "abc", and
	 * evalEqual compares column 2 as text with "abc".
	 */
	public static boolean evaluateTree(BoolExpressionTree tree,
			TupleEntry tEntry, byte[] nameTypes, String[] listTypes) {
		
		boolean hasil = true;
		boolean left2, right2;

		// The loop repeats only when an interior node carries an operator not listed below; it
		// then moves to the right child and the left child is never evaluated.
		while (true) {
			if (tree.left != null || tree.right != null) {

				// Uses short-circuit ||, so the right subtree does not run when the left is true,
				// and its leaves do not cache their indexes on that call.
				if (tree.node.toString().equals("|")) {
					hasil = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes)
							|| evaluateTree(tree.right, tEntry, nameTypes,
									listTypes);
					return hasil;
				} else if (tree.node.toString().equals("&")) {
					hasil = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes)
							&& evaluateTree(tree.right, tEntry, nameTypes,
									listTypes);
					return hasil;
				} else if (tree.node.toString().equals("^")) {
					left2 = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes);
					right2 = evaluateTree(tree.right, tEntry, nameTypes,
							listTypes);
					hasil = left2 ^ right2;
					return hasil;
				} else if (tree.node.toString().equals("!")) {
					hasil = !(evaluateTree(tree.left, tEntry, nameTypes,
							listTypes)
							&& evaluateTree(tree.right, tEntry, nameTypes,
									listTypes));
					return hasil;
				}
				tree = tree.right;
			} else {
				// Leaf operators are tested by containment in this fixed order, and the first
				// match wins. "a#b=c" goes to evalNotEqual with operands "a" and "b=c".
				if (tree.node.toString().contains("#")) {
					String[] strArr = tree.node.toString().split("#");
					hasil = evalNotEqual(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("=")) {
					String[] strArr = tree.node.toString().split("=");
					hasil = evalEqual(strArr[0], strArr[1], tEntry, nameTypes,
							listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("]")) {
					// The limit of 2 keeps a bracketed column operand intact. "0][3]" splits into
					// "0" and "[3]", whereas an unlimited split would give "0" and "[3" and the
					// index parse in evalGreater would fail.
					String[] strArr = tree.node.toString().split("]", 2);
					hasil = evalGreater(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("[")) {
					String[] strArr = tree.node.toString().split("\\[", 2);
					hasil = evalLess(strArr[0], strArr[1], tEntry, nameTypes,
							listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("}")) {
					String[] strArr = tree.node.toString().split("}");
					hasil = evalGreaterOrEqual(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("{")) {
					String[] strArr = tree.node.toString().split("\\{");
					hasil = evalLessOrEqual(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("$")) {
					String[] strArr = tree.node.toString().split("\\$");
					hasil = evalStartWith(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("@")) {
					String[] strArr = tree.node.toString().split("\\@");
					hasil = evalEndWith(strArr[0], strArr[1], tEntry, nameTypes,
							listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("%")) {
					String[] strArr = tree.node.toString().split("%");
					hasil = evalContains(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("/")) {
					// A null test may carry no second operand. "3/" splits into just "3" because
					// split drops trailing empty strings, so "" is passed instead.
					String[] strArr = tree.node.toString().split("/");
					if (strArr.length>1){
						hasil = evalIsNull(strArr[0], strArr[1], tEntry,
								nameTypes, listTypes, tree);
					} else {
						hasil = evalIsNull(strArr[0], "", tEntry,
								nameTypes, listTypes, tree);
					}
					return hasil;
				} else if (tree.node.toString().contains("'")) {
					String[] strArr = tree.node.toString().split("'");
					if (strArr.length>1){
						hasil = evalIsNotNull(strArr[0], strArr[1], tEntry, nameTypes,
									listTypes, tree);
					} else {
						hasil = evalIsNotNull(strArr[0], "", tEntry, nameTypes,
								listTypes, tree);
					}
					return hasil;
				} else if (tree.node.toString().contains("\u00d2")) {
					// These two branches split on the string returned by
					// isNumberString/isNotNumberString rather than on the operator character they
					// test for.
					String[] strArr = tree.node.toString().split(isNumberString());
					if (strArr.length>1){
						hasil = evalIsNumber(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					} else {
						hasil = evalIsNumber(strArr[0], "", tEntry,
								nameTypes, listTypes, tree);
					}
					return hasil;
				} else if (tree.node.toString().contains("\u00d3")) {
					String[] strArr = tree.node.toString().split(isNotNumberString());
					if (strArr.length>1){
						hasil = evalIsNotNumber(strArr[0], strArr[1], tEntry,
									nameTypes, listTypes, tree);
					} else {
						hasil = evalIsNotNumber(strArr[0], "", tEntry,
									nameTypes, listTypes, tree);
					}
					return hasil;
				} else if (tree.node.toString().contains("\u00d4")) {
					String[] strArr = tree.node.toString().split(isInListString());
					hasil = evalInList(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("\u00d5")) {
					String[] strArr = tree.node.toString().split(isContainsListString());
					hasil = evalContainsList(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("\u00d6")) {
					// The remaining special-character operators split directly on their own
					// character and require an operand after it.
					String[] strArr = tree.node.toString().split("\u00d6");
					hasil = evalIsDate(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("\u00d7")) {
					String[] strArr = tree.node.toString().split("\u00d7");
					hasil = evalMatchPattern(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else if (tree.node.toString().contains("\u00d8")) {
					String[] strArr = tree.node.toString().split("\u00d8");
					hasil = evalIsLetter(strArr[0], strArr[1], tEntry,
							nameTypes, listTypes, tree);
					return hasil;
				} else {
					return true;
				}
			}
		}

	}

	/**
	 * Evaluates a tree whose leaves were pre-split by node2Map into fmTable. Each entry holds
	 * {operator, field index as text, decoded operand}, so no condition text is parsed per tuple.
	 * The handling of interior nodes matches the overload above.
	 */
	public static boolean evaluateTree(BoolExpressionTree tree,
			TupleEntry tEntry, byte[] nameTypes, String[] listTypes,
			Map fmTable) {
		String[] strArr;
		
		boolean hasil = true;
		boolean left2, right2;

		while (true) {
			if (tree.left != null || tree.right != null) {

				if (tree.node.toString().equals("|")) {
					hasil = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes, fmTable)
							|| evaluateTree(tree.right, tEntry, nameTypes,
									listTypes, fmTable);
					return hasil;
				} else if (tree.node.toString().equals("&")) {
					hasil = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes, fmTable)
							&& evaluateTree(tree.right, tEntry, nameTypes,
									listTypes, fmTable);
					return hasil;
				} else if (tree.node.toString().equals("^")) {
					left2 = evaluateTree(tree.left, tEntry, nameTypes,
							listTypes, fmTable);
					right2 = evaluateTree(tree.right, tEntry, nameTypes,
							listTypes, fmTable);
					hasil = left2 ^ right2;
					return hasil;
				} else if (tree.node.toString().equals("!")) {
					hasil = !(evaluateTree(tree.left, tEntry, nameTypes,
							listTypes, fmTable)
							&& evaluateTree(tree.right, tEntry, nameTypes,
									listTypes, fmTable));
					return hasil;
				}
				tree = tree.right;
			} else {
				// A leaf with no map entry counts as true. Example: with "age" at position 2, leaf
				// "age]30" maps to {"]","2","30"}, and evalGreater receives "2" and "30".
				if ((strArr = (String[])fmTable.get(tree.node.toString())) == null) return true;
					if (strArr[0].equals("#")) {
						hasil = evalNotEqual(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("=")) {
						hasil = evalEqual(strArr[1], strArr[2], tEntry, nameTypes,
								listTypes, tree);
					} else if (strArr[0].equals("]")) {
						hasil = evalGreater(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("[")) {
						hasil = evalLess(strArr[1], strArr[2], tEntry, nameTypes,
								listTypes, tree);
					} else if (strArr[0].equals("}")) {
						hasil = evalGreaterOrEqual(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("{")) {
						hasil = evalLessOrEqual(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("$")) {
						hasil = evalStartWith(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("@")) {
						hasil = evalEndWith(strArr[1], strArr[2], tEntry, nameTypes,
								listTypes, tree);
					} else if (strArr[0].equals("%")) {
						hasil = evalContains(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("/")) {
						// Entries built by node2Map always have three slots, so this test always
						// takes its first branch; a null test without an operand already has "" in
						// slot 2.
						if (strArr.length>1){
							hasil = evalIsNull(strArr[1], strArr[2], tEntry,
									nameTypes, listTypes, tree);
						} else {
							hasil = evalIsNull(strArr[1], "", tEntry,
									nameTypes, listTypes, tree);
						}
					} else if (strArr[0].equals("'")) {
						if (strArr.length>1){
							hasil = evalIsNotNull(strArr[1], strArr[2], tEntry, nameTypes,
										listTypes, tree);
						} else {
							hasil = evalIsNotNull(strArr[1], "", tEntry, nameTypes,
									listTypes, tree);
						}
					} else if (strArr[0].equals("\u00d2")) {
						if (strArr.length>1){
							hasil = evalIsNumber(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
						} else {
							hasil = evalIsNumber(strArr[1], "", tEntry,
									nameTypes, listTypes, tree);
						}
					} else if (strArr[0].equals("\u00d3")) {
						if (strArr.length>1){
							hasil = evalIsNotNumber(strArr[1], strArr[2], tEntry,
									nameTypes, listTypes, tree);
						} else {
							hasil = evalIsNotNumber(strArr[1], "", tEntry,
									nameTypes, listTypes, tree);
						}
					} else if (strArr[0].equals("\u00d4")) {
						hasil = evalInList(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("\u00d5")) {
						hasil = evalContainsList(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("\u00d6")) {
						hasil = evalIsDate(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("\u00d7")) {
						hasil = evalMatchPattern(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else if (strArr[0].equals("\u00d8")) {
						hasil = evalIsLetter(strArr[1], strArr[2], tEntry,
								nameTypes, listTypes, tree);
					} else {
						// An operator symbol matched by none of the branches leaves the result
						// true.
						hasil = true;
					}
					return hasil;
			}
		}
	}

	/**
	 * Stores the root operator, turning numeric text into a number: "3" becomes Integer 3, "3.5"
	 * becomes Double 3.5, and "1e3" parses as a double but then fails Integer.parseInt, so the
	 * String is kept. Non-null child strings are expanded recursively into subtrees.
	 */
	public static BoolExpressionTree createExpTree(String opr, String left,
			String right) {
		BoolExpressionTree newEXP = new BoolExpressionTree();
		
		try {
			newEXP.node = Double.parseDouble(opr);
			if (!opr.contains(".")) {
				newEXP.node = Integer.parseInt(opr);
			}
		} catch (Exception ex){
			newEXP.node = opr;
		}
		
		if (left != null)
			createLeft(newEXP, left);
		if (right != null)
			createRight(newEXP, right);

		return newEXP;
	}

	/**
	 * Same as the overload above, but node2Map registers every child node in fmTable. The root's
	 * own text is not passed to node2Map. The parameter named nameTypes is used as the list of
	 * field names.
	 */
	public static BoolExpressionTree createExpTree(String opr, String left,
			String right, Map fmTable, String[] nameTypes) {
		BoolExpressionTree newEXP = new BoolExpressionTree();
		
		try {
			newEXP.node = Double.parseDouble(opr);
			if (!opr.contains(".")) {
				newEXP.node = Integer.parseInt(opr);
			}
		} catch (Exception ex){
			newEXP.node = opr;
		}
		
		if (left != null)
			createLeft(newEXP, left, fmTable, nameTypes);
		if (right != null)
			createRight(newEXP, right, fmTable, nameTypes);

		return newEXP;
	}

	/**
	 * BoolTreeElement splits expString into an operator and optional left and right texts. The new
	 * node is attached to parent.left before its own children are built depth-first.
	 */
	public static void createLeft(BoolExpressionTree parent, String expString) {
		BoolTreeElement elem = new BoolTreeElement(expString);
		BoolExpressionTree newEXP = new BoolExpressionTree();
		parent.left = newEXP;
		newEXP.node = elem.opr;
		if (elem.left != null) {
			createLeft(newEXP, elem.left);
		}
		if (elem.right != null) {
			createRight(newEXP, elem.right);
		}
	}

	/**
	 * Builds like the overload above and also records the node's condition in fmTable; listTypes
	 * is used here as the field-name array that resolves names to positions.
	 */
	public static void createLeft(BoolExpressionTree parent, String expString,
			Map fmTable, String[] listTypes) {
		BoolTreeElement elem = new BoolTreeElement(expString);
		BoolExpressionTree newEXP = new BoolExpressionTree();
		parent.left = newEXP;
		newEXP.node = elem.opr;
		node2Map(listTypes, elem.opr, fmTable);
		if (elem.left != null) {
			createLeft(newEXP, elem.left, fmTable, listTypes);
		}
		if (elem.right != null) {
			createRight(newEXP, elem.right, fmTable, listTypes);
		}
	}

	/**
	 * Mirror of the map-filling createLeft, attaching the new node as the parent's right child.
	 */
	public static void createRight(BoolExpressionTree parent,
			String expString, Map fmTable, String[] nameTypes) {
		BoolTreeElement elem = new BoolTreeElement(expString);
		BoolExpressionTree newEXP = new BoolExpressionTree();
		parent.right = newEXP;
		newEXP.node = elem.opr;
		node2Map(nameTypes, elem.opr, fmTable);
		if (elem.left != null) {
			createLeft(newEXP, elem.left, fmTable, nameTypes);
		}
		if (elem.right != null) {
			createRight(newEXP, elem.right, fmTable, nameTypes);
		}
	}
	/**
	 * Mirror of createLeft without map registration, attaching the new node as the parent's right
	 * child.
	 */
	public static void createRight(BoolExpressionTree parent,
			String expString) {
		BoolTreeElement elem = new BoolTreeElement(expString);
		BoolExpressionTree newEXP = new BoolExpressionTree();
		parent.right = newEXP;
		newEXP.node = elem.opr;
		if (elem.left != null) {
			createLeft(newEXP, elem.left);
		}
		if (elem.right != null) {
			createRight(newEXP, elem.right);
		}
	}
	/**
	 * On the first call, opr1 is parsed as a column index and opr2 only when wrapped as "[n]"; the
	 * results are cached on the leaf. Example: opr1 "1", opr2 "[4]", nameTypes[1] = 2 compares
	 * getDouble(1) with getDouble(4) numerically.
	 */
	public static boolean evalEqual(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		boolean hasil = false;

		// A literal first operand, or a column whose type code is 0, selects string equality; any
		// other type code selects numeric equality.
		if (idx1 < 0 || nameTypes[idx1] == 0) {
			String s = opr1;
			String a = opr2;
			if (idx1>=0)
				s =tEntry.getString(idx1);
			if (idx2>=0)
				a =tEntry.getString(idx2);
			else
				a = decodeCondition(opr2);

			// A null column value never equals anything, including a null second column.
			if (s == null) {
				return false;
			}

			if (s.equals(a)) {
				hasil = true;
			}
		} else {
			// opr1 is parsed before being replaced by the column value; this branch is reached
			// only when idx1 is a valid index, so opr1 is then numeric text.
			double d = Double.parseDouble(opr1);
			if (idx1>=0)
				d = tEntry.getDouble(idx1);
			double e;
			if (idx2>=0)
				e = tEntry.getDouble(idx2);
			else
				e = Double.parseDouble(opr2);
			if (opr1 == null) {
				return false;
			}
			if (d == e) {
				hasil = true;
			}
		}
		return hasil;
	}

	/**
	 * Resolves and caches operands the same way as evalEqual, then tests for inequality as text or
	 * as a number.
	 */
	public static boolean evalNotEqual(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		boolean hasil = false;

		if (idx1 < 0 || nameTypes[idx1] == 0) {
			String s = idx1>=0 ? tEntry.getString(idx1) : opr1;
			String a = opr2;
			if (idx2>=0)
				a =tEntry.getString(idx2);
			else
				a = decodeCondition(opr2);
			// A null column value returns false, so null never counts as different from anything.
			if (s == null) {
				return false;
			}
			if (!s.equals(a)) {
				hasil = true;
			}
		} else {
			// Because of the || above, this numeric branch runs only for a column operand, so the
			// column is read directly.
			double d = tEntry.getDouble(idx1);
			double e;
			if (idx2>=0)
				e = tEntry.getDouble(idx2);
			else
				e = Double.parseDouble(opr2);
			if (opr1 == null) {
				return false;
			}
			if (d != e) {
				hasil = true;
			}

		}

		return hasil;
	}

	/**
	 * Splits into four cases by which operands are columns, and takes the comparison type from the
	 * column side's type code. Text compares lexicographically, so "9" is greater than "10".
	 * Literal operands are not passed through decodeCondition here.
	 */
	public static boolean evalGreater(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {

		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s;
		String a;
		double d;
		double e;

		// Column against column: a null left value is false, a null right value is true, and any
		// exception from getDouble gives false.
		if (idx1 >=0 && idx2 >= 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = tEntry.getString(idx2);
				if (s == null) {
					return false;
				}
				if (a == null) {
					return true;
				}

				if (s.compareTo(a) > 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					d = tEntry.getDouble(idx1);
					e = tEntry.getDouble(idx2);
					if (d > e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					return false;
				}
			}
		} else if (idx1 >=0 && idx2 < 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = opr2;
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) > 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					e = Double.parseDouble(opr2);
					d = tEntry.getDouble(idx1);
					if (d > e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = tEntry.getString(idx1);
					a = opr2;
					if (s.compareTo(a) > 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else if (idx1 <0 && idx2 >= 0 ){
			if (nameTypes[idx2] == 0) {
				s = opr1;
				a = tEntry.getString(idx2);
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) > 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					d = Double.parseDouble(opr1);
					e = tEntry.getDouble(idx2);
					if (d > e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = opr1;
					a = tEntry.getString(Integer.valueOf(idx2));
					if (s.compareTo(a) > 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			s = opr1;
			a = opr2;

			if (s.compareTo(a) > 0) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Same structure as evalGreater with >=, returning true on equality.
	 */
	public static boolean evalGreaterOrEqual(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {

		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s;
		String a;
		double d;
		double e;

		if (idx1 >=0 && idx2 >= 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = tEntry.getString(idx2);
				// A null left value returns false whatever the right value is.
				if (s == null) {
					if (a != null){
						return false;
					} else {
						return false;
					}
				}
				if (a == null) {
					return true;
				}

				if (s.compareTo(a) >= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				d = tEntry.getDouble(idx1);
				e = tEntry.getDouble(idx2);
				if (d >= e) {
					return true;
				} else {
					return false;
				}
			}
		} else if (idx1 >=0 && idx2 < 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = opr2;
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) >= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					e = Double.parseDouble(opr2);
					d = tEntry.getDouble(idx1);
					if (d >= e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = tEntry.getString(idx1);
					a = opr2;
					if (s.compareTo(a) >= 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else if (idx1 <0 && idx2 >= 0 ){
			if (nameTypes[idx2] == 0) {
				s = opr1;
				a = tEntry.getString(idx2);
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) >= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					d = Double.parseDouble(opr1);
					e = tEntry.getDouble(idx2);
					if (d >= e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = opr1;
					a = tEntry.getString(Integer.valueOf(idx2));
					if (s.compareTo(a) >= 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			s = opr1;
			a = opr2;

			if (s.compareTo(a) >= 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same structure as evalGreater with <. In the column-against-column text case, null sorts
	 * first: null versus a value is true, and null versus null is false.
	 */
	public static boolean evalLess(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s;
		String a;
		double d;
		double e;

		if (idx1 >=0 && idx2 >= 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = tEntry.getString(idx2);
				if (s == null) {
					if (a != null){
						return true;
					} else {
						return false;
					}
				}
				// A null right value with a non-null left value is false, since nothing is treated
				// as less than null.
				if (a == null) {
					return false;
				}

				if (s.compareTo(a) < 0) {
					return true;
				} else {
					return false;
				}
			}else {
				d = tEntry.getDouble(idx1);
				e = tEntry.getDouble(idx2);
				if (d < e) {
					return true;
				} else {
					return false;
				}
			}
		} else if (idx1 >=0 && idx2 < 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = opr2;
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) < 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					e = Double.parseDouble(opr2);
					d = tEntry.getDouble(idx1);
					if (d < e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = tEntry.getString(idx1);
					a = opr2;
					if (s.compareTo(a) < 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else if (idx1 <0 && idx2 >= 0 ){
			if (nameTypes[idx2] == 0) {
				s = opr1;
				a = tEntry.getString(idx2);
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) < 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					d = Double.parseDouble(opr1);
					e = tEntry.getDouble(idx2);
					if (d < e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = opr1;
					a = tEntry.getString(Integer.valueOf(idx2));
					if (s.compareTo(a) < 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			s = opr1;
			a = opr2;

			if (s.compareTo(a) < 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Same structure as evalLess with <=. Null sorts first again, and two null column values still
	 * give false.
	 */
	public static boolean evalLessOrEqual(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {

		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s;
		String a;
		double d;
		double e;

		if (idx1 >=0 && idx2 >= 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = tEntry.getString(idx2);
				if (s == null) {
					if (a != null){
						return true;
					} else {
						return false;
					}
				}
				if (a == null) {
					return false;
				}

				if (s.compareTo(a) <= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				d = tEntry.getDouble(idx1);
				e = tEntry.getDouble(idx2);
				if (d <= e) {
					return true;
				} else {
					return false;
				}
			}
		} else if (idx1 >=0 && idx2 < 0 ){
			if (nameTypes[idx1] == 0) {
				s = tEntry.getString(idx1);
				a = opr2;
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) <= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				// The literal is parsed before the column is read, so a non-numeric literal falls
				// back to text comparison.
				try {
					e = Double.parseDouble(opr2);
					d = tEntry.getDouble(idx1);
					if (d <= e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = tEntry.getString(idx1);
					a = opr2;
					if (s.compareTo(a) <= 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else if (idx1 <0 && idx2 >= 0 ){
			if (nameTypes[idx2] == 0) {
				s = opr1;
				a = tEntry.getString(idx2);
				if (s == null) {
					return false;
				}

				if (s.compareTo(a) <= 0) {
					return true;
				} else {
					return false;
				}
			}else {
				try {
					d = Double.parseDouble(opr1);
					e = tEntry.getDouble(idx2);
					if (d <= e) {
						return true;
					} else {
						return false;
					}
				} catch (Exception ex){
					s = opr1;
					a = tEntry.getString(Integer.valueOf(idx2));
					if (s.compareTo(a) <= 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			s = opr1;
			a = opr2;

			if (s.compareTo(a) <= 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Substring test in which either operand may be a column. Example: "abcdef" with "cde" is
	 * true. A null on either side gives false, and literals are used without decodeCondition.
	 */
	public static boolean evalContains(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;
	
		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s = opr1;
		String a = opr2;

		if (idx1>=0)
			s =tEntry.getString(idx1);
		if (idx2>=0)
			a =tEntry.getString(idx2);

		if (s != null && a != null) {
			if (s.contains(a)) {
				hasil = true;
			}
		} else {
			return false;
		}

		return hasil;
	}

	/**
	 * Exact membership test. opr2 is a comma-separated list matched against the column text, so
	 * "A,B,C" with value "B" is true. Items are not trimmed, so "A, B" does not match "B".
	 */
	public static boolean evalInList(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		String s;
	
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		s =tEntry.getString(idx1);
		String[] dataList;
		dataList = opr2.split(",");
		if (s == null)
			return false;
		for (int i = 0; i < dataList.length; i++) {
			if (s.equals(dataList[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like evalInList, but true when the column text contains any list item as a substring.
	 * "ab,xy" with value "zxyz" is true.
	 */
	public static boolean evalContainsList(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		String s;
	
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		s =tEntry.getString(idx1);
		String[] dataList;
		dataList = opr2.split(",");
		if (s == null)
			return false;
		for (int i = 0; i < dataList.length; i++) {
			if (s.contains(dataList[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when every character of the column value, or of the literal opr1, passes
	 * Character.isLetter. A value with no characters returns true because the loop never runs.
	 */
	public static boolean evalIsLetter(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		String s;
	
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		s =opr1;
		if (idx1>=0){
			s =tEntry.getString(idx1);
			
		}
		if (s == null)
			return false;
		// Stops at the first non-letter, so "ab1c" returns false at index 2.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetter(c)==false)
				return false;
		}
		return true;
	}

	/**
	 * Compiles opr2 as a regular expression on every call and uses find(), so a match anywhere
	 * counts. Pattern "\\d+" matches "ab12". A syntax error in the pattern throws from
	 * Pattern.compile.
	 */
	public static boolean evalMatchPattern(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;
		if (opr1 == null)
			return false;
		Pattern pattern = Pattern.compile(opr2);
	
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		String s =tEntry.getString(idx1);
		if (s==null)
			return false;
		Matcher matcher = pattern.matcher(s);
		
		if (matcher.find()) {
			hasil = true;
		}
		return hasil;
	}

	/**
	 * Builds a SimpleDateFormat from the trimmed opr2 on each call. A value is true only when it
	 * parses and its year in the default Calendar is 1970 or later. Parse failures and null values
	 * leave the result false.
	 */
	public static boolean evalIsDate(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;
	
		SimpleDateFormat formatDt = null;
		formatDt = new SimpleDateFormat(opr2.trim());
		
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		String tstr = tEntry.getString(idx1);
		try {
			// SimpleDateFormat.parse reads from the start of the text and may stop before its end,
			// and it is lenient by default, so out-of-range fields roll over rather than fail.
			Date tTS = formatDt.parse(tstr);
			Calendar cald = Calendar.getInstance();
			cald.setTimeInMillis(tTS.getTime());
			int y = cald.get(Calendar.YEAR);
			if (y<1970) {
				hasil=false;
			} else {
				hasil=true;
			}
		} catch (Exception ex){
			
		}
		return hasil;
	}

	/**
	 * Suffix test in which either operand may be a column; a null on either side gives false, and
	 * literals are used as given.
	 */
	public static boolean evalEndWith(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;
	
		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s = opr1;
		String a = opr2;

		if (idx1>=0)
			s =tEntry.getString(idx1);
		if (idx2>=0)
			a =tEntry.getString(idx2);

		if (s == null) {
			return false;
		}
		
		if (a == null) {
			return false;
		}
		
		if (s.endsWith(a)) {
			hasil = true;
		}

		return hasil;
	}

	/**
	 * Prefix test with the same operand rules as evalEndWith; "abc" starts with "ab" is true.
	 */
	public static boolean evalStartWith(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;

		int idx1 = -1;
		int idx2 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			if (opr2.startsWith("[")&&opr2.endsWith("]")){
				try {
					idx2 = Integer.parseInt(opr2.substring(1, opr2.length()-1));
				} catch (Exception ex){
				}
			}
			tree.idx1 = idx1;
			tree.idx2 = idx2;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
			idx2 = tree.idx2;
		}
		
		String s = opr1;
		String a = opr2;

		if (idx1>=0)
			s =tEntry.getString(idx1);
		if (idx2>=0)
			a =tEntry.getString(idx2);

		if (s == null) {
			return false;
		}
		
		if (a == null) {
			return false;
		}
		
		if (s.startsWith(a)) {
			hasil = true;
		}

		return hasil;
	}

	/**
	 * Treats null, an empty value and the literal text "null" as null; any other value gives
	 * false.
	 */
	public static boolean evalIsNull(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = false;
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		String s = opr1;

		if (idx1>=0)
			s =tEntry.getString(idx1);

		if (s == null) {
			hasil=true;
		} else if (s.equals("")) {
			hasil=true;
		} else if (s.equals("null")) {
			hasil=true;
		} 

		return hasil;
	}

	/**
	 * Exact complement of evalIsNull for every input: false for null, empty or "null", otherwise
	 * true.
	 */
	public static boolean evalIsNotNull(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = true;
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		String s = opr1;

		if (idx1>=0)
			s =tEntry.getString(idx1);

		if (s == null) {
			hasil=false;
		} else if (s.equals("")) {
			hasil=false;
		} else if (s.equals("null")) {
			hasil=false;
		} 

		return hasil;
	}
	/**
	 * True when Double.parseDouble accepts the value. That includes " 12 ", "1e5", "NaN" and
	 * "Infinity", because that method trims whitespace and accepts those forms.
	 */
	public static boolean evalIsNumber(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = true;
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		String s = opr1;

		if (idx1>=0)
			s =tEntry.getString(idx1);

		if (s == null) {
			hasil=false;
		} else {
			double d = 0;
			try {
				d = Double.parseDouble(s);
			} catch (Exception ex){
				hasil=false;
			}
		} 

		return hasil;
	}

	/**
	 * Complement of evalIsNumber except for null, which returns false here too, so a null value is
	 * neither a number nor a non-number.
	 */
	public static boolean evalIsNotNumber(String opr1, String opr2,
			TupleEntry tEntry, byte[] nameTypes, String[] listtypes,
			BoolExpressionTree tree) {
		boolean hasil = true;
		int idx1 = -1;
		if (tree.isStart()){
			try {
				idx1 = Integer.parseInt(opr1);
			} catch (Exception ex){
			}
			tree.idx1 = idx1;
			tree.setStart(false);
		} else {
			idx1 = tree.idx1;
		}
		
		String s = opr1;

		if (idx1>=0)
			s =tEntry.getString(idx1);

		if (s == null) {
			hasil=false;
		} else {
			double d = 0;
			try {
				d = Double.parseDouble(s);
				hasil=false;
			} catch (Exception ex){
			}
		} 

		return hasil;
	}

	/**
	 * Returns the first position whose trimmed name equals the trimmed fieldName, or -1. node2Map
	 * stores that -1 as "-1", and the eval methods then parse it back to -1 and treat the operand
	 * as literal text.
	 */
	public static int getFieldIndex(String[] allfields, String fieldName) {
		for (int i = 0; i < allfields.length; i++) {
			if (allfields[i].trim().equals(fieldName.trim()))
				return i;
		}
		return -1;
	}
	
	/**
	 * Replaces a bracketed field name with its bracketed position, so "[price]" becomes "[3]" when
	 * price is at index 3. "[]" and unknown names come back unchanged. Only the field list is
	 * trimmed, not the bracketed name.
	 */
	public static String getOpr2(String[] allfields, String nodeOpr2) {
		if (nodeOpr2.startsWith("[")&&nodeOpr2.endsWith("]")){
			if (nodeOpr2.length()==2){
				return nodeOpr2;
			}
			String fn = nodeOpr2.substring(1, nodeOpr2.length()-1);
			for (int i = 0; i < allfields.length; i++) {
				if (allfields[i].trim().equals(fn)){
					return "["+i+"]";
				}
			}
		}
		return nodeOpr2;
	}
	
	/**
	 * Turns escape words back into the symbols that would otherwise be read as operators. A null
	 * input becomes "", and both "str_sign" and "star_sign" become "*". Replacements run in this
	 * fixed sequence over the whole string.
	 */
	public static String decodeCondition(String s) {
		if (s == null){
			s = "";
		}
		String a = s;
		if (a.contains("dlr_sign"))
			a = a.replace("dlr_sign", "$");
		if (a.contains("eql_sign"))
			a = a.replace("eql_sign", "=");
		if (a.contains("str_sign"))
			a = a.replace("str_sign", "*");
		if (a.contains("hek_sign"))
			a = a.replace("hek_sign", "#");
		if (a.contains("ksb_sign"))
			a = a.replace("ksb_sign", "[");
		if (a.contains("kst_sign"))
			a = a.replace("kst_sign", "]");
		if (a.contains("kkb_sign"))
			a = a.replace("kkb_sign", "{");
		if (a.contains("kkt_sign"))
			a = a.replace("kkt_sign", "}");
		if (a.contains("pcs_sign"))
			a = a.replace("pcs_sign", "%");
		if (a.contains("com_sign"))
			a = a.replace("com_sign", ",");
		if (a.contains("ecx_sign"))
			a = a.replace("ecx_sign", "!");
		if (a.contains("pip_sign"))
			a = a.replace("pip_sign", "|");
		if (a.contains("cap_sign"))
			a = a.replace("cap_sign", "^");
		if (a.contains("slh_sign"))
			a = a.replace("slh_sign", "/");
		if (a.contains("obr_sign"))
			a = a.replace("obr_sign", "(");
		if (a.contains("cbr_sign"))
			a = a.replace("cbr_sign", ")");
		if (a.contains("sps_sign"))
			a = a.replace("sps_sign", " ");
		if (a.contains("lt_sign"))
			a = a.replace("lt_sign", "<");
		if (a.contains("gt_sign"))
			a = a.replace("gt_sign", ">");
		if (a.contains("at_sign"))
			a = a.replace("at_sign", "@");
		if (a.contains("til_sign"))
			a = a.replace("til_sign", "~");
		if (a.contains("ptk_sign"))
			a = a.replace("ptk_sign", "'");
		if (a.contains("ttk_sign"))
			a = a.replace("ttk_sign", ".");
		if (a.contains("dpt_sign"))
			a = a.replace("dpt_sign", ":");
		if (a.contains("que_sign"))
			a = a.replace("que_sign", "?");
		if (a.contains("amp_sign"))
			a = a.replace("amp_sign", "&");
		if (a.contains("plus_sign"))
			a = a.replace("plus_sign", "+");
		if (a.contains("min_sign"))
			a = a.replace("min_sign", "-");
		if (a.contains("star_sign"))
			a = a.replace("star_sign", "*");
		if (a.contains("bslash_sign"))
			a = a.replace("bslash_sign", "\\");
		
		return a;
	}

	/**
	 * Single-character condition operators recognised by getOperator. The logical operators |, &
	 * and ^ are absent, so interior nodes produce no fmTable entry.
	 */
	public static final String[] oprArr = new String[] { "=", "#", "[", "{", "]", "}", "/",
			"'", "%", "$", "@", "\u00d2", "\u00d3", "\u00d4", "\u00d5", "\u00d6", "\u00d7", "\u00d8" };

	/**
	 * Scans by position and returns the earliest character of str found in oprArr, so "a[b=c"
	 * yields "[". Returns "" when no character matches.
	 */
	public static String getOperator(String str) {
		String retVal = "";
		String a;
		for (int i = 0; i < str.length(); i++) {
			a = str.substring(i, i + 1);
			if (isOperator(a, oprArr)) {
				return a;
			}
		}

		return retVal;
	}

	public static boolean isOperator(String c, String[] oprarr) {
		for (int i = 0; i < oprarr.length; i++) {
			if (c.equals(oprarr[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers one condition under its full text. Example: fields {"id","name","score"} and node
	 * "score}[id]" yield operator "}", index 2 and operand "[0]", stored as {"}","2","[0]"}. Nodes
	 * without an operator character add nothing.
	 */
	public static void node2Map(String[] allFields, String node, Map fmTable) {
		String chNode = node;
		String[] strArr;
		String[] retArr = new String[3];
		// the first operator character in the node decides how it is split
		String operator = getOperator(chNode);
		if (operator.equals("#")) {
			retArr[0] = "#";
			strArr = chNode.split("#");
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("=")) {
			retArr[0] = "=";
			strArr = chNode.split("=");
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("]")) {
			retArr[0] = "]";
			// The limit of 2 keeps a bracketed second operand whole, as in evaluateTree.
			strArr = chNode.split("]", 2);
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("[")) {
			strArr = chNode.split("\\[", 2);
			retArr[0] = "[";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("}")) {
			strArr = chNode.split("}");
			retArr[0] = "}";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("{")) {
			strArr = chNode.split("\\{");
			retArr[0] = "{";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("$")) {
			strArr = chNode.split("\\$");
			retArr[0] = "$";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("@")) {
			strArr = chNode.split("\\@");
			retArr[0] = "@";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("%")) {
			strArr = chNode.split("%");
			retArr[0] = "%";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("/")) {
			// A null test with nothing after the slash yields a single piece because split drops
			// trailing empty strings, so slot 2 is set to "".
			strArr = chNode.split("/");
			if (strArr.length>1){
				retArr[0] = "/";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "/";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (operator.equals("'")) {
			strArr = chNode.split("'");
			if (strArr.length>1){
				retArr[0] = "'";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "'";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (operator.equals("\u00d2")) {
			strArr = chNode.split("\u00d2");
			if (strArr.length>1){
				retArr[0] = "\u00d2";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "\u00d2";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (operator.equals("\u00d3")) {
			strArr = chNode.split("\u00d3");
			if (strArr.length>1){
				retArr[0] = "\u00d3";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "\u00d3";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (operator.equals("\u00d4")) {
			strArr = chNode.split("\u00d4");
			retArr[0] = "\u00d4";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("\u00d5")) {
			strArr = chNode.split("\u00d5");
			retArr[0] = "\u00d5";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("\u00d7")) {
			strArr = chNode.split("\u00d7");
			retArr[0] = "\u00d7";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			// unescape doubled backslashes in the pattern
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1])).replace("\\\\", "\\");
			fmTable.put(node, retArr);
		} else if (operator.equals("\u00d6")) {
			strArr = chNode.split("\u00d6");
			retArr[0] = "\u00d6";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (operator.equals("\u00d8")) {
			strArr = chNode.split("\u00d8");
			retArr[0] = "\u00d8";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		}
	}
	
	/**
	 * Builds the same three-slot entries as node2Map, but chooses the operator by a fixed
	 * containment order instead of by first position. It handles fewer operator characters, and it
	 * splits ']' and '[' without a limit, so "0][3]" yields the operand "[3".
	 */
	public static void node2MapOld(String[] allFields, String node, Map fmTable) {
		String[] strArr;
		String[] retArr = new String[3];
		if (node.contains("#")) {
			retArr[0] = "#";
			strArr = node.split("#");
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("=")) {
			retArr[0] = "=";
			strArr = node.split("=");
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("]")) {
			retArr[0] = "]";
			strArr = node.split("]");
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("[")) {
			strArr = node.split("\\[");
			retArr[0] = "[";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("}")) {
			strArr = node.split("}");
			retArr[0] = "}";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("{")) {
			strArr = node.split("\\{");
			retArr[0] = "{";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("$")) {
			strArr = node.split("\\$");
			retArr[0] = "$";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("@")) {
			strArr = node.split("\\@");
			retArr[0] = "@";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("%")) {
			strArr = node.split("%");
			retArr[0] = "%";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("/")) {
			strArr = node.split("/");
			if (strArr.length>1){
				retArr[0] = "/";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "/";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (node.contains("'")) {
			strArr = node.split("'");
			if (strArr.length>1){
				retArr[0] = "'";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "'";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (node.contains("\u00d2")) {
			strArr = node.split("\u00d2");
			if (strArr.length>1){
				retArr[0] = "\u00d2";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "\u00d2";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (node.contains("\u00d3")) {
			strArr = node.split("\u00d3");
			if (strArr.length>1){
				retArr[0] = "\u00d3";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
				fmTable.put(node, retArr);
			} else {
				retArr[0] = "\u00d3";
				retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
				retArr[2] = "";
				fmTable.put(node, retArr);
			}
		} else if (node.contains("\u00d4")) {
			strArr = node.split("\u00d4");
			retArr[0] = "\u00d4";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		} else if (node.contains("\u00d5")) {
			strArr = node.split("\u00d5");
			retArr[0] = "\u00d5";
			retArr[1] = ""+getFieldIndex(allFields, strArr[0]);
			retArr[2] = getOpr2(allFields,decodeCondition(strArr[1]));
			fmTable.put(node, retArr);
		}
	}

}
