/*
 * Emits a running total of one numeric argument field for each group: every incoming tuple yields
 * one output tuple holding the sum so far. prepare picks the field position from parameter and
 * inputField, operate sums and counts, and cleanup reports the counts under the operation's label.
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
import java.util.Vector;

public class Accumulation extends BaseBuffer247 {

	private int valueIndex = 0;
	private Vector values = new Vector();
	/**
	 * Total for the current group only, cleared at the start of every operate call.
	 */
	private double runningSum = 0.0f;
	/**
	 * Both counts span all groups handled since the last cleanup.
	 */
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;

	public Accumulation(Fields fields) {
		super(fields);
	}

	@Override
	public void prepare(FlowProcess process, OperationCall operationCall) {
		valueIndex = getRefIndex();
		getSortFieldIndex();
	}

	@Override
	public void operate(FlowProcess process, BufferCall bufferCall) {
		// Without this reset one group's total would carry into the next; values 2, 3, 5 give
		// outputs 2.0, 5.0, 10.0.
		runningSum = 0.0f;
		Iterator it = bufferCall.getArgumentsIterator();
		values.clear();
		
		while (it.hasNext()) {
			TupleEntry entry = (TupleEntry) it.next();
			// valueIndex is a position in the inputField list, so the argument order must match
			// that list.
			double value = entry.getDouble(valueIndex);
			runningSum += value;
			Tuple t = new Tuple(runningSum);
			bufferCall.getOutputCollector().add(t);
			inputCount++;
			outputCount++;
		}

	}
	
	/**
	 * Finds the position of the field named in parameter within the comma-separated inputField
	 * list, comparing trimmed names. A name that matches none is refused.
	 */
	private int getRefIndex() {
		// A blank parameter falls back to the first field, otherwise -1 marks not found until a
		// match; inputField "a, b, c" with parameter " b" gives 1.
		int refIndex = parameter.trim().equals("") ? 0 : -1;
		String[] inputFields = inputField.split(",");
		String refField = parameter;
		for (int a = 0; a < inputFields.length; a++) {
			inputFields[a] = inputFields[a].trim();
			refField = refField.trim();

			if (inputFields[a].equals(refField)) {
				refIndex = a;
				break;
			}
		}
		if (refIndex < 0)
			throw new IllegalArgumentException("Field not found: " + parameter);
		return refIndex;
	}
	
	//get Sort of field and get index of the field
	private int[] getSortFieldIndex() {
		String[] sortFields = sortField.split(",");
		String[] inputFields = inputField.split(",");
		int[] sortFieldIndex = new int[sortFields.length];
		for (int a = 0; a < sortFields.length; a++) {
			sortFields[a] = sortFields[a].trim();
			for (int b = 0; b < inputFields.length; b++) {
				inputFields[b] = inputFields[b].trim();

				if (sortFields[a].equals(inputFields[b])) {
					sortFieldIndex[a] = b;
					break;
				}
			}
		}
		return sortFieldIndex;
	}

	@Override
	public void cleanup(FlowProcess process, OperationCall call) {
		try {
			if (Helper.methodExist(this, "getLabel")) {
				this.label = getLabel();
			}
		} catch (Exception e) {
		}

		if (label != null && !label.trim().equals("")) {
			process.increment(label, "OutputRecord", outputCount);
			process.increment(label, "InputRecord", inputCount);
		}
		// Reset so a reused instance reports from zero.
		inputCount = 0;
		outputCount = 0;
	}
}
