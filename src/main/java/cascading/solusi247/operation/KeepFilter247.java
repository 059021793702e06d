/*
 * Drops Cascading tuples that fail a user-defined list of conditions and keeps the rest. Each
 * condition is spread across parallel arrays: column name, operator text, operand and connector,
 * plus optional open-bracket, close-bracket, negation and per-column type arrays. Constructors
 * turn the operator text into codes, and the first isRemove call resolves column names to tuple
 * positions. For each tuple, isRemove evaluates every condition (as text when no types are given,
 * with typed parsing otherwise) and writes the outcomes as a spaced token string of brackets,
 * negations, t/f values and connectors. evaluateExpression collapses bracketed groups innermost
 * first, and simplifyExpression reduces negation, then AND, then OR through reduceLogicPair, while
 * counts of seen and kept tuples accumulate until cleanup reports and clears them.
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

/**
 * Index i of every per-condition array describes one condition, and the loop runs over
 * fieldNames.length. So operators, values, connectors and any non-null bracket or negation array
 * must be at least that long.
 */
public class KeepFilter247 extends BaseOperation247 implements Filter {
	/**
	 * Optional per-condition markers; a null array means no condition opens a group, closes one or
	 * is negated. Only the exact texts "(", ")" and "Not" have an effect, and other entries are
	 * ignored.
	 */
	private String[] openParens;
	private String[] closeParens;
	private String[] notFlags;

	
	/**
	 * Column names matched case-insensitively against the tuple fields on the first call; their
	 * count sets the number of conditions.
	 */
	private String[] fieldNames;
	private String[] operators;
	/**
	 * Comparison operands as text; an entry of the form "[n]" is replaced for each tuple by that
	 * tuple's column n (see evalRefObject).
	 */
	private String[] values;
	/**
	 * Joins condition i to the next: "AND", "OR", or any other text for no connector; entries must
	 * not be null because equals is called on them.
	 */
	private String[] connectors;
	/**
	 * Tuple positions of each condition's column, filled on the first isRemove call.
	 */
	private int[] fieldIndexes;
	
	/**
	 * Type codes indexed by tuple position rather than by condition; when null, every condition is
	 * compared as text.
	 */
	private byte[] valueTypes;
	
	/**
	 * Constanta codes parsed from operators; an operator text that is not recognized leaves its
	 * slot at the int default 0.
	 */
	private int[] operatorCodes;
	/**
	 * Cleared once positions are resolved and never set back, so positions stay fixed for the life
	 * of the instance, across cleanup too.
	 */
	private boolean firstRun = true;
	private boolean splitted = false;
	private String label;
	
	/**
	 * Tuples seen and tuples kept since the last cleanup; both are reported as counters there and
	 * then zeroed.
	 */
	private long inputCount = 0;
	private long outputCount = 0;
	
	/**
	 * With the default Long.MAX_VALUE, isOverGrens returns false for every long.
	 */
	private long grens = Long.MAX_VALUE;
	
	public long getGrens() {
		return grens;
	}

	public void setGrens(long grens) {
		this.grens = grens;
	}
	
	/**
	 * Strictly greater: with a limit of 100, an output of 100 is not over but 101 is.
	 */
	public boolean isOverGrens(long output) {
		if(output > this.grens) return true;
		return false;
	}

	@Override
	public boolean isSplitted() {
		return splitted;
	}

	public void setSplitted(boolean splitted) {
		this.splitted = splitted;
	}

	/**
	 * Leaves every array null, and isRemove reads fieldNames.length, so an instance built this way
	 * holds no usable conditions.
	 */
	public KeepFilter247() {
		
	}
	
	/**
	 * No bracket, negation or type arrays: conditions combine flatly with AND before OR, and every
	 * comparison is textual.
	 */
	public KeepFilter247(String[] fieldNames, String[] operators, String[] values,
			String[] connectors) {
		super();
		this.fieldNames = fieldNames;
		this.operators = operators;
		this.values = values;
		this.connectors = connectors;
		this.fieldIndexes = new int[this.fieldNames.length];
		initOperatorCodes();
	}
	
