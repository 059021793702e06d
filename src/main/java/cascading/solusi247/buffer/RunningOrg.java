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

/**
 * Emits one output tuple per input record, holding the running value of each configured runner in
 * parameter order.
 */
public class RunningOrg extends BaseBuffer247 {
	private String label;

	private long inputCount = 0;
	private long outputCount = 0;

	private ArrayList runners = new ArrayList();

	public RunningOrg(Fields leftField) {
		super(1, leftField);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		// The parameter is a comma list of NAME or NAME:FIELD. For example, "SUM:amt,COUNT" with
		// input "id,AMT" gives a Sum over index 1, then a Count. Field names match
		// case-insensitively after trimming, and no match leaves the index at -1.
		String s[] = this.inputField.toUpperCase().split(",");
		String ps[] = this.parameter.trim().split(",");
		for (int i = 0; i < ps.length; i++) {
			String p = ps[i];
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
			// Unrecognised names add no runner, so they add no output column.
			if (subProgram.equalsIgnoreCase("SUM")) {
				RunningOrg$Sum runner = new RunningOrg$Sum(this, fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("AVERAGE")) {
				RunningOrg$Average runner = new RunningOrg$Average(this, fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("COUNT")) {
				RunningOrg$Count runner = new RunningOrg$Count(this);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("MIN")) {
				RunningOrg$Min runner = new RunningOrg$Min(this, fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("MAX")) {
				RunningOrg$Max runner = new RunningOrg$Max(this, fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("STDDEV")) {
				RunningOrg$StandardDeviation runner = new RunningOrg$StandardDeviation(this, fieldIndex);
				runners.add(runner);
			} else if (subProgram.equalsIgnoreCase("Median")) {
				RunningOrg$Median runner = new RunningOrg$Median(this, fieldIndex);
				runners.add(runner);
			}

		}

	}

	public void operate(FlowProcess flowProcess, final BufferCall bufferCall) {
		Iterator iterator;

		// Runners carry state from record to record, so each group starts from a reset.
		for (Iterator it = this.runners.iterator(); it.hasNext();) {
			RunningAble ra = (RunningAble) it.next();
			ra.reset();
		}

		iterator = bufferCall.getArgumentsIterator();
		while (iterator.hasNext()) {
			TupleEntry record = (TupleEntry) iterator.next();
			Tuple tuple = new Tuple();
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
			// The label names the counter group. Any exception here leaves it unset, and a blank
			// label publishes no counters.
			if (Helper.methodExist(this, "getLabel")) {
				this.label = this.getLabel();
			}
		} catch (Exception ex) {
		}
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
}
