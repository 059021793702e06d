/*
 * Computes running statistics over the records of each group and emits, for every input record,
 * one tuple holding the current value of each configured statistic. prepare turns the
 * comma-separated parameter into an ordered list of inner runner objects, each bound to a column
 * index of the input. operate resets all runners at the start of a group, then feeds every record
 * to each runner in list order, so the output columns follow the parameter order. cleanup reports
 * input and output record counts under the label's counter group and releases runner state.
 * Runners share nothing with one another; each keeps its own totals between records of the same
 * group.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.io.Serializable;
import java.util.Collections;

public class RunningOrg extends BaseBuffer247 {
	private String label;

	private long inputCount = 0;
	private long outputCount = 0;

	/**
	 * Holds the runners in the order their names appear in the parameter; that order fixes the
	 * column order of every output tuple.
	 */
	private ArrayList runners = new ArrayList();

	public RunningOrg(Fields leftField) {
		super(1, leftField);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		// Input field names are upper-cased so that the field part of each parameter item, also
		// upper-cased, matches regardless of case.
		String s[] = this.inputField.toUpperCase().split(",");
		String ps[] = this.parameter.trim().split(",");
		for (int i = 0; i < ps.length; i++) {
			String p = ps[i];
			// Each item has the form NAME or NAME:FIELD, for example SUM:amount; the field index
			// stays -1 when no field is given or none matches.
			String p2[] = p.split(":");

			String subProgram = p2[0];
			int fieldIndex = -1;
			if (p2.length > 1) {
				String field = p2[1].trim().toUpperCase();
				for (int j = 0; j < s.length; j++) {
					if (field.equals(s[j].trim())) {
						fieldIndex = j;

						break;
					}
				}
			}
			// Names are compared ignoring case; an item whose name matches none of these branches
			// adds no runner and so no output column. COUNT ignores the field part.
			if (subProgram.equalsIgnoreCase("SUM")) {
				Sum runner = new Sum(fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("AVERAGE")) {
				Average runner = new Average(fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("COUNT")) {
				Count runner = new Count();
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("MIN")) {
				Min runner = new Min(fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("MAX")) {
				Max runner = new Max(fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("STDDEV")) {
				StandardDeviation runner = new StandardDeviation(fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("Median")) {
				Median runner = new Median(fieldIndex);
				runners.add(runner);
			}

		}

	}

	public void operate(FlowProcess flowProcess, final BufferCall bufferCall) {
		Iterator iterator;

		// Resetting first makes every statistic restart at each group, since operate runs once per
		// group and runners keep their totals in fields.
		for (Iterator it = this.runners.iterator(); it.hasNext();) {
			RunningAble ra = (RunningAble) it.next();
			ra.reset();
		}

		iterator = bufferCall.getArgumentsIterator();
		while (iterator.hasNext()) {
			TupleEntry record = (TupleEntry) iterator.next();
			Tuple tuple = new Tuple();
			// Each runner sees the same record and updates its own total before returning, so a
			// record yields one output tuple with one value per runner.
			for (int i = 0; i < this.runners.size(); i++) {
				RunningAble ra = (RunningAble) this.runners.get(i);
				Comparable out = ra.getValue(record);
				tuple.add(out);
			}
			bufferCall.getOutputCollector().add(tuple);
			this.inputCount += 1L;
			this.outputCount += 1L;
		}
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			// getLabel is called only when Helper reports the method; any exception while reading
			// it is swallowed and leaves the label as it was.
			if (Helper.methodExist(this, "getLabel")) {
				this.label = this.getLabel();
			}
		} catch (Exception ex) {
		}
		// Counters are reported only for a non-blank label, then zeroed in either case so a later
		// cleanup starts from zero.
		if ((this.label != null) && (!this.label.trim().equals(""))) {
			flowProcess.increment(this.label, "OutputRecord", this.outputCount);
			flowProcess.increment(this.label, "InputRecord", this.inputCount);
		}
		this.inputCount = 0L;
		this.outputCount = 0L;

		for (Iterator it = this.runners.iterator(); it.hasNext();) {
			Object reset = it.next();
			RunningAble ra = (RunningAble) reset;
			ra.cleanup();
		}
	}

	/**
	 * Running mean of one numeric field: each record's value is parsed from its string form and
	 * added, and the mean so far is returned, e.g. 2, 4, 9 give 2.0, 3.0, 5.0.
	 */
	class Average implements RunningAble, Serializable {
		private int fieldIndex = 0;
		private double sum = 0;
		private long count = 0;

		public Average(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			count += 1;
			double value = Double.parseDouble(entry.getObject(fieldIndex)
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

	/**
	 * Returns the 1-based position of the record within the current group.
	 */
	class Count implements RunningAble, Serializable {
		private long count = 0;

		public Count() {
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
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

	/**
	 * Running maximum: the first record's value is returned as stored, later ones are compared as
	 * doubles.
	 */
	class Max implements RunningAble, Serializable {
		private Comparable maxValue = null;
		private int fieldIndex = 0;
		private boolean first = true;

		public Max(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			Comparable out = null;
			Comparable value = (Comparable) entry.getObject(fieldIndex);

			// From the second record on, both values are parsed as doubles and the larger is
			// returned, e.g. 3 then 8 then 5 yield 3, 8.0, 8.0; a value that does not parse makes
			// this call return null and leaves the maximum unchanged.
			if (first) {
				out = value;
				maxValue = value;
				first = false;
			} else {
				try {
					double a = Double.parseDouble(maxValue.toString());
					double b = Double.parseDouble(value.toString());
					if (a > b) {
						out = a;
					} else {
						out = b;
						maxValue = b;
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
			this.maxValue = null;
			this.first = true;
		}
	}

	/**
	 * Running median: every value so far is kept, the list is re-sorted on each record, and the
	 * middle value is returned; with an even count the two middle values are averaged, e.g. 7, 1,
	 * 5, 3 sort to 1, 3, 5, 7 and give (3 + 5) / 2 = 4.0.
	 */
	class Median implements RunningAble, Serializable {
		private ArrayList values = new ArrayList();
		private int fieldIndex = 0;
		private int valueCount = 0;

		public Median(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			Comparable out = null;
			valueCount += 1;
			values.add(new Double(Double.parseDouble(entry
					.getObject(this.fieldIndex).toString())));
			if (valueCount == 1) {
				out = (Comparable) values.get(0);
			} else {
				Collections.sort(this.values);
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

	/**
	 * Mirror of Max: the first value is returned as stored, later ones are compared as doubles and
	 * the smaller is kept, e.g. 5 then 2 then 9 yield 5, 2.0, 2.0.
	 */
	class Min implements RunningAble, Serializable {
		private Comparable minValue = null;
		private int fieldIndex = 0;
		private boolean first = true;

		public Min(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			Comparable out = null;
			Comparable value = (Comparable) entry.getObject(fieldIndex);
			if (first) {
				out = value;
				minValue = value;
				first = false;
			} else {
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

	/**
	 * Running sample standard deviation: every parsed value is kept and, on each record, squared
	 * deviations from the current mean are summed and divided by count minus one. A value that
	 * does not parse counts as 0.
	 */
	class StandardDeviation implements RunningAble, Serializable {
		private double sum = 0;
		private long count = 0;
		private int fieldIndex = 0;
		private ArrayList values = new ArrayList();

		public StandardDeviation(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			count += 1;
			double val = 0;
			try {
				val = Double.parseDouble(entry.getObject(this.fieldIndex)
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

		private Comparable stdDev(double sum) {
			Double mean = new Double(sum / count);
			double squares = 0.0D;
			for (int i = 0; i < values.size(); i++) {
				double res = Double.parseDouble(values.get(i).toString());
				double tmp = (res - mean) * (res - mean);
				squares += tmp;
			}
			// One value has no spread under the count-minus-one divisor, so 0.0 is returned; for 2
			// and 4 the mean is 3, the squares sum to 2, and the result is sqrt(2 / 1), about
			// 1.414.
			if (count > 1) {
				return Math.sqrt(squares / (count - 1L));
			} else {
				return 0.0D;
			}
		}
	}

	/**
	 * Running total of one field parsed as a double, e.g. 1.5 and 2 give 1.5 then 3.5.
	 */
	class Sum implements RunningAble, Serializable {
		private int fieldIndex = 0;
		private double sum = 0;

		public Sum(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			double value = Double.parseDouble(entry.getObject(fieldIndex)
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
}
