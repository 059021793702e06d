/*
 * Evaluates an ordered list of switch-case rules against each input tuple and produces one string
 * value, passed on to a chained transform when one is set. prepare reads the argument field names,
 * splits the parameter into rules and a default after the first colon, and has init and
 * parseFieldOperation turn them into condition trees, expression trees, field operations and
 * decoded constants. transform tests the conditions in order, and the first true condition picks a
 * C (arithmetic expression), F (field operation) or K (constant) result. If no condition holds,
 * the default expression is used. cleanup empties the shared maps and rule list, so prepare must
 * run again before more tuples are transformed.
 */
package cascading.solusi247.transform.branch;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.solusi247.transform.security.EncryptAes256;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwitchCaseOrg extends BaseTransform implements Transformation {

	/**
	 * Empty unless the parameter has text after a colon; with "" evaluateDefault finds no known
	 * type and returns "".
	 */
	private String defaultExpression = "";
	private String ruleSpec;
	private String[] fieldNames;
	/**
	 * Shared by BoolExpressionTree when the condition trees are built in init and when they are
	 * evaluated in transform.
	 */
	private Map variableMap = new HashMap();
	/**
	 * Keyed by the raw rule value text, as stored in a rule's third slot; F keys hold a
	 * FieldOperation, while K and default keys hold the decoded constant string.
	 */
	private Map lookupValues = new HashMap();
	/**
	 * Each entry is an Object[3]: the condition tree, the type letter, then an ExpressionTree for
	 * C or the lookup key string for F and K.
	 */
	private ArrayList conditionRules = new ArrayList();

	public SwitchCaseOrg(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry tupleEntry, int[] inputOffsets,
			byte[] inputBytes, int[] outputOffsets,
			byte[] outputBytes, String inputValue) {
		try {

			Tuple tuple = null;
			String result = "";
			boolean matched = false;
			Object[] rule = null;
			BoolExpressionTree condition = null;
			ExpressionTree expression = null;
			// The loop stops at the first rule whose condition is true, so earlier rules take
			// priority over later ones.
			for (int i = 0; i < this.conditionRules.size(); i++) {
				rule = (Object[]) this.conditionRules.get(i);
				condition = (BoolExpressionTree) rule[0];

				if (BoolExpressionTree.evaluateTree(condition,
						tupleEntry, inputBytes, this.fieldNames,
						this.variableMap)) {
					matched = true;
					String ruleType = (String) rule[1];
					if (ruleType.equals("C")) {
						expression = (ExpressionTree) rule[2];

						result = ExpressionTree.evaluateTree(expression,
								tupleEntry) + "";

					} else if (ruleType.equals("F")) { // Field Operation
						result = computeFieldValue(tupleEntry,
								(String) rule[2]);

					} else if (ruleType.equals("K")) {
						// The stored value is already decoded; for a rule "cond,K,a com_sign b"
						// the key is "a com_sign b" and the result is "a , b".
						result = (String) this.lookupValues.get(rule[2]);
					}
					break;
				}

			}

			if (!matched) {
				result = this.evaluateDefault(tupleEntry,
						defaultExpression);
			}

			// With no chained transform the result becomes a one-field tuple; otherwise the next
			// transform gets the string and builds the tuple itself.
			if (this.nextTransform == null) {
				tuple = new Tuple();
				tuple.add(result);
			} else {

				tuple = this.nextTransform.transform(result, tupleEntry,
						inputOffsets, inputBytes, outputOffsets,
						outputBytes);

				// A null tuple from the chain marks this transform as failed and carries over the
				// chained error message.
				if (tuple == null) {

					setSuccess(false);
					setErrMessage(this.nextTransform.getErrMessage());
				}

			}
			return tuple;

		} catch (Exception e) {
			setSuccess(false);
			// With an error stream the tuple is reported through the message and null is returned;
			// without one the failure stops the flow.
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			e.printStackTrace();
			throw new RuntimeException(getErrorMessage(e, tupleEntry));
		}
	}

	private String computeFieldValue(TupleEntry tupleEntry, String spec) {

		String result = "";

		// spec has the form "field,Operation,argument"; idx1 and idx2 are the first two commas,
		// and the argument may itself contain commas.
		int idx1 = spec.indexOf(",");
		String fieldName = "";
		int idx2 = spec.indexOf(",", idx1 + 1);

		fieldName = spec.substring(0, idx1).trim();
		String operationName = "";
		String argument = "";
		FieldOperation operation = new FieldOperation();
		// Specs built by init and prepare are padded with a trailing comma, so they have a second
		// comma and match the key under which parseFieldOperation's result was stored.
		if (idx2 > 0) {
			operationName = spec.substring(idx1 + 1, idx2).trim();
			argument = spec.substring(idx2 + 1, spec.length()).trim();
			operation = (FieldOperation) this.lookupValues.get(spec);
		} else {
			operationName = spec.substring(idx1 + 1).trim();
		}

		FieldOperation op = operation;

		switch (op.opCode) {
		case 0:
			result = tupleEntry.getString(
					Integer.valueOf(op.fieldIndex))
					.length() + "";
			break;
		case 1:
			result = tupleEntry.getString(op.fieldIndex);
			break;
		case 2: {
			String[] parts = op.argument.split(",");
			// Two numbers mean start and length, and the end is clamped: "abcdef" with "1,3" gives
			// "bcd", while with "2,10" it gives "cdef".
			if (parts.length > 1) { // length
				String value = tupleEntry.getString(
						op.fieldIndex);
				int startIdx = Integer.parseInt(parts[0]);
				int length = Integer.parseInt(parts[1]);
				if (startIdx + length >= value.length())
					result = value.substring(startIdx);
				else {
					result = value.substring(startIdx, startIdx + length);
				}
			} else {
				// A single number keeps everything from that start index, so "abcdef" with "2"
				// gives "cdef".
				int startIdx = Integer.parseInt(parts[0]);

				result = tupleEntry.getString(op.fieldIndex)
						.substring(startIdx);
			}
			break;
		}
		case 3:
			// Concat joins two fields when parseFieldOperation matched the argument to an input
			// field name; otherwise it appends the argument as literal text.
			if (op.usesOtherField == 1)
				result = tupleEntry.getString(
						Integer.valueOf(op.fieldIndex))
						+ tupleEntry.getString(Integer
								.valueOf(op.otherFieldIndex));
			else {
				result = tupleEntry.getString(Integer
						.valueOf(op.fieldIndex))
						+ op.argument;
			}
			break;
		case 4:
			result = op.argument
					+ tupleEntry.getString(Integer
							.valueOf(op.fieldIndex));
			break;
		case 5:
			result = tupleEntry.getString(
					Integer.valueOf(op.fieldIndex))
					+ op.argument;

			break;
		case 6:
			result = tupleEntry.getString(op.fieldIndex)
					.trim();
			break;
		case 7:
			result = tupleEntry.getString(op.fieldIndex)
					.toUpperCase();
			break;
		case 8:
			result = tupleEntry.getString(op.fieldIndex)
					.toLowerCase();
			break;
		case 9: {
			String[] parts = op.argument.split(",");
			// The argument holds the prefix and postfix separated by a comma, so "[,]" turns "x"
			// into "[x]".
			result = parts[0]
					+ tupleEntry.getString(Integer
							.valueOf(op.fieldIndex)) + parts[1];
			break;
		}
		case 10: {
			int len = Integer.parseInt(op.argument.split(",")[0]);
			String padding = op.argument.split(",")[1];

			String value = tupleEntry.getString(
					op.fieldIndex);
			result = value;
			// Prepends the whole padding string until the value's original length reaches len. For
			// "7" with "3,0", the result is "007"; a longer padding string overshoots len.
			for (int n = value.length(); n < len; n++) {
				result = padding + result;
			}
			break;
		}
		case 11: {
			int len = Integer.parseInt(op.argument.split(",")[0]);
			String padding = op.argument.split(",")[1];

			String value = tupleEntry.getString(
					op.fieldIndex);
			result = value;
			// Appends the whole padding string until the value's original length reaches len; "7"
			// with "3,0" becomes "700".
			for (int n = value.length(); n < len; n++) {
				result = result + padding;
			}

			break;
		}
		case 12: {
			// The decoded text is written back into the shared FieldOperation, so the change
			// persists for later tuples.
			op.argument = Constanta.decodeSymbool(op.argument);

			String[] parts = op.argument.split(",");

			String value = tupleEntry.getString(op.fieldIndex);
			String search = parts[0];
			String replacement = parts[1];
			// The two-character text \s stands for a single space in either the search or the
			// replacement text.
			if (search.equals("\\s")) {
				search = " ";
			}
			if (replacement.equals("\\s")) {
				replacement = " ";
			}
			result = value.replace(search, replacement);
			break;
		}
		case 13: { // Encrypt AES 256
			// A new encryptor is built for each value, and the decoded argument is set as its
			// parameter before encrypting.
			EncryptAes256 encryptor = new EncryptAes256(
					new HGridLabel(""));

			op.argument = Constanta
					.decodeSymbool(op.argument);
			encryptor.setParameter(op.argument);
			result = encryptor.encrypt(tupleEntry
					.getString(op.fieldIndex));
			break;
		}
		}
		return result;
	}

	/**
	 * fieldNames must be set before this runs, since condition trees and field operations resolve
	 * field names against it.
	 */
	public void init(String spec) {
		// Rules are separated by ";" and each has the form "condition,type,value"; since commas
		// split the parts, a literal comma inside a value must be written as com_sign.
		String[] rules = spec.split(";");
		for (int i = 0; i < rules.length; i++) {
			String[] parts = rules[i].split(",");
			Object[] rule = new Object[3];
			BoolTreeElement boolElement = new BoolTreeElement(
					parts[0]);
			rule[0] = BoolExpressionTree.createExpTree(
					boolElement.getOpr(),
					boolElement.getLeft(),
					boolElement.getRight(), this.variableMap,
					this.fieldNames);

			rule[1] = parts[1];
			if (parts[1].equals("C")) {
				TreeElement treeElement = new TreeElement(
						parts[2]);
				rule[2] = ExpressionTree.createExpressionTree(
						treeElement.getOpr(),
						treeElement.getLeft(),
						treeElement.getRight());
			} else {
				// For F and K the value parts after the type are joined back with commas, so
				// "a,b,c" stays whole.
				String ruleValue = "";
				for (int j = 2; j < parts.length; j++) {
					if (ruleValue.equals(""))
						ruleValue = parts[j];
					else {
						ruleValue = ruleValue + "," + parts[j];
					}
				}
				rule[2] = ruleValue;
				if (parts[1].equals("F")) {
					String[] valueParts = ruleValue.split(",");
					// A spec like "name,Upper" becomes "name,Upper,", giving computeFieldValue the
					// second comma it needs to use this stored operation.
					if (valueParts.length < 3)
						ruleValue = ruleValue + ",";
					rule[2] = ruleValue;
					FieldOperation operation = parseFieldOperation(ruleValue);
					this.lookupValues.put(ruleValue, operation);
				} else {
					this.lookupValues.put(ruleValue, decodeCondition(ruleValue));
				}
			}
			this.conditionRules.add(rule);
		}
	}

	/**
	 * The expression is rebuilt on each call; C builds a new expression tree each time, while F
	 * and K use the entries that prepare stored under the same key text.
	 */
	private String evaluateDefault(TupleEntry tupleEntry,
			String expression) {
		String result = "";

		String[] parts = expression.split(",");
		String type = parts[0];
		String rest = "";
		for (int i = 1; i < parts.length; i++) {
			if (rest.equals(""))
				rest = parts[i];
			else
				rest = rest + "," + parts[i];
		}
		if (type.equals("C")) {
			TreeElement treeElement = new TreeElement(rest);
			ExpressionTree expressionTree = ExpressionTree
					.createExpressionTree(treeElement.getOpr(), treeElement.getLeft(), treeElement
							.getRight());
			result = ExpressionTree.evaluateTree(expressionTree,
					tupleEntry)
					+ "";
		} else if (type.equals("F")) {
			// This text after the first comma equals the fieldSpec key that prepare stored,
			// including its added trailing comma.
			String fieldSpec = expression.substring(expression.indexOf(",") + 1);
			result = computeFieldValue(tupleEntry, fieldSpec);
		} else if (type.equals("K")) {
			result = (String) this.lookupValues.get(rest);
		}
		return result;
	}

	/**
	 * Turns placeholder words back into symbols; null becomes "". For example "aeql_signb" becomes
	 * "a=b". Replacements run one after another in the order shown, on the text as earlier ones
	 * left it.
	 */
	public static String decodeCondition(String value) {
		if (value == null)
			value = "";
		if (value.contains("dlr_sign")) {
			value = value.replace("dlr_sign", "$");
		}
		if (value.contains("eql_sign")) {
			value = value.replace("eql_sign", "=");
		}
		if (value.contains("str_sign")) {
			value = value.replace("str_sign", "*");
		}
		if (value.contains("hek_sign")) {
			value = value.replace("hek_sign", "#");
		}
		if (value.contains("ksb_sign")) {
			value = value.replace("ksb_sign", "[");
		}
		if (value.contains("kst_sign")) {
			value = value.replace("kst_sign", "]");
		}
		if (value.contains("kkb_sign")) {
			value = value.replace("kkb_sign", "{");
		}
		if (value.contains("kkt_sign")) {
			value = value.replace("kkt_sign", "}");
		}
		if (value.contains("pcs_sign")) {
			value = value.replace("pcs_sign", "%");
		}
		if (value.contains("com_sign")) {
			value = value.replace("com_sign", ",");
		}
		if (value.contains("ecx_sign")) {
			value = value.replace("ecx_sign", "!");
		}
		if (value.contains("pip_sign")) {
			value = value.replace("pip_sign", "|");
		}
		if (value.contains("cap_sign")) {
			value = value.replace("cap_sign", "^");
		}
		if (value.contains("slh_sign")) {
			value = value.replace("slh_sign", "/");
		}
		if (value.contains("obr_sign")) {
			value = value.replace("obr_sign", "(");
		}
		if (value.contains("cbr_sign")) {
			value = value.replace("cbr_sign", ")");
		}
		if (value.contains("sps_sign")) {
			value = value.replace("sps_sign", " ");
		}
		if (value.contains("lt_sign")) {
			value = value.replace("lt_sign", "<");
		}
		if (value.contains("gt_sign")) {
			value = value.replace("gt_sign", ">");
		}
		if (value.contains("at_sign")) {
			value = value.replace("at_sign", "@");
		}
		if (value.contains("til_sign")) {
			value = value.replace("til_sign", "~");
		}
		if (value.contains("ptk_sign")) {
			value = value.replace("ptk_sign", "'");
		}
		if (value.contains("ttk_sign")) {
			value = value.replace("ttk_sign", ".");
		}
		if (value.contains("dpt_sign")) {
			value = value.replace("dpt_sign", ":");
		}
		if (value.contains("que_sign")) {
			value = value.replace("que_sign", "?");
		}
		if (value.contains("amp_sign")) {
			value = value.replace("amp_sign", "&");
		}
		if (value.contains("plus_sign")) {
			value = value.replace("plus_sign", "+");
		}
		if (value.contains("min_sign")) {
			value = value.replace("min_sign", "-");
		}
		if (value.contains("star_sign")) {
			value = value.replace("star_sign", "*");
		}
		return value;
	}

	private FieldOperation parseFieldOperation(String spec) {
		FieldOperation operation = new FieldOperation();

		String[] parts = spec.split(",");
		String fieldName = parts[0];
		String operationName = parts[1].trim();
		String argument = "";
		if (parts.length > 2)
			argument = spec.substring(spec.indexOf(",", spec.indexOf(",") + 1) + 1);
		int idx = 0;
		// The names are compared trimmed; a name that matches none leaves the field index at 0.
		for (int j = 0; j < this.fieldNames.length; j++) {
			if (fieldName.trim().equals(this.fieldNames[j].trim())) {
				idx = j;
				break;
			}
		}
		operation.fieldIndex = idx;

		int operationType = 0;
		// An unknown operation name leaves operationType at 0, which is Length.
		if (operationName.equals("Length"))
			operationType = 0;
		else if (operationName.equals("Value"))
			operationType = 1;
		else if (operationName.equals("Substring"))
			operationType = 2;
		else if (operationName.equals("Concat"))
			operationType = 3;
		else if (operationName.equals("Prefix"))
			operationType = 4;
		else if (operationName.equals("Postfix"))
			operationType = 5;
		else if (operationName.equals("Trim"))
			operationType = 6;
		else if (operationName.equals("Upper"))
			operationType = 7;
		else if (operationName.equals("Lower"))
			operationType = 8;
		else if (operationName.equals("PrefixAndPostfix"))
			operationType = 9;
		else if (operationName.equals("LPad"))
			operationType = 10;
		else if (operationName.equals("RPad"))
			operationType = 11;
		else if (operationName.equals("ReplaceText"))
			operationType = 12;
		else if (operationName.equals("enc_aes256"))
			operationType = 13;

		operation.opCode = operationType;

		operation.argument = decodeCondition(argument);

		// the argument may name another input field
		int exist = 0;
		// The raw argument is compared against the input field names, so "name,Concat,surname"
		// with a surname field sets usesOtherField and otherFieldIndex to that field.
		for (int n = 0; n < this.fieldNames.length; n++) {
			if (this.fieldNames[n].trim().equals(argument.trim())) {
				exist = 1;
				break;
			}
		}

		if (exist != 0) {
			for (int n = 0; n < this.fieldNames.length; n++) {
				if (argument.trim().equals(this.fieldNames[n].trim())) {
					operation.usesOtherField = 1;
					operation.otherFieldIndex = n;
					break;
				}
			}
		} else {
			operation.usesOtherField = 0;
		}
		return operation;
	}

	/**
	 * One parsed field operation: the source field index, the opcode from parseFieldOperation, the
	 * decoded argument, and whether the argument names a second field along with that field's
	 * index.
	 */
	class FieldOperation implements Serializable {
		int fieldIndex;
		int opCode;
		String argument;
		int usesOtherField;
		int otherFieldIndex;
	}

	@Override
	public void cleanup() {
		// After this the rule list is empty, so transform would return the default result until
		// prepare runs again.
		this.variableMap.clear();
		this.lookupValues.clear();
		this.conditionRules.clear();
	}

	@Override
	public void prepare(FlowProcess flowProcess,
			OperationCall operationCall, int[] inputOffsets,
			byte[] inputBytes, int[] outputOffsets,
			byte[] outputBytes) {
		Fields fields = operationCall.getArgumentFields();
		// The field names are taken from the text form of the argument Fields with quotes removed;
		// since pieces may keep surrounding spaces, every comparison trims them.
		this.fieldNames = fields.toString().replace("'", "")
				.split(",");

		// Text before the first colon holds the rules and the next part holds the default
		// expression.
		String[] paramParts = this.parameter.split(":");
		this.ruleSpec = paramParts[0];
		if (paramParts.length > 1)
			this.defaultExpression = paramParts[1];

		init(this.ruleSpec);

		String[] defaultParts = this.defaultExpression.split(",");

		// For a K default "K,value" the decoded value is stored under its raw text, the same key
		// evaluateDefault looks up.
		if (defaultParts[0].trim().equals("K")) {
			if (defaultParts.length > 1) {
				this.lookupValues.put(defaultParts[1], decodeCondition(defaultParts[1]));
			} else
				this.lookupValues.put("", "");
		}
		if (defaultParts[0].trim().equals("F")) {
			// Pads "F,field,Op" to "F,field,Op," so the stored key matches the spec
			// evaluateDefault passes to computeFieldValue.
			if (defaultParts.length < 4)
				this.defaultExpression = this.defaultExpression + ",";
			String fieldSpec = this.defaultExpression.substring(this.defaultExpression.indexOf(",") + 1);
			FieldOperation operation = parseFieldOperation(fieldSpec);
			this.lookupValues.put(fieldSpec, operation);
		} else {
			// Any default that is not F also gets an entry here: its fourth comma part maps to its
			// decoded form, or, when there is none, "" maps to "".
			if (defaultParts.length > 3)
				this.lookupValues.put(defaultParts[3], decodeCondition(defaultParts[3]));
			else
				this.lookupValues.put("", "");
		}

	}
}
