/*
 * Base for Cascading functions that carry one string parameter and report record counts. prepare
 * runs the parent setup and then replaces the parameter with the result of
 * Constanta.decodeSymbool, so subclasses read the decoded form after preparation. The counter
 * helpers add to the InputRecord or OutputRecord counter in the group named by getLabel, and do
 * nothing when Helper.methodExist rejects getLabel or the label is null or empty.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Function;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;

public abstract class BaseFunction247 extends BaseOperation247 implements
		Function {
	
	private String parameter;


	public BaseFunction247() {
		// Without explicit fields, the function declares a single output field named newfiled.
		super(new Fields(new Comparable[] { "newfiled" }));
	}

	public BaseFunction247(Fields fields) {
		super(fields);
	}

	public BaseFunction247(Fields fields, String parameter) {
		super(fields);
		this.parameter = parameter;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void incrementOutputCounter(FlowProcess flowProcess) {
		if (Helper.methodExist(this, "getLabel")){
			if ((getLabel() != null) && !(getLabel().equals(""))) {
				flowProcess.increment(getLabel(), "OutputRecord", 1);
			}
		}
	}

	public void incrementOutputCounter(FlowProcess flowProcess,
			int incrementAmount) {
		
		if (Helper.methodExist(this, "getLabel")){
			if ((getLabel() != null) && !(getLabel().equals(""))) {
				flowProcess.increment(getLabel(), "OutputRecord",
						incrementAmount);
			}
		}
	}

	public void incrementInputCounter(FlowProcess flowProcess) {
		if (Helper.methodExist(this, "getLabel")){
			if ((getLabel() != null) && !(getLabel().equals(""))) {
				flowProcess.increment(getLabel(), "InputRecord", 1);
			}
		}
	}

	public void incrementInputCounter(FlowProcess flowProcess,
			int incrementAmount) {
		if (Helper.methodExist(this, "getLabel")){
			if ((getLabel() != null) && !(getLabel().equals(""))) {
				flowProcess.increment(getLabel(), "InputRecord",
						incrementAmount);
			}
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		super.prepare(flowProcess, operationCall);
		// The field is overwritten in place, so another prepare call decodes the already decoded
		// value again.
		parameter = Constanta.decodeSymbool(parameter);
	}
}
