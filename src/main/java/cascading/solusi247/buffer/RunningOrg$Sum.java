package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

class RunningOrg$Sum implements RunningAble, Serializable {
	private int fieldIndex = 0;
	private double sum = 0;

	public RunningOrg$Sum(RunningOrg org, int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		// Running total since the reset; for example, 3, 4, 5 return 3, 7, 12. A null or
		// non-numeric value throws.
		double value = Double.parseDouble(Tuple.getObject(fieldIndex)
				.toString());
		sum += value;
		double out = sum;
		return out;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void reset() {
		this.sum = 0;
	}
}
