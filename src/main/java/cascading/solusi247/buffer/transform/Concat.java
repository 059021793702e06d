/*
 * Joins a field's values over a group into one string using parameter as the separator, or a comma
 * when it is empty after decoding. start must run before onTuple because it creates the builder.
 */
package cascading.solusi247.buffer.transform;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.tuple.TupleEntry;

public class Concat extends BufferTransformation
{
	private boolean first = true;
	private StringBuilder builder;
	
	@Override
	public void start() {
		this.builder = new StringBuilder();
		first = true;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) 
	{
		
		// A null field value is appended as the text null.
		if(first)
		{	
			this.builder.append(tupleEntry.getObject(index));
			first = false;
		}
		else
			this.builder.append(this.parameter).append(tupleEntry.getObject(index));
	}

	@Override
	public Comparable getValue() {
          
		return builder.toString();
	}
	
	public void cleanup()
	{
		super.cleanup();
		this.first = true;
	}
	
	public void prepare(FlowProcess flowProcess, OperationCall operationCall)
	{
		super.prepare(flowProcess,operationCall);
		if(this.parameter.equals(""))
			this.parameter = ",";
	}
}
