/*
 * Passes through the converted value of the latest tuple without aggregating. A failed conversion
 * prints its stack trace and sets the value to null, and subgroup changes are ignored.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class NoTrans extends BufferTransformation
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
		try{c = this.getFromTupleEntry(tupleEntry, index, type);
		}catch(Exception ee){ee.printStackTrace();} 
		this.value = c;
	}

	@Override
	public Comparable getValue() {
		return this.value;
	}
        
        public void onChangeSubGroup(TupleEntry tupleEntry, int index, byte type)
	{
                
	}
	
}
