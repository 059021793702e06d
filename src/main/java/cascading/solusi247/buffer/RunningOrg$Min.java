package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

class RunningOrg$Min implements RunningAble, Serializable {
	private Comparable minValue = null;
	private int fieldIndex = 0;
	private boolean first = true;

	public RunningOrg$Min(RunningOrg org, int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		Comparable out = null;
		Comparable value = (Comparable) Tuple.getObject(fieldIndex);
		// The first value is returned as stored, and later outputs are Doubles. On a tie, the new
		// value is stored.
		if (first) {
			out = value;
			minValue = value;
			first = false;
		} else {
			// A null or non-numeric value returns null and keeps the current minimum.
			try {
				double a = Double.parseDouble(minValue.toString());
				double b = Double.parseDouble(value.toString());
				if (a < b) {
					out = a;
				} else {
					out = b;
					minValue = b;
				}
			} catch (Exception ex) {

			}
		}
		return out;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void reset() {
		this.minValue = null;
		this.first = true;
	}
}