	/**
	 * Adds grouping and negation; comparisons stay textual because valueTypes remains null.
	 */
	public KeepFilter247(String[] openParens, String[] notFlags, String[] fieldNames, String[] operators, String[] values,
			String[] closeParens, String[] connectors) {
		super();
		this.fieldNames = fieldNames;
		this.operators = operators;
		this.values = values;
		this.connectors = connectors;
		this.openParens = openParens;
		this.notFlags = notFlags;
		this.closeParens = closeParens;
		this.fieldIndexes = new int[this.fieldNames.length];
		initOperatorCodes();
	}
	
	
	/**
	 * Adding per-column types switches isRemove to typed parsing for equality and the ordered
	 * operators.
	 */
	public KeepFilter247(String[] openParens, String[] notFlags, String[] fieldNames, String[] operators, String[] values,
			String[] closeParens, String[] connectors, byte[] valueTypes) {
		super();
		this.fieldNames = fieldNames;
		this.operators = operators;
		this.values = values;
		this.connectors = connectors;
		this.openParens = openParens;
		this.notFlags = notFlags;
		this.closeParens = closeParens;
		this.valueTypes = valueTypes;
		this.fieldIndexes = new int[this.fieldNames.length];
		initOperatorCodes();
	}

	/**
	 * Returns true (drop the tuple) unless the whole expression reduces to true. Example: two
	 * conditions joined by "OR" where the first fails and the second holds give "f o t", which
	 * reduces to "t", so the tuple is kept.
	 */
	@Override
	public boolean isRemove(FlowProcess flowProcess, FilterCall filterCall) {

		TupleEntry testTuple = filterCall.getArguments();
		Fields fields = testTuple.getFields();
		boolean[] result = new boolean[this.fieldNames.length];
		
		inputCount = inputCount + 1;
		
		StringBuffer sb = new StringBuffer();

		// Column positions are resolved once, on the first tuple, by case-insensitive name. A name
		// with no matching field is refused. Later tuples must have the first tuple's field
		// order.
		if(this.firstRun){
			this.firstRun = false;
			for (int i = 0; i < this.fieldNames.length; i++) {
				this.fieldIndexes[i] = -1;
				for (int j = 0; j < fields.size(); j++) {
					Comparable tupleObj = fields.get(j);
					if (tupleObj.toString().equalsIgnoreCase(
							this.fieldNames[i])) {
						this.fieldIndexes[i] = j;
						break;
					}
				}
				if (this.fieldIndexes[i] < 0)
					throw new IllegalArgumentException("Field not found: " + this.fieldNames[i]);
			}		
		}

		for (int i = 0; i < this.fieldIndexes.length; i++) {

			// Each slot starts true, so an operator code that matches no branch below counts as
			// satisfied.
			result[i] = true;

			// Tokens are emitted as open bracket, negation, outcome, close bracket, connector,
			// each followed by one space. The fixed-width slicing in simplifyExpression depends on
			// that spacing.
			String openParen = this.openParens == null ? "" : this.openParens[i];
			sb.append((openParen.equals("(") ? "( ": ""));

			String notFlag = this.notFlags == null ? "" : this.notFlags[i];
			sb.append((notFlag.equals("Not") ? "n ": ""));
			
			// Most textual tests turn a null into "", but the null checks, isDate, matchPattern
			// and isAllLetters receive the null itself. For those, only ISNULL gives true.
			String val = testTuple.getString(this.fieldIndexes[i]);

			if (this.valueTypes == null) {

				// The operand is resolved again for every tuple, since a "[n]" reference points at
				// this tuple's column.
				String refValue = this.evalRefObject(testTuple, this.values[i]);

				// Textual ordering is lexicographic: "10" > "9" is false because '1' sorts before
				// '9'.
				if (this.operatorCodes[i] == Constanta.EQUAL)
					result[i] = (val == null ? "" : val).equals(refValue);
				else if (this.operatorCodes[i] == Constanta.NOTEQUAL)
					result[i] = !(val == null ? "" : val).equals(refValue);
				else if (this.operatorCodes[i] == Constanta.GREATER)
					result[i] = (val == null ? "" : val).compareTo(refValue) > 0;
				else if (this.operatorCodes[i] == Constanta.LESS)
					result[i] = (val == null ? "" : val).compareTo(refValue) < 0;
				else if (this.operatorCodes[i] == Constanta.GREATEROREQUAL)
					result[i] = (val == null ? "" : val).compareTo(refValue) >= 0;
				else if (this.operatorCodes[i] == Constanta.LESSOREQUAL)
					result[i] = (val == null ? "" : val).compareTo(refValue) <= 0;
				else if (this.operatorCodes[i] == Constanta.ISNULL)
					result[i] = val == null || val.equals("")
							|| val.equals("null");
				else if (this.operatorCodes[i] == Constanta.ISNOTNULL)
					result[i] = !(val == null || val.equals("") || val
							.equals("null"));
				else if (this.operatorCodes[i] == Constanta.STARTWITH)
					result[i] = (val == null ? "" : val)
							.startsWith(refValue);
				else if (this.operatorCodes[i] == Constanta.ENDWITH)
					result[i] = (val == null ? "" : val)
							.endsWith(refValue);
				else if (this.operatorCodes[i] == Constanta.LIKE)
					result[i] = (val == null ? "" : val).contains(refValue);
				else if (this.operatorCodes[i] == Constanta.ISNUMBER){
					// The text is parsed as a double; "" fails to parse, so a null value counts as
					// not numeric.
					result[i] = this.isNumeric((val == null ? "" : val));
				}
				else if (this.operatorCodes[i] == Constanta.ISNOTNUMBER) {
					result[i] = this.isNotNumeric((val == null ? "" : val));
				}
				else if (this.operatorCodes[i] == Constanta.INLIST) {
					// Both list operators split the operand on commas without trimming the items.
					result[i] = this.isInList((val == null ? "" : val),
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.CONTAINLIST) {
					result[i] = this.isContainsList((val == null ? "" : val),
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.ISDATE) {
					result[i] = this.isDate(val, refValue);
				}
				else if (this.operatorCodes[i] == Constanta.MATCHPATTERN) {
					result[i] = this.matchPattern(val, refValue);
				}
				else if (this.operatorCodes[i] == Constanta.ISLETER) {
					result[i] = this.isAllLetters(val);
				}
				// Every outcome, including one flipped later by a negation token, is written as a
				// single t or f.
				if (result[i])
					sb.append("t ");
				else
					sb.append("f ");

			} else {
				// The operand stays text and is parsed into the column's type inside each
				// comparison. A non-numeric operand for a numeric type throws
				// NumberFormatException from the wrapper constructor.
				String refValue = this.evalRefObject(testTuple, this.values[i]);
				// A null or unconvertible value becomes "" just below. The null checks on this
				// path therefore see "" rather than null.
				Object fieldObj = this.getObjectAt(testTuple,
						this.fieldIndexes[i]);
				if (fieldObj == null)
					fieldObj = "";
				if (this.operatorCodes[i] == Constanta.EQUAL) {
					// The type is looked up by tuple position, so valueTypes must cover every
					// position used by a condition. A shorter array throws
					// ArrayIndexOutOfBoundsException here.
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						// Only the STRING equality and inequality cases trim both sides, so " a"
						// equals "a" here, while the ordered STRING cases compare untrimmed text.
						result[i] = ((String) fieldObj).trim().equals(refValue.trim());
						break;
					case Constanta.BYTE:
						// BYTE and SHORT cast the boxed value from getObjectAt. When that read
						// failed, the value is "" and the cast throws ClassCastException.
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() == by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() == sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						// INT, LONG, FLOAT and DOUBLE reparse the value's text, so the "" left by
						// a failed read throws NumberFormatException.
						Integer fi = Integer.parseInt(fieldObj.toString());
						result[i] = in.intValue() == fi.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = lo.longValue() == fl.longValue();
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = fl2.floatValue() == ff.floatValue();
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = db.doubleValue() == fd.doubleValue();
						break;
					default:
						result[i] = fieldObj.toString().equals(refValue);
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.NOTEQUAL) {
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						result[i] = !fieldObj.toString().trim().equals(refValue.trim());
						break;
					case Constanta.BYTE:
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() != by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() != sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						Integer fi = Integer.parseInt(fieldObj.toString());
						result[i] = in.intValue() != fi.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = lo.longValue() != fl.longValue();
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = fl2.floatValue() != ff.floatValue();
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = db.doubleValue() != fd.doubleValue();
						break;
					default:
						result[i] = !fieldObj.toString().equals(refValue);
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.GREATER) {
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						result[i] = ((String) fieldObj).compareTo(refValue) > 0;
						break;
					case Constanta.BYTE:
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() > by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() > sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						Integer fi = Integer.parseInt(fieldObj.toString());
						// The ordered cases compare field against operand. An INT field 10 against
						// operand "9" gives 10 > 9, which is true, unlike the textual path.
						result[i] = fi.intValue() > in.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = fl > lo;
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = ff > fl2;
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = fd > db;
						break;
					default:
						// Types without a case of their own arrive from getObjectAt as a String or
						// as "", so this String cast holds.
						result[i] = ((String) fieldObj).compareTo(refValue) > 0;
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.LESS) {
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						result[i] = ((String) fieldObj).compareTo(refValue) < 0;
						break;
					case Constanta.BYTE:
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() < by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() < sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						Integer fi = Integer.parseInt(fieldObj.toString());
						result[i] = fi.intValue() < in.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = fl < lo;
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = ff < fl2;
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = fd < db;
						break;
					default:
						result[i] = ((String) fieldObj).compareTo(refValue) < 0;
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.GREATEROREQUAL) {
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						result[i] = ((String) fieldObj).compareTo(refValue) >= 0;
						break;
					case Constanta.BYTE:
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() >= by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() >= sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						Integer fi = Integer.parseInt(fieldObj.toString());
						result[i] = fi.intValue() >= in.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = fl >= lo;
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = ff >= fl2;
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = fd >= db;
						break;
					default:
						result[i] = ((String) fieldObj).compareTo(refValue) >= 0;
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.LESSOREQUAL) {
					switch (valueTypes[this.fieldIndexes[i]]) {
					case Constanta.STRING:
						result[i] = ((String) fieldObj).compareTo(refValue) <= 0;
						break;
					case Constanta.BYTE:
						Byte by = new Byte(refValue);
						result[i] = ((Byte) fieldObj).byteValue() <= by
								.byteValue();
						break;
					case Constanta.SHORT:
						Short sh = new Short(refValue);
						result[i] = ((Short) fieldObj).shortValue() <= sh
								.shortValue();
						break;
					case Constanta.INT:
						Integer in = new Integer(refValue);
						Integer fi = Integer.parseInt(fieldObj.toString());
						result[i] = fi.intValue() <= in.intValue();
						break;
					case Constanta.LONG:
						Long lo = new Long(refValue);
						Long fl = Long.parseLong(fieldObj.toString());
						result[i] = fl <= lo;
						break;
					case Constanta.FLOAT:
						Float fl2 = new Float(refValue);
						Float ff = Float.parseFloat(fieldObj.toString());
						result[i] = ff <= fl2;
						break;
					case Constanta.DOUBLE:
						Double db = new Double(refValue);
						Double fd = Double.parseDouble(fieldObj.toString());
						result[i] = fd <= db;
						break;
					default:
						result[i] = ((String) fieldObj).compareTo(refValue) <= 0;
						break;
					}
				} else if (this.operatorCodes[i] == Constanta.ISNULL)
					result[i] = fieldObj == null || fieldObj.toString().equals("")
							|| fieldObj.equals("null");
				else if (this.operatorCodes[i] == Constanta.ISNOTNULL)
					result[i] = !(fieldObj == null || fieldObj.toString().equals(
							"") || fieldObj.equals("null"));
				else if (this.operatorCodes[i] == Constanta.STARTWITH)
					result[i] = fieldObj.toString().startsWith(refValue);
				else if (this.operatorCodes[i] == Constanta.ENDWITH)
					result[i] = fieldObj.toString().endsWith(refValue);
				else if (this.operatorCodes[i] == Constanta.LIKE)
					result[i] = fieldObj.toString().contains(refValue);
				else if (this.operatorCodes[i] == Constanta.ISNUMBER) {
					// Boxed numbers read from a typed column pass through toString and count as
					// numeric.
					result[i] = this.isNumeric(fieldObj);
				}
				else if (this.operatorCodes[i] == Constanta.ISNOTNUMBER) {
					result[i] = this.isNotNumeric(fieldObj);
				}
				else if (this.operatorCodes[i] == Constanta.INLIST) {
					result[i] = this.isInList(fieldObj.toString(),
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.CONTAINLIST) {
					result[i] = this.isContainsList(fieldObj.toString(),
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.ISDATE) {
					result[i] = this.isDate(fieldObj.toString(), 
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.MATCHPATTERN) {
					result[i] = this.matchPattern(fieldObj.toString(), 
							refValue);
				}
				else if (this.operatorCodes[i] == Constanta.ISLETER) {
					result[i] = this.isAllLetters(fieldObj.toString());
				}


				if (result[i])
					sb.append("t ");
				else
					sb.append("f ");
			}

			// A close bracket follows the outcome, so a group ends after the condition that
			// carries it.
			String closeParen = this.closeParens == null ? "" : this.closeParens[i];
			sb.append((closeParen.equals(")") ? ") " : ""));

			// The last condition's connector should be neither AND nor OR. A trailing a or o token
			// has no right operand, and the window in simplifyExpression would reach past the end
			// of the text.
			String connector = this.connectors[i];
			sb.append((connector.equals("AND") ? "a " : (connector
					.equals("OR") ? "o " : "")));
		}
			
		// A whole token string looks like "( t a f ) o t".
		boolean resultLogic = evaluateExpression(sb.toString().trim());
		
		if(resultLogic) outputCount = outputCount + 1;

		// Filter semantics are inverted here: true means remove, so only tuples whose expression
		// is true are kept.
		if(!resultLogic)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the literal unless it is "[n]" with an integer n; then it returns the tuple's column
	 * n as a string, so "[2]" gives the third value. "[]" and "[x]" stay literal, and a failed
	 * read (such as n out of range) also keeps the literal, because result is replaced only after
	 * getString returns.
	 */
	public String evalRefObject(TupleEntry testTuple,String valueRef){
		String result = valueRef;	
		
		// "[n]" refers to the value of column n of the tuple
		if((valueRef.startsWith("[") && valueRef.endsWith("]")) && valueRef.length() > 2){
			String subStr = valueRef.substring(1, valueRef.length()-1);
			try{
				int idx = Integer.parseInt(subStr);
				result = testTuple.getString(idx);
			}catch(Exception e){
				
			}
		}
		
			
		return result;
	}
	
	/**
	 * Trace: in "( t a f ) o t", the group "t a f" becomes "f", giving "f o t", which simplifies
	 * to "t". Only an exact "t" yields true; any text that does not fully reduce yields false.
	 */
	private boolean evaluateExpression(String expression){
		boolean result = false;		
		String exp = expression.trim();
		
		boolean next = true;		
		while(next){
			
			// Taking the last "(" and the first ")" after it always selects an innermost group, so
			// nested groups are resolved from the inside out.
			int firstIndex = exp.lastIndexOf("(");
			int lastIndex = exp.indexOf(")", firstIndex);
			
			// The loop stops when the last "(" has no ")" after it. Any brackets left over then
			// keep the text from reducing to "t".
			if(firstIndex < 0 || lastIndex < 0){
				next = false;
			}else{
				
				// The group is replaced by its single value, so "n ( t a t )" becomes "n t" for
				// the negation pass.
				String middle = simplifyExpression(exp.substring(firstIndex+1,lastIndex).trim());
				exp = exp.substring(0,firstIndex) + middle + exp.substring(lastIndex+1, exp.length()); 
			}
		}
		
		exp = simplifyExpression(exp);

		if(exp.equals("t")) result = true;
		
		return result;
		
	}
	
	/**
	 * Passes run in the order negation, then AND left to right, then OR, so AND binds tighter than
	 * OR. In "t o f a f", the AND pass turns "f a f" into "f", leaving "t o f", which the OR pass
	 * turns into "t".
	 */
	private String simplifyExpression(String expression){
		String exp = expression;			
		if(expression.equals("t") || expression.equals("f")){
			// already reduced
		}else{
			
			// resolve negations ('n') first, then AND, then OR
			boolean next = true;		
			while(next){
				
				// Negations are taken from the right, so "n n t" first becomes "n f" and then "t".
				int firstIndex = exp.lastIndexOf(110);
				
				if(firstIndex < 0){
					next = false;
				}else{
										
					// The slice is three characters: the marker, a space and the operand. Once
					// groups are removed, that operand is a single t or f.
					int lastIndex = firstIndex + 2;
					String middle = reduceLogicPair(exp.substring(firstIndex,lastIndex+1));
					exp = exp.substring(0,firstIndex) + middle + exp.substring(lastIndex+1, exp.length());
				}
			}
			
			next = true;		
			while(next){
				
				int firstIndex = exp.indexOf("a");
				// When the five-character window around the operator does not reduce,
				// reduceLogicPair returns it unchanged, and stopping here prevents the same splice
				// from repeating forever. The window reads two characters on each side, so an "a"
				// within two characters of either end throws StringIndexOutOfBoundsException.
				if(firstIndex >= 0 && reduceLogicPair(exp.substring(firstIndex - 2, firstIndex + 3)).length() > 1) firstIndex = -1;
				
				if(firstIndex < 0){
					next = false;
				}else{
										
					int beforeCursor = firstIndex - 2;
					int afterCursor = firstIndex + 2;
					String middle = reduceLogicPair(exp.substring(beforeCursor,afterCursor+1));
					exp = exp.substring(0,beforeCursor) + middle + exp.substring(afterCursor+1, exp.length());
				}
			}
			
			next = true;		
			while(next){
				
				int firstIndex = exp.indexOf("o");
				// Same guard as the AND pass, applied to OR once all ANDs are gone.
				if(firstIndex >= 0 && reduceLogicPair(exp.substring(firstIndex - 2, firstIndex + 3)).length() > 1) firstIndex = -1;
				
				if(firstIndex < 0){
					next = false;
				}else{
										
					int beforeCursor = firstIndex - 2;
					int afterCursor = firstIndex + 2;
					String middle = reduceLogicPair(exp.substring(beforeCursor,afterCursor+1));
					exp = exp.substring(0,beforeCursor) + middle + exp.substring(afterCursor+1, exp.length());
				}
			}
			
			
			
		}
		
		return exp;
	}
	
	/**
	 * Maps one operator and its operands to "t" or "f". Anything else is returned as given,
	 * untrimmed, and callers detect that by its length being more than one.
	 */
	private static String reduceLogicPair(String str){
		String result = str;
		str = str.trim();
		if(str.equals("t o t")) return "t";
		else if(str.equals("t o f")) return "t";
		else if(str.equals("f o t")) return "t";
		else if(str.equals("f o f")) return "f";

		
		if(str.equals("t a t")) return "t";
		else if(str.equals("t a f")) return "f";
		else if(str.equals("f a t")) return "f";
		else if(str.equals("f a f")) return "f";
		
		// Two values with no operator between them combine like AND.
		if(str.equals("t t")) return "t";
		else if(str.equals("t f")) return "f";
		else if(str.equals("f t")) return "f";
		else if(str.equals("f f")) return "f";
		
		if(str.equals("n t")) return "f";
		else if(str.equals("n f")) return "t";
		
		return result;
	}

	/**
	 * Reads the value at a tuple position as the boxed type that valueTypes gives for that
	 * position; a failed read in the guarded cases yields null. If valueTypes is null or too
	 * short, the type falls back to 0, and the switch picks whichever case has that code, if any.
	 */
	public Object getObjectAt(TupleEntry testTuple, int idx){
		Object fieldObj = null;
		byte type = 0;
		try{
			type = this.valueTypes[idx];
		}catch(Exception e){
			
		}
		
		switch (type) {
		case Constanta.STRING:
			fieldObj = testTuple.getString(idx);
			break;
		case Constanta.BYTE:
			try{
				// The value is read as an int and narrowed, so 300 becomes 44 rather than failing.
				byte by = (byte) testTuple.getInteger(idx);
				fieldObj = new Byte(by);
			}catch(Exception e){
				
			}
			break;
		case Constanta.SHORT:
			try{
				short sh = testTuple.getShort(idx);	
				fieldObj = new Short(sh);
			}catch(Exception e){
				
			}
			break;
		case Constanta.INT:
			try{
				int in = testTuple.getInteger(idx);
				fieldObj = new Integer(in);
			}catch(Exception e){
				
			}
			break;
		case Constanta.LONG:
			try{
				long lo = testTuple.getLong(idx);
				fieldObj = new Long(lo);
			}catch(Exception e){
				
			}
			break;
		case Constanta.FLOAT:
			try{
				float fl = testTuple.getFloat(idx);
				fieldObj = new Float(fl);
			}catch(Exception e){
				
			}
			break;
		case Constanta.DOUBLE:
			try{
				double db = testTuple.getDouble(idx);
				fieldObj = new Double(db);
			}catch(Exception e){
				
			}
			break;
		// Date and timestamp columns are returned as text, so typed comparisons on them go through
		// the default String cases.
		case Constanta.DATE:
			try{
				fieldObj = testTuple.getString(idx);
			}catch(Exception e){
				
			}
			break;
		case Constanta.TIMESTAMP:
			fieldObj = testTuple.getString(idx);
			break;
		}
		
		return fieldObj;
	}

	/**
	 * Matching is exact and case-sensitive: "is null" or an unknown text keeps code 0. The code
	 * array is sized by operators, which must be at least as long as fieldNames.
	 */
	private void initOperatorCodes() {
		this.operatorCodes = new int[this.operators.length];
		for (int idx = 0; idx < this.operators.length; idx++) {
			if (this.operators[idx].equals("="))
				this.operatorCodes[idx] = Constanta.EQUAL;
			else if (this.operators[idx].equals("!="))
				this.operatorCodes[idx] = Constanta.NOTEQUAL;
			else if (this.operators[idx].equals(">"))
				this.operatorCodes[idx] = Constanta.GREATER;
			else if (this.operators[idx].equals("<"))
				this.operatorCodes[idx] = Constanta.LESS;
			else if (this.operators[idx].equals(">="))
				this.operatorCodes[idx] = Constanta.GREATEROREQUAL;
			else if (this.operators[idx].equals("<="))
				this.operatorCodes[idx] = Constanta.LESSOREQUAL;
			else if (this.operators[idx].equals("Is Null"))
				this.operatorCodes[idx] = Constanta.ISNULL;
			else if (this.operators[idx].equals("Is Not Null"))
				this.operatorCodes[idx] = Constanta.ISNOTNULL;
			else if (this.operators[idx].equals("Start With"))
				this.operatorCodes[idx] = Constanta.STARTWITH;
			else if (this.operators[idx].equals("End With"))
				this.operatorCodes[idx] = Constanta.ENDWITH;
			else if (this.operators[idx].equals("Like"))
				this.operatorCodes[idx] = Constanta.LIKE;
			else if (this.operators[idx].equals("Is Number"))
				this.operatorCodes[idx] = Constanta.ISNUMBER;
			else if (this.operators[idx].equals("Is Not Number"))
				this.operatorCodes[idx] = Constanta.ISNOTNUMBER;
			else if (this.operators[idx].equals("In List"))
				this.operatorCodes[idx] = Constanta.INLIST;
			else if (this.operators[idx].equals("Contains List"))
				this.operatorCodes[idx] = Constanta.CONTAINLIST;
			else if (this.operators[idx].equals("Is Date"))
				this.operatorCodes[idx] = Constanta.ISDATE;
			else if (this.operators[idx].equals("Match Pattern"))
				this.operatorCodes[idx] = Constanta.MATCHPATTERN;
			else if (this.operators[idx].equals("Is Letter"))
				this.operatorCodes[idx] = Constanta.ISLETER;
				
		}
	}

	/**
	 * Exact match against comma-separated items without trimming: "b" is in "a,b" but not in "a,
	 * b", whose second item is " b".
	 */
	public boolean isInList(String data, String value) {
		String[] values = value.split(",");
		for (int i=0;i<values.length; i++) {
			if (data.equals(values[i])) return true; 
		}
		return false;
	}
	
	/**
	 * True when data contains any item as a substring. An empty item, as in "a,,b", matches any
	 * data, while String.split drops trailing empty items, so "a," holds only "a".
	 */
	public boolean isContainsList(String data, String value) {
		String[] values = value.split(",");
		for (int i=0;i<values.length; i++) {
			if (data.contains(values[i])) return true; 
		}
		return false;
	}
	
	/**
	 * The trimmed value and pattern must have the same length, so with "yyyyMMdd" a
	 * seven-character value fails before parsing. Parse errors and parsed years below the bound
	 * give false, and an invalid pattern throws from the SimpleDateFormat constructor, which sits
	 * outside the try.
	 */
	public boolean isDate(String s, String pattern) {
		if (s == null) return false;
		boolean valid = false;
		SimpleDateFormat dt1 = new SimpleDateFormat(pattern.trim());
		if (s.trim().length() != pattern.trim().length()) return false;	
		try {
			// Parsing is strict, so an out-of-range month or day fails instead of rolling over.
			dt1.setLenient(false);
			Date parsedDate = dt1.parse(s);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(parsedDate.getTime());
			if (cal.get(Calendar.YEAR)<1970) {valid = false;}
			else valid = true;
		} catch (Exception e) {
		}
		return valid;
	}
	
	/**
	 * Uses find, so the pattern may match anywhere: "[0-9]+" matches "ab12". The pattern is
	 * compiled on every call, and an invalid one throws PatternSyntaxException.
	 */
	public boolean matchPattern(String s, String pattern) {
		boolean match = false;
		if (s == null) return false;
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(s);
		if (m.find()) {
			match = true;
		}
		return match;		
	}
	/**
	 * "" and blank text fail to parse, so they count as not numeric.
	 */
	private static boolean isNumeric(Object fieldObj){
		boolean result = true;
		
		if(fieldObj == null) return false;
				
		try{
			// Values are read through toString(), so boxed numbers from the typed path count as
			// numeric. Double.parseDouble also accepts surrounding whitespace,
			// "NaN" and "Infinity".
			double d = Double.parseDouble(fieldObj.toString());
		}catch(Exception e){
			result = false; 
		}
		return result;
	}
	
	/**
	 * "" and other unparsable text give true here.
	 */
	private static boolean isNotNumeric(Object fieldObj){
		boolean result = true;
		
		if(fieldObj == null) return false;
				
		try{
			// A boxed number counts as numeric, while null gives false from both this
			// check and isNumeric.
			double d = Double.parseDouble(fieldObj.toString());
			result = false;
		}catch(Exception e){
			 
		}
		return result;
	}
	
	/**
	 * Empty text counts as all letters. The String cast holds because both callers pass a String.
	 */
	private static boolean isAllLetters(Object fieldObj) {
		boolean result = true;
		if (fieldObj == null) return false;
		String s = (String)fieldObj;
		char c;
		for(int i=0;i<s.length();i++) {
			c = s.charAt(i);
			if(Character.isLetter(c)==false)return false;
		}
		return result;
	}
	
	/**
	 * Base cleanup runs first, then counts are reported and zeroed so a reused instance starts
	 * from zero; field positions are not resolved again.
	 */
	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		super.cleanup(flowProcess, operationCall);
		try{
			// getLabel is called only when reflection finds it. Any failure is ignored, and the
			// previously stored label, possibly null, is kept.
			if(Helper.methodExist(this, "getLabel")) {
				this.label = this.getLabel();
			}
		}catch(Exception e){
			
		}
		// report record counters under the operation's label
		if(this.label!=null && !this.label.trim().equals("")){
			// The label serves as the counter group. With no non-blank label nothing is reported,
			// but the counts are still reset below.
			flowProcess.increment(this.label, "OutputRecord", outputCount);
			flowProcess.increment(this.label, "InputRecord", inputCount);
		}
		
		this.inputCount=0;
		this.outputCount=0;
	}
	
	

}
