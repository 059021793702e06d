/*
 * prepare fixes the ranked field, limit, sort flag and group width from the configured parameter
 * and field lists, and must run first. operate then reduces each group's values to one minimum and
 * folds it into entries. While doing so it tracks, in worstKey and worstValue, the kept group with
 * the largest minimum as the one to evict next. flush orders what is kept, emits one tuple per
 * group and reports input and output counts under the label; operate itself writes nothing.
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
 * Keeps at most limit groups with the smallest per-group minimum and writes them all in flush,
 * so state spans every group this instance sees.
 */
public class PostBottomNMin extends BaseBuffer247 {
	private int fieldIndex = 0;
	private int limit = 10;
	/**
	 * Key and minimum of the kept group with the largest minimum, i.e. the entry evicted first.
	 */
	private String worstKey = "";
	private Comparable worstValue = null;
	private int groupSize = 0;

	/*
	 * Nilai default sorted adalah 1. Parameter ketiga YES (tidak case
	 * sensitive) atau Y membuat sorted = 1, nilai lain membuat sorted = 0.
	 */
	private int sorted = 1;

	private Comparable[] values;
	private String[] keys;

	private long totalInput = 0;
	private long totalOutput = 0;

	private String label;
	private TupleEntryCollector outputCollector;
	private boolean first = true;

	/**
	 * Maps the pipe-joined group key to its minimum for the groups currently kept.
	 */
	private HashMap entries = new HashMap();

	public PostBottomNMin(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		fieldIndex = getminFieldIndex();
		groupSize = groupField.split(",").length;
		BufferCall bufferCall = (BufferCall) operationCall;
		outputCollector = bufferCall.getOutputCollector();
	}

	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

		if (first) {
			first = false;
			outputCollector = bufferCall.getOutputCollector();
		}

		TupleEntry tupleEntry = bufferCall.getGroup();

		Comparable min = null;

		Iterator argumentsIterator = bufferCall.getArgumentsIterator();
		long countRecord = 0;
		while (argumentsIterator.hasNext()) {
			TupleEntry inputTupleEntry = (TupleEntry) argumentsIterator.next();

			String valueString = inputTupleEntry.getString(fieldIndex);

			if (valueString != null) {
				// One field value may pack several values divided by the Ò character; each piece
				// takes part in the minimum.
				String[] valueArr = valueString.split("Ò");
				for (int i = 0; i < valueArr.length; i++) {
					Comparable value = null;
					String s = valueArr[i];

					// The field's type code picks the parse, so numeric codes compare numerically
					// and the others as text. Codes 1 and 2 narrow an int, so "300" under code 1
					// becomes 44. A piece that fails to parse throws out of operate.
					switch (inputFieldType[fieldIndex]) {
					case 0:
						value = s + "";
						break;
					case 1:
						value = (byte) Integer.parseInt(s);
						break;
					case 2:
						value = (short) Integer.parseInt(s);
						break;
					case 3:
						value = Integer.parseInt(s);
						break;
					case 4:
						value = Long.parseLong(s);
						break;
					case 6:
						value = Double.parseDouble(s);
						break;
					case 8:
						value = Long.parseLong(s);
						break;
					case 9:
						value = new Double(s);
						break;
					default:
						value = s + "";
						break;
					}
					if (min == null) {
						min = value;
					} else if (min.compareTo(value) > 0) {
						min = value;
					}
				}
				countRecord++;
			}
		}
		totalInput += countRecord;
		// A group with no value in the field has nothing to rank.
		if (min == null)
			return;
		// Group values a and b give "a|b"; a null group value becomes the text "null".
		String grouping = joinGroupKey(tupleEntry);

		if (entries.isEmpty()) {
			worstKey = grouping;
			worstValue = min;
			entries.put(grouping, min);
			return;
		}

