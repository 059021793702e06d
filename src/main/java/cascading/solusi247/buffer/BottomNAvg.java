/*
 * Ranks groups by the average of one numeric field and keeps the groups with the lowest averages,
 * up to a configured limit, for output at flush. prepare must run first: it reads the field
 * position, limit and sort flag from the parameter string. Each operate call averages one group
 * and joins its group values into a "|" key. It then updates averagesByKey together with the
 * tracked highest kept average. flush turns each kept key back into group values, appends the
 * converted average, emits one tuple per group and reports input and output totals under the
 * label.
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

/**
 * Keeps the groups with the lowest average of one field, at most limit of them, and emits them in
 * flush. worstKey names the kept group with the highest average, which is evicted next; an empty
 * worstKey means nothing is kept yet.
 */
public class BottomNAvg extends BaseBuffer247 {

	/**
	 * limit starts at 10 and valueIndex at 0, the first input field, until prepare reads the
	 * parameter string.
	 */
	private int valueIndex = 0, limit = 10;
	private String worstKey = "";
	private double worstAverage = 0;
	private int groupFieldCount = 0;
	/**
	 * 1 when the third parameter is YES in any case or exactly Y; flush then emits groups in
	 * descending average order.
	 */
	private int sortEnabled = 0;

	private double averages[];
	private String keys[];
	private long inputCount = 0, outputCount = 0;
	private String label;

	private TupleEntryCollector collector;
	private boolean firstCall = true;

	/**
	 * Maps each kept key to its Double average. It holds at most max(limit, 1) entries: the first
	 * group is always stored, later ones are added only while size is below limit, and after that
	 * a group can only replace the worst.
	 */
	private HashMap averagesByKey = new HashMap();

	public BottomNAvg(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		// Also sets limit and sortEnabled, so it must run before any operate call.
		valueIndex = getavgFieldIndex();
		// splitKey cuts or pads every key to this many values.
		groupFieldCount = groupField.split(",").length;
		BufferCall bufferCall = (BufferCall) operationCall;
		collector = bufferCall.getOutputCollector();

	}

	@Override
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

		if (firstCall) {
			firstCall = false;
			// This collector replaces the one taken in prepare and is the one flush falls back to.
			collector = bufferCall.getOutputCollector();
		}

		TupleEntry tupleEntry = bufferCall.getGroup();
		double totalValue = 0f;
		long totalcount = 0;
		for (Iterator i = bufferCall.getArgumentsIterator(); i.hasNext();) {
			TupleEntry entry = (TupleEntry) i.next();
			double mval = entry.getDouble(valueIndex);
			totalValue += mval;
			totalcount++;
		}

		inputCount += totalcount;
		String key = "";

