/*
 * Base for per-group aggregations. prepare runs once, start opens a group, onTuple runs for each
 * tuple with a column index and a type code, and getValue reads the result. onChangeSubGroup,
 * afterEmit and cleanup are hooks that do nothing here. getFromTupleEntry and create box a field
 * or value into the type chosen by the code.
 */
package cascading.solusi247.buffer.transform;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public abstract class BufferTransformation implements Serializable
{
	private int [] inputIndexes;
	private int [] outputIndexes;
	int offset;
	public String parameter = "";
	
	public BufferTransformation()
	{
		
	}
	// Returns the first output index minus offset; outputIndexes must be set before the call.
	public int getOutputIndex()
	{
		return outputIndexes[0] - this.offset;
	}

	
	public int[] getInputIndexes() {
		return inputIndexes;
	}
	public void setInputIndexes(int []inputIndexes) {
		this.inputIndexes = inputIndexes;
	}
	public int[] getOutputIndexes() {
		return outputIndexes;
	}

	public void setOutputIndexes(int []outputIndexes) {
		this.outputIndexes = outputIndexes;
	}
	
	public abstract void start();
	public abstract void onTuple(TupleEntry tupleEntry,int index,byte type);
	public abstract Comparable getValue();
	public void onChangeSubGroup(TupleEntry tupleEntry,int index,byte type)
	{
	}
	public void cleanup()
	{
		
	}	

	public void prepare(FlowProcess flowProcess, OperationCall operationCall)
	{
		// Concat calls this before its own default, so the default is tested against the decoded
		// parameter.
		this.parameter = Constanta.decodeSymbool(this.parameter);
	}
	
	public void afterEmit()
	{
		
	}
	public void afterEmit(TupleEntry tupleEntry)
	{
		
	}
	@SuppressWarnings({ "unused", "deprecation" })
	public Comparable getFromTupleEntry(TupleEntry tupleEntry,int i,byte type)
	{
		// Codes: 0 string, 1 byte, 2 short, 3 int, 4, 7 and 8 long, 5 float, 6 double, and any
		// other string. Numbers are parsed from toString, so a null field or bad text throws,
		// except under 6, where failure falls back to the string. Codes 1 and 2 parse an int and
		// narrow it, so 300 as a byte is 44.
		switch(type)
		{
			case 0: 
				return tupleEntry.getString(i);
			case 6: 
				try
				{
					Double d = Double.parseDouble(tupleEntry.getObject(i).toString());
					return new Double(d);
				}
				catch(Exception ex)
				{
					break;
				}
				
			case 3:
				Integer  ii = Integer.parseInt(tupleEntry.getObject(i).toString());
				return new Integer(ii);
			case 4:
			case 8:
			           Long l = Long.parseLong(tupleEntry.getObject(i).toString());
				return new Long(l);
			case 7: 
			           Long x = Long.parseLong(tupleEntry.getObject(i).toString());
				   return x;
			case 1:
				int h = Integer.parseInt(tupleEntry.getObject(i).toString()); 
				Byte b = new Byte((Byte)(byte)h);
				return b;
			case 5:
			        Float f = Float.parseFloat(tupleEntry.getObject(i).toString()); 
				return new Float(f);
			case 2:
			        Short s = (short)Integer.parseInt(tupleEntry.getObject(i).toString()); 
				return new Short(s);
		}
		return tupleEntry.getString(i);
	}
	
	// Applies the same code table as getFromTupleEntry to the string form of c.
	public Comparable create(Comparable c, byte type){
            switch(type)
            {
                case 0: 
                    return new String(c.toString());
		case 6: 
				try
				{
					Double d = Double.parseDouble(c.toString());
					return new Double(d);
				}
				catch(Exception ex)
				{
					break;
				}
				
			case 3:
				Integer  ii = Integer.parseInt(c.toString());
				return new Integer(ii);
			case 4:
			case 8:
			           Long l = Long.parseLong(c.toString());
				return new Long(l);
			case 7: 
			           Long x = Long.parseLong(c.toString());
				   return x;
			case 1:
				int h = Integer.parseInt(c.toString()); 
				Byte b = new Byte((Byte)(byte)h);
				return b;
			case 5:
			        Float f = Float.parseFloat(c.toString()); 
				return new Float(f);
			case 2:
			        Short s = (short)Integer.parseInt(c.toString()); 
				return new Short(s);
		}
                return c.toString();
	}
}
