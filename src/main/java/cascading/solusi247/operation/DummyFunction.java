/*
 * Passes every argument tuple through unchanged while counting calls, then publishes the counts in
 * cleanup as InputRecord and OutputRecord counters under the operation label.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Function;
import cascading.operation.FunctionCall;
import cascading.operation.OperationCall;
import cascading.tuple.Fields;
import cascading.tuple.TupleEntry;

public class DummyFunction extends BaseOperation247 implements Function {
	private long inputCount = 0;
	private long outputCount = 0;
	private long grens = Long.MAX_VALUE;

	
	/**
	 * @return the grens
	 */
	public long getGrens() {
		return grens;
	}

	/**
	 * @param grens the grens to set
	 */
	public void setGrens(long grens) {
		this.grens = grens;
	}
	
	
	/**
	 * Reports true only when nilai is strictly above grens, so with the default Long.MAX_VALUE no
	 * long value qualifies.
	 */
	public boolean isOverGrens(long nilai){
		if(nilai>grens){
			return true;
		}
		return false;
	}

	public DummyFunction(Fields fieldDeclaration) {
		super(fieldDeclaration);
	}

	public DummyFunction() {
		super();
	}

	/**
	 * Both counts rise once per call, since each input yields exactly one output tuple.
	 */
	public void operate(FlowProcess flowProcess, FunctionCall functionCall) {
		inputCount++;   
		outputCount++;
		
		
		
		
		
		TupleEntry arguments = functionCall.getArguments();
		functionCall.getOutputCollector().add(arguments.getTuple());

	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		super.prepare(flowProcess, operationCall);
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {

		if (getLabel() == null || getLabel().trim().equals("")) {
			// do nothing
		} else {
			flowProcess.increment(getLabel(), "OutputRecord", outputCount);
			flowProcess.increment(getLabel(), "InputRecord", inputCount);
		}

		// Counts reset even when no label was set, so a reused instance starts again from zero.
		inputCount = 0;
		outputCount = 0;
	}
}
