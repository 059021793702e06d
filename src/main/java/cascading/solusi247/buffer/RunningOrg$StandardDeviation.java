package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;

class RunningOrg$StandardDeviation implements RunningAble, Serializable {
	private double sum = 0;
	private long count = 0;
	private int fieldIndex = 0;
	private ArrayList values = new ArrayList();

	public RunningOrg$StandardDeviation(RunningOrg org, int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		count += 1;
		double val = 0;
		// A null or non-numeric value counts as 0 rather than being skipped.
		try {
			val = Double.parseDouble(Tuple.getObject(this.fieldIndex)
					.toString());
		} catch (Exception ex) {
		}
		this.sum += val;
		values.add(new Double(val));
		return stdDev(this.sum);
	}

	@Override
	public void cleanup() {
		values.clear();
	}

	@Override
	public void reset() {
		values.clear();
		count = 0;
		sum = 0;
	}

	/**
	 * Sample standard deviation over all values since the reset, with divisor count - 1. For
	 * example, 2, 4, 6 gives mean 4, squares 8, and sqrt(8 / 2) = 2. A single value gives 0.
	 */
	private Comparable stdDev(double sum) {
		Double mean = new Double(sum / count);
		double squares = 0.0D;
		for (int i = 0; i < values.size(); i++) {
			double res = Double.parseDouble(values.get(i).toString());
			double tmp = (res - mean) * (res - mean);
			squares += tmp;
		}
		if (count > 1) {
			return Math.sqrt(squares / (count - 1L));
		} else {
			return 0.0D;
		}
	}
}
