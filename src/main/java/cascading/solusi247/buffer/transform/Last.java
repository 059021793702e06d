/*
 * Keeps the converted value of the latest tuple; a failed conversion sets it to null and drops any
 * earlier value.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Last extends BufferTransformation
{
	private Comparable value;
	
	@Override
	public void start() {
		this.value = null;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) 
	{
		Comparable c = null;
		try{c = this.getFromTupleEntry(tupleEntry, index, type );}catch(Exception ee){} 
		this.value = c;
	}

	@Override
	public Comparable getValue() {
		return this.value;
	}

}
