/*
 * Reports a group's first converted value, overwritten at each subgroup change. afterEmit with no
 * argument rearms first so the next onTuple captures again, and afterEmit with a tuple sets value
 * to an empty string in the meantime.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class FirstNextChange extends BufferTransformation
{
	
	private boolean first = true;
	private Comparable value;
	

	
	@Override
	public void start() {
		this.value = null;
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

	public void onChangeSubGroup(TupleEntry tupleEntry, int index, byte type)
	{
		try
		{
		  this.value = this.getFromTupleEntry(tupleEntry, index, type);
		}catch(Exception ee){}
	}
	
	public void afterEmit()
	{
		this.first = true;
	}


	@Override
	public Comparable getValue() 
	{
		return this.value;
	}
	
	public void afterEmit(TupleEntry lastTuple)
	{
		this.value = "";
	}
}
