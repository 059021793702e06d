package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

class RunningOrg$Average implements RunningAble, Serializable {
	private int fieldIndex = 0;
	private double sum = 0;
	private long count = 0;

	public RunningOrg$Average(RunningOrg org, int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		// Mean of the values since the last reset; for example, 2, 4, 9 return 2.0, 3.0, 5.0.
		count += 1;
		double value = Double.parseDouble(Tuple.getObject(fieldIndex)
				.toString());
		sum += value;
		double out = sum / count;
		return out;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void reset() {
		this.sum = 0;
		this.count = 0;
	}
}
