/*
 * Averages a field's values as doubles over a group and keeps the running mean after each tuple;
 * unparsable text counts as 0 but is still counted, so 2, "x", 4 average to 2.0.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Average extends BufferTransformation
{
	private double sum = 0;
	private long count = 0;
        private Comparable avg;
	@Override
	public void start() {
		this.sum = 0;
		this.count = 0;
         
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) {
		count++;
		double value = 0;
		try
		{
			value = Double.parseDouble(tupleEntry.getObject(index).toString());	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		sum = sum+value;
                avg = sum/count; 
	}

	@Override
	public Comparable getValue() {
		return avg;
	}

}
