/*
 * Tracks the smallest converted value in a group using compareTo of the converted type, so strings
 * compare as text and "10" ranks below "9".
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Min extends BufferTransformation
{
	
	private boolean first = true;
	private Comparable min;
	
	@Override
	public void start() {
		this.min = null;
		this.first = true;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type)
	{
		Comparable c = null;
		try{c = this.getFromTupleEntry(tupleEntry, index, type);}catch(Exception ee){} 
		if(this.first)
		{
			this.min = c;
			this.first = false;
		}
		else if(c != null)
		{
			// Later nulls are skipped, and a null minimum left by the first tuple yields to any
			// value.
			int compare = this.min == null ? -1 : c.compareTo(this.min);
			if(compare < 0)
				this.min = c;
		}
	}

	@Override
	public Comparable getValue() 
	{
		return this.min;
	}

}
