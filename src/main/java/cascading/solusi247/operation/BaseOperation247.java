package cascading.solusi247.operation;

import cascading.operation.BaseOperation;
import cascading.tuple.Fields;

/**
 * BaseOperation with the label and the splitted flag that the project's operations read. The label
 * names the counter group ("InputRecord"/"OutputRecord"); splitted tells that a reject branch
 * exists.
 */
public abstract class BaseOperation247<Context> extends BaseOperation<Context> {
	private String label;
	private boolean splitted = false;

	protected BaseOperation247() {
	}

	protected BaseOperation247(Fields fieldDeclaration) {
		super(fieldDeclaration);
	}

	protected BaseOperation247(int numArgs) {
		super(numArgs);
	}

	protected BaseOperation247(int numArgs, Fields fieldDeclaration) {
		super(numArgs, fieldDeclaration);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSplitted() {
		return splitted;
	}

	public void setSplitted(boolean splitted) {
		this.splitted = splitted;
	}
}
