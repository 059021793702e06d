/*
 * Emits running totals of several numeric argument fields for each group: every incoming tuple
 * yields one output tuple holding the current sum of each field named in parameter, in that order.
 * prepare resolves the field positions and sizes the sum array, operate resets and accumulates per
 * group, and cleanup reports tuple counts under the operation's label.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Iterator;

public class Accumulations extends BaseBuffer247 {

	private int[] refIndexes;
	private double[] runningSums;
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;

	public Accumulations(Fields fields) {
		super(1, fields);
	}

	@Override
	public void prepare(FlowProcess process, OperationCall operationCall) {
		refIndexes = getRefIndexes();
		// One running sum per named field, indexed like refIndexes.
		runningSums = new double[refIndexes.length];
	}

	@Override
	public void operate(FlowProcess process, BufferCall bufferCall) {
		// Cleared per group so totals restart; for fields x, y with rows (1, 10) and (2, 20) the
		// outputs are (1.0, 10.0) then (3.0, 30.0).
		for (int a = 0; a < runningSums.length; a++) {
			runningSums[a] = 0.0f;
		}

		Iterator it = bufferCall.getArgumentsIterator();
		while (it.hasNext()) {
			TupleEntry entry = (TupleEntry) it.next();
			Tuple t = new Tuple();
			for (int a = 0; a < refIndexes.length; a++) {
				double value = entry.getDouble(refIndexes[a]);
				runningSums[a] += value;
				t.add(runningSums[a]);
			}
			bufferCall.getOutputCollector().add(t);
			inputCount++;
			outputCount++;
		}
	}

	/**
	 * Maps each comma-separated name in parameter to its position in inputField, comparing trimmed
	 * names. A name with no match is refused.
	 */
	private int[] getRefIndexes() {
		String[] refFields = parameter.trim().split(",");
		int[] refIndexes = new int[refFields.length];
		String[] inputFields = inputField.split(",");
		for (int a = 0; a < refFields.length; a++) {
			refFields[a] = refFields[a].trim();
			// A blank name maps to the first field, so an empty parameter sums position 0 only.
			refIndexes[a] = refFields[a].equals("") ? 0 : -1;
			for (int b = 0; b < inputFields.length; b++) {
				inputFields[b] = inputFields[b].trim();

				if (refFields[a].equals(inputFields[b])) {
					refIndexes[a] = b;
					break;
				}
			}
			if (refIndexes[a] < 0)
				throw new IllegalArgumentException("Field not found: " + refFields[a]);
		}
		return refIndexes;
	}

	@Override
	public void cleanup(FlowProcess process, OperationCall call) {
		try {
			if (Helper.methodExist(this, "getLabel")) {
				this.label = getLabel();
			}
		} catch (Exception e) {
		}

		if (this.label != null && !this.label.trim().equals("")) {
			process.increment(this.label, "OutputRecord", outputCount);
			process.increment(this.label, "InputRecord", inputCount);
		}
		// Reset so a reused instance reports from zero.
		inputCount = 0;
		outputCount = 0;
	}
}
