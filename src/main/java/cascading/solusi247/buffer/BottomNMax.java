/*
 * Finds the largest non-null value of one field in each group and keeps the groups whose largest
 * values are lowest, up to a configured limit, emitting them at flush. prepare resolves the field
 * position, limit and sort flag. operate computes each group's maximum with compareTo, joins the
 * group values into a "|" key, and updates valuesByKey and the tracked highest kept maximum. flush
 * copies or sorts the kept entries, rebuilds the group values from each key, appends the maximum
 * object unchanged and updates the labelled counters.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;
import cascading.tuple.TupleEntryCollector;

import java.util.HashMap;
import java.util.Iterator;

public class BottomNMax extends BaseBuffer247 {

	private int valueIndex = 0, limit = 10;
	private String worstKey = "";
	/**
	 * The highest group maximum currently kept; it is null until the first group is ranked.
	 */
	private Comparable worstValue = null;
	private int groupFieldCount = 0;
	private int sortEnabled = 0;

	private Comparable values[];
	private String keys[];
	private TupleEntryCollector collector;
	private boolean firstCall = true;

	private long inputCount = 0, outputCount = 0;
	private String label;

	/**
	 * Maps each key to its group's maximum; it holds at most max(limit, 1) entries.
	 */
	private HashMap valuesByKey = new HashMap();

	public BottomNMax(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {

		valueIndex = getmaxFieldIndex();
		groupFieldCount = groupField.split(",").length;
		BufferCall bufferCall = (BufferCall) operationCall;
		collector = bufferCall.getOutputCollector();
	}

	@Override
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

		if (firstCall) {
			firstCall = false;
			collector = bufferCall.getOutputCollector();
		}

		TupleEntry groupTupleEntry = bufferCall.getGroup();
		Comparable groupValue = null;

		long countValue = 0;
		for (Iterator i = bufferCall.getArgumentsIterator(); i.hasNext();) {
			TupleEntry entry = (TupleEntry) i.next();
			// Values are ranked through their own compareTo, so every value in this field must be
			// comparable with the others.
			Comparable maxCandidate = (Comparable) entry.getObject(valueIndex);

			if (maxCandidate == null) {
				// A null value is counted but never becomes the maximum.
			} else if (groupValue == null)
				groupValue = maxCandidate;
			else {
				// Only a strictly greater value replaces the current one: 3, 9, null, 9 gives 9,
				// with countValue 4.
				if (groupValue.compareTo(maxCandidate) < 0) {
					groupValue = maxCandidate;
				}
			}
			countValue++;
		}

		String key = "";

		for (int s = 0, len = groupTupleEntry.size(); s < len; s++) {
			String value = groupTupleEntry.getString(s);
			if (s == 0)
				key += value;
			else
				key += ("|" + value);
		}

		// This happens before the null check, so records of unranked groups still count toward
		// InputRecord.
		inputCount += countValue;
		// A group with no non-null value is not ranked.
		if (groupValue == null)
			return;
		if (valuesByKey.isEmpty()) {
			worstKey = key;
			worstValue = groupValue;
			valuesByKey.put(key, groupValue);
			return;
		} else if (valuesByKey.size() < limit) {
			// While the map fills, worstValue tracks the largest kept maximum.
			if (groupValue.compareTo(worstValue) > 0) {
				worstKey = key;
				worstValue = groupValue;
			}
			valuesByKey.put(key, groupValue);
			return;
		} else {
			// Only a strictly smaller maximum evicts: with limit 3 and kept maxima 2, 5 and 8, a
			// group with 6 replaces 8, and 6 becomes the worst.
			if (groupValue.compareTo(worstValue) < 0) {
				replaceWorst(key, groupValue);
			}
		}

	}

	/**
	 * Rescans every kept entry after the swap to find the new largest maximum; the first maximum
	 * in map order wins ties.
	 */
	private void replaceWorst(String key, Comparable maxValue) {
		valuesByKey.remove(worstKey);
		valuesByKey.put(key, maxValue);
		worstKey = null;
		Object obj[] = valuesByKey.keySet().toArray();
		for (int i = 0, l = obj.length; i < l; i++) {
			String theKey = (String) obj[i];
			Comparable value = (Comparable) valuesByKey.get(theKey);
			if (worstKey == null) {
				worstKey = theKey;
				worstValue = value;
			} else {
				if (value.compareTo(worstValue) > 0) {
					worstKey = theKey;
					worstValue = value;
				}
			}
		}
	}

	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {

		keys = new String[this.valuesByKey.size()];
		values = new Comparable[this.valuesByKey.size()];

		int count = 0;
		for (Iterator iter = this.valuesByKey.keySet().iterator(); iter
				.hasNext();) {
			count++;
			String key = (String) iter.next();
			Comparable groupValue = (Comparable) this.valuesByKey.get(key);

			if (sortEnabled == 1) {
				if (count == 1) {
					keys[count - 1] = key;
					values[count - 1] = groupValue;
				} else {

					// Find location to insert value
					int idx = count - 1;
					// For strings kept as [d, b], inserting c shifts b, stops at d and yields [d,
					// c, b].
					int loop = 0;
					while (loop == 0) {
						idx--;
						if (values[idx].compareTo(groupValue) < 0) {
							values[idx + 1] = values[idx];
							keys[idx + 1] = keys[idx];
						} else {
							loop = 1;
						}
						if (idx == 0)
							loop = 1;
					}
					;

					// The loop can end at idx 0 undecided, so this places the value at idx or just
					// after it.
					if (values[idx].compareTo(groupValue) < 0) {
						values[idx + 1] = values[idx];
						keys[idx + 1] = keys[idx];
						values[idx] = groupValue;
						keys[idx] = key;
					} else {
						values[idx + 1] = groupValue;
						keys[idx + 1] = key;
					}

				}
			} else {
				keys[count - 1] = key;
				values[count - 1] = groupValue;
			}

		}

		long output = 0;

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Comparable maxvalue = values[i];
			Tuple tuple = new Tuple();
			String keyElements[] = splitKey(key);
			for (int j = 0; j < keyElements.length; j++) {
				tuple.add(keyElements[j]);
			}

			// The maximum is appended as the original object, with no type conversion.
			tuple.add(maxvalue);

			// Uses the saved collector when the flush call has none.
			if (((BufferCall) operationCall).getOutputCollector() != null)
				((BufferCall) operationCall).getOutputCollector().add(tuple);
			else
				this.collector.add(tuple);

			output++;
		}

		outputCount += output;
		try {
			if (Helper.methodExist(this, "getLabel") == true) {
				label = this.getLabel();
			}
		} catch (Exception e) {
		}
		// Both totals are zeroed below whether or not they were reported.
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}
		inputCount = 0;
		outputCount = 0;
	}

	/**
	 * Returns the position of params[0] among the trimmed input field names, or 0 when none
	 * matches. A trimmed params[1] sets limit, and unparsable values are ignored. An untrimmed
	 * params[2] of YES or Y turns sorting on.
	 */
	private int getmaxFieldIndex() {
		int maxFieldIndex = 0;
		String fields[] = inputField.split(",");
		String params[] = parameter.split(",");
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].trim();
			if (fieldName.equals(params[0].trim())) {
				maxFieldIndex = i;
				break;
			}
		}

		if (params.length > 1) {
			try {
				limit = Integer.parseInt(params[1].trim());
			} catch (Exception e) {
			}
		}

		if (params.length > 2) {
			if (params[2].equalsIgnoreCase("YES") || params[2].equals("Y")) {
				sortEnabled = 1;
			} else {
				sortEnabled = 0;
			}

		}

		return maxFieldIndex;
	}

	/**
	 * Splits into at most groupFieldCount values; a key with fewer is padded with "".
	 */
	private String[] splitKey(String key) {
		String tmp[] = new String[groupFieldCount];
		int tmpCounter = 0;

		String keyValues[] = key.split("\\|", groupFieldCount);
		for (int i = 0; i < keyValues.length; i++) {
			tmp[tmpCounter] = keyValues[i];
			tmpCounter++;
		}

		if (keyValues.length < groupFieldCount) {
			for (int j = keyValues.length; j < groupFieldCount; j++) {
				tmp[tmpCounter] = "";
				tmpCounter++;
			}
		}
		return tmp;

	}
}
