/*
 * Counts a group's tuples as a Long, ignoring field values; start resets the count to 0.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Count extends BufferTransformation
{
	private Comparable count;
	
	@Override
	public void start() {
		this.count = 0l;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) {
		this.count = (Long)this.count+1l;
	}

	@Override
	public Comparable getValue() {
		return this.count;
	}

}
