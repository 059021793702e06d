package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

class RunningOrg$Median implements RunningAble, Serializable {
	private ArrayList values = new ArrayList();
	private int fieldIndex = 0;
	private int valueCount = 0;

	public RunningOrg$Median(RunningOrg org, int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	@Override
	public Comparable getValue(TupleEntry Tuple) {
		Comparable out = null;
		valueCount += 1;
		values.add(new Double(Double.parseDouble(Tuple
				.getObject(this.fieldIndex).toString())));
		if (valueCount == 1) {
			out = (Comparable) values.get(0);
		} else {
			// Every value since the reset stays in the list and is re-sorted on each record.
			Collections.sort(this.values);
			// An even count averages the middle pair: sorted 1, 3, 5, 8 gives (3 + 5) / 2 = 4.0.
			// An odd count takes the middle value: 1, 3, 5 gives 3.0.
			if (valueCount % 2 == 0) {
				int index = this.valueCount / 2;
				double a = ((Double) values.get(index - 1)).doubleValue();
				double b = ((Double) values.get(index)).doubleValue();
				out = new Double((a + b) / 2.0D);
			} else {
				int index = this.valueCount / 2;
				out = (Comparable) values.get(index);
			}
		}
		return out;
	}

	@Override
	public void cleanup() {
		values.clear();
	}

	@Override
	public void reset() {
		this.valueCount = 0;
		this.values.clear();
	}
}
