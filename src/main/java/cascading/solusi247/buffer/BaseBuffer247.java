package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.operation.Buffer;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;

/**
 * Common base for the buffers. It holds configuration as plain strings and byte arrays set through
 * accessors, plus the declared output fields. The inputField, sortField and parameter settings are
 * comma-separated field names.
 */
public abstract class BaseBuffer247 extends BaseOperation247 implements Buffer {

	/** The fields declared as output */
	protected Fields fieldDeclaration;

	/**
	 * @return the inputField
	 */
	public String getInputField() {
		return inputField;
	}

	/**
	 * @param inputField
	 *            the inputField to set
	 */
	public void setInputField(String inputField) {
		this.inputField = inputField;
	}

	/**
	 * @return the outputField
	 */
	public String getOutputField() {
		return outputField;
	}

	/**
	 * @param outputField
	 *            the outputField to set
	 */
	public void setOutputField(String outputField) {
		this.outputField = outputField;
	}

	/**
	 * @return the groupField
	 */
	public String getGroupField() {
		return groupField;
	}

	/**
	 * @param groupField
	 *            the groupField to set
	 */
	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	/**
	 * @return the sortField
	 */
	public String getSortField() {
		return sortField;
	}

	/**
	 * @param sortField
	 *            the sortField to set
	 */
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	/**
	 * @return the inputFieldType
	 */
	public byte[] getInputFieldType() {
		return inputFieldType;
	}

	/**
	 * @param inputFieldType
	 *            the inputFieldType to set
	 */
	public void setInputFieldType(byte[] inputFieldType) {
		this.inputFieldType = inputFieldType;
	}

	/**
	 * @return the outputFieldType
	 */
	public byte[] getOutputFieldType() {
		return outputFieldType;
	}

	/**
	 * @param outputFieldType
	 *            the outputFieldType to set
	 */
	public void setOutputFieldType(byte[] outputFieldType) {
		this.outputFieldType = outputFieldType;
	}

	/**
	 * @return the parameter
	 */
	public String getParameter() {
		return parameter;
	}

	/**
	 * @param parameter
	 *            the parameter to set
	 */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * These default to empty strings, so split(",") on an unset list yields one empty name instead
	 * of failing on null.
	 */
	protected String groupField = "";	// field(s) used as group
	protected String sortField = "";	// field(s) used as sort
	public byte[] inputFieldType;
	public byte[] outputFieldType;
	protected String parameter = "";
	
	public String inputField = "";
	public String outputField = "";

	/**
	 * @param fieldDeclaration
	 */
	public BaseBuffer247(Fields fieldDeclaration) {
		// In this form the operation expects exactly one argument field.
		super(1, fieldDeclaration);
		this.fieldDeclaration = fieldDeclaration;
	}

	public BaseBuffer247(int numArgs, Fields fieldDeclaration) {
		super(numArgs, fieldDeclaration);
		this.fieldDeclaration = fieldDeclaration;
	}

	public BaseBuffer247() {
		// With no declaration given, the output is a single field named new_field.
		super(1, new Fields("new_field"));
		this.fieldDeclaration = new Fields("new_field");
	}

	/**
	 * Counters are grouped under the label and named OutputRecord and InputRecord, the same names
	 * the subclasses use in cleanup. They are skipped when the label is null or empty. The
	 * single-argument forms add 1; the int overloads add a given count.
	 */
	public void incrementOutputCounter(FlowProcess fp) {
		if (Helper.methodExist(this, "getLabel")) {
			if (this.getLabel() != null && !this.getLabel().equals("")) {
				fp.increment(this.getLabel(), "OutputRecord", 1);
			}
		}
	}

	public void incrementOutputCounter(FlowProcess fp, int outputCount) {
		if (Helper.methodExist(this, "getLabel")) {
			if (this.getLabel() != null && !this.getLabel().equals("")) {
				fp.increment(this.getLabel(), "OutputRecord", outputCount);
			}
		}
	}

	public void incrementInputCounter(FlowProcess fp) {
		if (Helper.methodExist(this, "getLabel")) {
			if (this.getLabel() != null && !this.getLabel().equals("")) {
				fp.increment(this.getLabel(), "InputRecord", 1);
			}
		}
	}

	public void incrementInputCounter(FlowProcess fp, int inputCount) {
		if (Helper.methodExist(this, "getLabel")) {
			if (this.getLabel() != null && !this.getLabel().equals("")) {
				fp.increment(this.getLabel(), "InputRecord", inputCount);
			}
		}
	}
	
	/**
	 * Returns the declaration stored by the constructor.
	 */
	@Override
	public Fields getFieldDeclaration() {
		return fieldDeclaration;
	}
}