		for (int s = 0, len = tupleEntry.size(); s < len; s++) {
			String value = tupleEntry.getString(s);
			if (s == 0)
				key += value;
			else
				key += ("|" + value);
		}
		// For example, values 2, 3 and 7 give 12 / 3 = 4.0.
		double averageValue = totalValue / totalcount;
		// worstAverage is kept equal to the highest average in the map, which is the entry evicted
		// first.
		if (averagesByKey.isEmpty()) {
			worstKey = key;
			worstAverage = averageValue;
			averagesByKey.put(key, averageValue);
			return;
		} else if (averagesByKey.size() < limit) {
			if (averageValue > worstAverage) {
				worstKey = key;
				worstAverage = averageValue;
			}
			averagesByKey.put(key, averageValue);
			return;
		} else {
			// The comparison is strict, so a tie keeps the earlier group. With limit 3 and kept
			// averages 1, 4 and 6, a new 5 evicts 6 and 5 becomes the worst.
			if (averageValue < worstAverage) {
				replaceWorst(key, averageValue);
			}
		}
	}

	/**
	 * Swaps out the worst entry and then rescans every kept entry for the new highest average,
	 * because the incoming group need not be it. On ties, the first key in map order wins.
	 */
	private void replaceWorst(String key, double averageValue) {
		averagesByKey.remove(worstKey);
		averagesByKey.put(key, averageValue);
		worstKey = null;
		Object obj[] = averagesByKey.keySet().toArray();
		for (int i = 0, l = obj.length; i < l; i++) {
			String theKey = (String) obj[i];
			Double value = (Double) averagesByKey.get(theKey);
			if (worstKey == null) {
				worstKey = theKey;
				worstAverage = value;
			} else {
				if (value > worstAverage) {
					worstKey = theKey;
					worstAverage = value;
				}
			}
		}

	}

	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		// Copies the map into parallel arrays, either in map order or, when sorting, by insertion
		// into a descending list.
		keys = new String[this.averagesByKey.size()];
		averages = new double[this.averagesByKey.size()];
		int count = 0;
		for (Iterator iter = this.averagesByKey.keySet().iterator(); iter
				.hasNext();) {
			count++;
			String key = (String) iter.next();
			double averageValue = (Double) this.averagesByKey.get(key);

			if (sortEnabled == 1) {
				if (count == 1) {
					keys[count - 1] = key;
					averages[count - 1] = averageValue;
				} else {
					// Walks down from the end, shifting each entry smaller than the new value one
					// slot right. Inserting 9 into [7, 5] ends at idx 0 and gives [9, 7, 5], while
					// inserting 3 stops at idx 1 and fills slot 2.
					int idx = count - 1;
					int loop = 0;
					while (loop == 0) {
						idx--;
						if (averages[idx] < averageValue) {
							averages[idx + 1] = averages[idx];
							keys[idx + 1] = keys[idx];
						} else {
							loop = 1;
						}
						if (idx == 0)
							loop = 1;
					}
					;

					// The loop can stop at idx 0 without placing the value, so this test puts it
					// before or after slot idx. Equal values go after, which keeps the earlier
					// ones first.
					if (averages[idx] < averageValue) {
						averages[idx + 1] = averages[idx];
						keys[idx + 1] = keys[idx];
						averages[idx] = averageValue;
						keys[idx] = key;
					} else {
						averages[idx + 1] = averageValue;
						keys[idx + 1] = key;
					}

				}

			} else {
				// without sorting
				keys[count - 1] = key;
				averages[count - 1] = averageValue;
			}
		}

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Double averageValue = averages[i];
			Tuple tuple = new Tuple();
			String keyElements[] = splitKey(key);
			for (int j = 0; j < keyElements.length; j++)
				tuple.add(keyElements[j]);

			Comparable value = null;
			// type code of the last output field decides the value's type
			byte outputtype = this.outputFieldType[this.outputFieldType.length - 1];
			switch (outputtype) {
			// Codes 1 to 4 and 8 narrow the Double through its xxxValue methods, which drop the
			// fraction toward zero, so 4.75 gives 4. Code 0 and unlisted codes emit the decimal
			// text 4.75.
			case 0:
				value = averageValue + "";
				break;
			case 1:
				value = averageValue.byteValue();
				break;
			case 2:
				value = averageValue.shortValue();
				break;
			case 3:
				value = averageValue.intValue();
				break;
			case 4:
				value = averageValue.longValue();
				break;
			case 6:
				value = averageValue.doubleValue();
				break;
			case 8:
				value = averageValue.longValue();
				break;
			default:
				value = averageValue + "";
				break;
			}

			tuple.add(value);

			// Falls back to the collector saved earlier when the flush call has none.
			if (((BufferCall) operationCall).getOutputCollector() != null)
				((BufferCall) operationCall).getOutputCollector().add(tuple);
			else
				collector.add(tuple);

			outputCount++;
		}
		try {
			// Lookup errors are ignored, which leaves label as it was; the counters are raised
			// only for a non-blank label.
			if (Helper.methodExist(this, "getLabel") == true) {
				label = this.getLabel();
			}
		} catch (Exception e) {
		}
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}
		// Reset so these records are not counted again by a later flush.
		inputCount = 0;
		outputCount = 0;
	}

	/**
	 * Matches params[0] against the trimmed input field names and returns 0 when none matches. An
	 * unparsable params[1] leaves limit unchanged, and params[2] is compared untrimmed.
	 */
	private int getavgFieldIndex() {
		int avgFieldIndex = 0;
		String fields[] = inputField.split(",");
		String params[] = parameter.split(",");
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].trim();
			if (fieldName.equals(params[0].trim())) {
				avgFieldIndex = i;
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

		return avgFieldIndex;
	}

	private String[] splitKey(String key) {
		String tmp[] = new String[groupFieldCount];
		int tmpCounter = 0;

		// The split limit keeps extra separators in the last value: with three group fields,
		// a|b|c|d gives a, b, c|d, and a|b gives a, b, "".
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
