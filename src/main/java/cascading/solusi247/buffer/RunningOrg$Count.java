package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

class RunningOrg$Count implements RunningAble, Serializable {
	private long count = 0;

	public RunningOrg$Count(RunningOrg org) {
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		// Returns 1, 2, 3 and so on per record since the reset; no field is read.
		count += 1;
		return new Long(this.count);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void reset() {
		this.count = 0;
	}
}