		// Below the limit every group is stored, and worst moves only to a larger minimum.
		// Example, limit 2, minimums 5, 3, 4: 5 and 3 are stored with 5 as worst. Then 4 finds the
		// set full, beats 5 and evicts it, leaving 3 and 4 with 4 as worst.
		if (entries.size() < limit) {
			if (min.compareTo(worstValue) > 0) {
				worstKey = grouping;
				worstValue = min;
			}
			entries.put(grouping, min);
		} else {
			// A tie with the worst is dropped. With limit 0 or below the first group is still
			// stored, and later groups can only swap with it.
			if (min.compareTo(worstValue) < 0) {
				replaceWorst(grouping, min);
			}
		}
	}

	/**
	 * Evicts the current worst, stores the new group, then rescans every kept entry for the new
	 * largest minimum, so each replacement costs one pass over the map.
	 */
	private void replaceWorst(String grouping, Comparable value) {
		entries.remove(worstKey);
		entries.put(grouping, value);

		Iterator iter;

		worstKey = null;
		iter = entries.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Comparable compare = (Comparable) entries.get(key);

			if (worstKey == null) {
				worstKey = key;
				worstValue = compare;
			} else {
				if (compare.compareTo(worstValue) > 0) {
					worstKey = key;
					worstValue = compare;
				}
			}
		}
	}

	/**
	 * Copies entries into keys and values, ordering them when sorted is 1, then emits and reports;
	 * entries is not cleared, so a later flush would write the same groups again.
	 */
	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		keys = new String[entries.size()];
		values = new Comparable[entries.size()];

		int count = 0;
		Iterator iter = entries.keySet().iterator();
		while (iter.hasNext()) {
			count++;
			String key = (String) iter.next();
			Comparable value = (Comparable) entries.get(key);

			// Insertion sort into descending order: next starts at the new slot and walks left,
			// shifting each smaller value one place right. It stops at the first value not
			// smaller, or at index 0.
			if (sorted == 1) {
				if (count == 1) {
					keys[count - 1] = key;
					values[count - 1] = value;
					continue;
				}

				int next = count - 1;
				Comparable compare;
				boolean found = false;
				while (!found) {
					next--;
					compare = values[next];
					// jika kecil, maka shift
					if (compare.compareTo(value) < 0) {
						values[next + 1] = values[next];
						keys[next + 1] = keys[next];
					} else {
						found = true;
					}
					// jika sudah sampai ujung, stop
					if (next == 0) {
						found = true;
					}
				}

				// When the walk ends at index 0 with a smaller value there, the new pair takes the
				// front; otherwise it sits right of the stop. Example: placed [3], new 4 shifts 3
				// to index 1, then 4 lands at 0, giving [4, 3].
				compare = values[next];
				if (compare.compareTo(value) < 0) {
					values[next + 1] = values[next];
					keys[next + 1] = keys[next];
					values[next] = value;
					keys[next] = key;
				} else {
					values[next + 1] = value;
					keys[next + 1] = key;
				}
			} else {
				keys[count - 1] = key;
				values[count - 1] = value;
			}
		}

		// Each tuple is the group fields followed by the minimum, e.g. key "a|b" with minimum 2
		// gives (a, b, 2).
		long countOutput = 0;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Comparable value = values[i];
			Tuple outputTuple = new Tuple();

			String[] keyArr = splitGroupKey(key);

			for (int j = 0; j < keyArr.length; j++)
				outputTuple.add(keyArr[j]);

			outputTuple.add(value);

			BufferCall bufferCall = (BufferCall) operationCall;
			// Prefers the flush call's collector and falls back to the saved one.
			if (bufferCall.getOutputCollector() != null)
				bufferCall.getOutputCollector().add(outputTuple);
			else
				outputCollector.add(outputTuple);

			countOutput++;
		}
		totalOutput += countOutput;

		try {
			boolean methodExist;

			// The label is read only when Helper.methodExist reports getLabel; any exception is
			// ignored and label keeps its earlier value.
			methodExist = Helper.methodExist(this, "getLabel");
			if (methodExist)
				label = getLabel();
		} catch (Exception e) {
		}

		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", totalOutput);
			flowProcess.increment(label, "InputRecord", totalInput);
		}
		// Reset after reporting so a later flush starts from zero.
		totalInput = 0;
		totalOutput = 0;
	}

	/**
	 * parameter is "field,limit,sorted". An unmatched field name gives index 0. limit is parsed
	 * trimmed: "a,5" and "a, 5" both set 5.
	 */
	private int getminFieldIndex() {
		int result = 0;
		String[] inputFieldArr = inputField.split(",");
		String[] param = parameter.split(",");
		for (int i = 0; i < inputFieldArr.length; i++) {
			String splitValue = inputFieldArr[i];

			splitValue = splitValue.trim();

			if (splitValue.equals(param[0].trim())) {
				result = i;
				break;
			}
		}

		if (param.length > 1) {
			try {
				limit = Integer.parseInt(param[1].trim());
			} catch (Exception e) {

			}
		}

		// The third entry is compared untrimmed, so "a,5, Y" sets sorted to 0.
		if (param.length > 2) {
			if (param[2].equalsIgnoreCase("YES") || param[2].equals("Y"))
				sorted = 1;
			else
				sorted = 0;
		}
		return result;
	}

	/**
	 * A group value that itself holds | shifts the later split: "a|x" and "b" join to "a|x|b",
	 * which splitGroupKey with groupSize 2 returns as "a" and "x|b".
	 */
	private static String joinGroupKey(TupleEntry tupleEntry) {
		String result = "";
		int size = tupleEntry.size();
		for (int i = 0; i < size; i++) {
			String s = tupleEntry.getString(i);
			if (i == 0)
				result = "" + s;
			else
				result = result + "|" + s;
		}
		return result;
	}

	/**
	 * Splits into at most groupSize pieces and pads a shorter key with "" to groupSize.
	 */
	private String[] splitGroupKey(String keyStr) {
		String[] result = new String[groupSize];
		String[] keyArr = keyStr.split("\\|", groupSize);
		int index = 0;
		for (int i = 0; i < keyArr.length; i++) {
			result[index] = keyArr[i];
			index++;
		}
		if (keyArr.length < groupSize) {
			for (int i = keyArr.length; i < groupSize; i++) {
				result[index] = "";
				index++;
			}
		}
		return result;
	}
}
