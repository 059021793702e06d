/*
 * Counts the arguments of each group and emits that count as a one-field tuple per group. It also
 * keeps running input and output totals, which cleanup adds to counters under the label before
 * zeroing them.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.util.Iterator;

/**
 * Emits the number of arguments of each group.
 */
public class HavingCount extends BaseBuffer247 {

	private long threshold = 0;
	private long inputCount = 0, outputCount = 0;
	private String label;

	public HavingCount(Fields fieldDeclaration) {
		super(1,fieldDeclaration);
		this.fieldDeclaration = fieldDeclaration;
	}

	@Override
	public void prepare(FlowProcess process, OperationCall operationCall) {
		try
		{
			// The parameter must be a whole decimal long: "5" gives 5, while "5.0", blank or null
			// leave threshold at 0.
			threshold = Long.parseLong(parameter);
		}catch(Exception e)
		{
			
		}
	}
	
	@Override
	public void operate(FlowProcess process, BufferCall bufferCall) {
		long input = 0;
		Iterator arguments = bufferCall.getArgumentsIterator();
		while(arguments.hasNext()) {
			arguments.next();
			input++;
			inputCount++;
		}
		// The count is stored as a Long. One tuple is emitted per group, even when the group has
		// no arguments.
		Tuple reval = new Tuple(input);
		bufferCall.getOutputCollector().add(reval);
		outputCount++;
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) 
	{
		super.cleanup(flowProcess, operationCall);
		try
		{
			if (Helper.methodExist(this,"getLabel"))
			{
				label=getLabel();
			}
		}catch(Exception e)
		{
		}
		if ((label!=null) && (!label.trim().equals("")))
		{
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}	
		inputCount=0;
		outputCount=0;
	}	
}
