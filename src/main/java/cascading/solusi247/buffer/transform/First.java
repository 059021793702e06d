/*
 * Keeps the first converted value of a group, with a failed conversion stored as null, and later
 * onTuple calls leave it alone. onChangeSubGroup captures the value that opens a new subgroup, and
 * afterEmit with a tuple moves it into value for the next emit.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class First extends BufferTransformation
{
	private boolean first = true;
	private Comparable value;
	private Comparable nextValue = null;
	
	@Override
	public void start() {
		this.first = true;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) 
	{
		Comparable c = null;
		try{c = this.getFromTupleEntry(tupleEntry, index, type );}catch(Exception ee){} 
		if(this.first)
		{
			this.value = c;
			this.first = false;
		}
	}
	
	public void afterEmit()
	{
			
	}
	public void afterEmit(TupleEntry lastTuple)
	{
		this.value = this.nextValue;
		this.nextValue = null;
	}
	

	@Override
	public Comparable getValue() {
		return this.value;
	}

        public void onChangeSubGroup(TupleEntry tupleEntry, int index, byte type)
	{
                try{
		  this.nextValue = this.getFromTupleEntry(tupleEntry, index, type);
                  }catch(Exception ee){}
	}

}
