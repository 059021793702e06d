/*
 * Splits each group into versioned ranges: records arrive in group order, and each time the
 * reference field's value changes a new row starts. Each emitted row holds key|version, the sort
 * key of the record that opened the range and the sort key of the record that ended it, padded
 * with empty strings to three columns. prepare resolves the reference and sort field positions
 * once; operate walks the records, calling emitRow to close a range, and cleanup reports the
 * record counts.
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

public class SlowlyChangeDimension extends BaseBuffer247 {
	private int refIndex = 0;
	private int[] sortFieldIndexes;
	private String lastKey = null;
	/**
	 * Holds the row being built; emitRow sends it and clears it, so an empty list means no range
	 * is open.
	 */
	private ArrayList outputValues = new ArrayList();
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;

	public SlowlyChangeDimension(Fields fields) {
		super(1, fields);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		this.refIndex = getRefIndex();
		this.sortFieldIndexes = getSortFieldIndex();
	}

	public void operate(FlowProcess flowProcess,
			final BufferCall bufferCall) {
		TupleEntry tupleEntry = null;
		Iterator iterator = bufferCall.getArgumentsIterator();
		this.lastKey = null;
		this.outputValues.clear();
		boolean first = true;
		int counter = 0;
		while (iterator.hasNext()) {
			tupleEntry = (TupleEntry) iterator.next();
			// The version of the first range in the group comes from the first record only; later
			// ranges count up from it.
			if (first) {
				// the last field holds the starting version number
				String versionStr = String.valueOf(tupleEntry.getObject(tupleEntry.size() - 1));
				int version;
				try {
					version = Integer.parseInt(versionStr);
				} catch (Exception ex) {
					version = 1;
				}
				// A missing, unparseable or zero version starts the numbering at 1.
				if (version == 0) {
					version = 1;
				}
				counter = version;
				first = false;
			}
			String key = tupleEntry.getString(this.refIndex);
			this.inputCount += 1L;
			if (this.outputValues.isEmpty()) {
				this.lastKey = key;
				this.outputValues.add(key + "|" + counter);
				this.outputValues.add(sortKey(tupleEntry));
			} else if (key == null ? this.lastKey != null : !key.equals(this.lastKey)) {
				counter++;
				this.lastKey = key;
				this.outputValues.add(sortKey(tupleEntry));
				emitRow(bufferCall);
				this.outputValues.add(key + "|" + counter);
				this.outputValues.add(sortKey(tupleEntry));
			}
		}
		// The last range has no closing record, so it is emitted with two values and padded.
		emitRow(bufferCall);
	}

	private void emitRow(BufferCall bufferCall) {
		Tuple out = new Tuple();
		for (int i = 0; i < this.outputValues.size(); i++) {
			out.add((Comparable) this.outputValues.get(i));
		}
		for (int i = this.outputValues.size(); i < 3; i++) {
			out.add("");
		}
		bufferCall.getOutputCollector().add(out);
		this.outputCount += 1L;
		this.outputValues.clear();
	}

	private int getRefIndex() {
		// An empty parameter defaults to the first field.
		int refIndex = this.parameter.trim().equals("") ? 0 : -1;
		String inputFields[] = this.inputField.split(",");
		for (int i = 0; i < inputFields.length; i++) {
			String s = inputFields[i].trim();
			// The reference field is the one named by the parameter; no match is refused, as is
			// an unmatched sort field.
			if (s.equals(this.parameter.trim())) {
				refIndex = i;
				break;
			}
		}
		if (refIndex < 0)
			throw new IllegalArgumentException("Field not found: " + this.parameter);
		return refIndex;
	}

	private int[] getSortFieldIndex() {
		String sortFields[] = this.sortField.split(",");
		String inputFields[] = this.inputField.split(",");
		int[] index = new int[sortFields.length];
		for (int i = 0; i < sortFields.length; i++) {
			String sortField = sortFields[i].trim();
			// An empty sort field name maps to the first field.
			index[i] = sortField.equals("") ? 0 : -1;
			for (int j = 0; j < inputFields.length; j++) {
				String s = inputFields[j].trim();
				if (sortField.equals(s)) {
					index[i] = j;
					break;
				}
			}
			if (index[i] < 0)
				throw new IllegalArgumentException("Field not found: " + sortField);
		}
		return index;
	}

	/**
	 * Joins the sort field values with '-', e.g. A and 7 give A-7; a null value appears as the
	 * text null.
	 */
	private String sortKey(TupleEntry tupleEntry) {
		String key = "";
		for (int i = 0; i < this.sortFieldIndexes.length; i++) {
			String val = tupleEntry.getString(this.sortFieldIndexes[i]);
			if (i == 0) {
				key = "" + val;
			} else {
				key = key + "-" + val;
			}
		}
		return key;
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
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
	}
}
