/*
 * Tracks the largest converted value in a group using compareTo of the converted type, so strings
 * compare as text and "9" ranks above "10".
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Max extends BufferTransformation
{

	
	private boolean first = true;
	private Comparable max;
	
	@Override
	public void start() {
		this.max = null;
		this.first = true;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) 
	{
		Comparable c = null;
		try{c = this.getFromTupleEntry(tupleEntry, index, type);}catch(Exception ee){} 
		if(this.first)
		{
			this.max = c;
			this.first = false;
		}
		else if(c != null)
		{
			// Later nulls are skipped, and a null maximum left by the first tuple yields to any
			// value.
			int compare = this.max == null ? 1 : c.compareTo(this.max);
			if(compare>0)
				this.max = c;
		}
	}

	@Override
	public Comparable getValue() 
	{
		return this.max;
	}

}
