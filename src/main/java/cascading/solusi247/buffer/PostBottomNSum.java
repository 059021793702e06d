/*
 * prepare fixes the summed field, limit, sort flag and group width, and must run before operate.
 * operate adds up each group's values and offers the sum to entries, writing nothing itself.
 * worstKey and worstValue track the kept group with the largest sum, the next one to evict. flush
 * orders the kept groups, converts each sum to the type of the last output field and emits one
 * tuple per group, then reports counters under the label.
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
 * Keeps at most limit groups with the smallest sums and writes them in flush, largest first when
 * sorted.
 */
public class PostBottomNSum extends BaseBuffer247 {
	private int fieldIndex = 0;
	private int limit = 10;
	/**
	 * Key and sum of the kept group with the largest sum, the one replaced first.
	 */
	private String worstKey = "";
	private double worstValue = 0;
	private int groupSize = 0;

	/*
	 * Nilai default sorted adalah 1. Parameter ketiga YES (tidak case
	 * sensitive) atau Y membuat sorted = 1, nilai lain membuat sorted = 0.
	 */
	private int sorted = 1;

	private double[] values;
	private String[] keys;
	private TupleEntryCollector outputCollector;
	private boolean first = true;

	private long totalInput = 0;
	private long totalOutput = 0;
	private String label;

	/**
	 * Pipe-joined group key to sum, stored boxed as Double and cast back in replaceWorst and
	 * flush.
	 */
	private HashMap entries = new HashMap();

	public PostBottomNSum(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		fieldIndex = getSumFieldIndex();
		groupSize = groupField.split(",").length;
		BufferCall bufferCall = (BufferCall) operationCall;
		outputCollector = bufferCall.getOutputCollector();
	}

	/**
	 * A group whose values are all null or unparsable still competes, with sum 0.
	 */
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

		if (first) {
			first = false;
			outputCollector = bufferCall.getOutputCollector();
		}

		TupleEntry tupleEntry = bufferCall.getGroup();

		double sum = 0;

		Iterator argumentsIterator = bufferCall.getArgumentsIterator();
		long countRecord = 0;
		while (argumentsIterator.hasNext()) {
			TupleEntry inputTupleEntry = (TupleEntry) argumentsIterator.next();

			String valueString = inputTupleEntry.getString(fieldIndex);
			if (valueString != null) {
				String[] valueArr = valueString.split("Ò");
				for (int i = 0; i < valueArr.length; i++) {
					double value = 0;
					try {
						// An unparsable piece prints its stack trace and adds nothing: pieces "2",
						// "x", "3.5" sum to 5.5.
						value = Double.parseDouble(valueArr[i]);
						sum = sum + value;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// A record counts as input when its field is non-null, whatever its pieces parse
				// to.
				countRecord++;
			}
		}
		totalInput += countRecord;
		String groupValue = "";
		String grouping;

		// A null group field becomes the text "null".
		int sizeGroup = tupleEntry.size();
		for (int i = 0; i < sizeGroup; i++) {
			String s = tupleEntry.getString(i);

			if (i == 0)
				groupValue = "" + s;
			else
				groupValue = groupValue + "|" + s;
		}

		grouping = groupValue;
		if (entries.isEmpty()) {
			worstKey = grouping;
			worstValue = sum;
			entries.put(grouping, sum);
			return;
		}

		// Example, limit 2, sums 10, 4, 7: 10 and 4 are stored with 10 as worst. Then 7 finds the
		// set full, is below 10 and evicts it, leaving 4 and 7 with 7 as worst. A sum equal to the
		// worst is dropped.
		if (entries.size() < limit) {
			if (sum > worstValue) {
				worstKey = grouping;
				worstValue = sum;
			}
			entries.put(grouping, sum);
		} else {
			if (sum < worstValue) {
				replaceWorst(grouping, sum);
			}
		}
	}

	/**
	 * Rescans every kept entry after the swap, so each replacement costs one pass over the map.
	 */
	private void replaceWorst(String grouping, double value) {
		entries.remove(worstKey);
		entries.put(grouping, value);

		Iterator iter;

		worstKey = null;
		iter = entries.keySet().iterator();

		while (iter.hasNext()) {
			String key = (String) iter.next();
			Double compare = (Double) entries.get(key);

			if (worstKey == null) {
				worstKey = key;
				worstValue = compare.doubleValue();
			} else {
				// Only a strictly larger sum takes over, so among equal sums the first one scanned
				// stays worst.
				if (compare > worstValue) {
					worstKey = key;
					worstValue = compare.doubleValue();
				}
			}
		}
	}

	/**
	 * Sorts by descending sum when sorted is 1, otherwise keeps map iteration order; entries stays
	 * filled afterwards.
	 */
	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		keys = new String[entries.size()];
		values = new double[entries.size()];

		int count = 0;
		Iterator iter = entries.keySet().iterator();
		while (iter.hasNext()) {
			count++;
			String key = (String) iter.next();
			Double value = (Double) entries.get(key);

			if (sorted == 1) {
				if (count == 1) {
					keys[count - 1] = key;
					values[count - 1] = value;
					continue;
				}

				// Walks left from the new slot shifting smaller sums right, stops at the first sum
				// not smaller or at index 0, then places the pair; placed [4] with new 7 gives [7,
				// 4].
				int next = count - 1;
				boolean found = false;
				while (!found) {
					next--;
					double compare = values[next];
					// jika kecil, maka shift

					if (compare < value) {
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

				double compare = values[next];
				if (compare < value) {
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

		long countOutput = 0;

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Double value = values[i];
			Tuple outputTuple = new Tuple();

			String[] keyArr = splitGroupKey(key);

			for (int j = 0; j < keyArr.length; j++)
				outputTuple.add(keyArr[j]);

			Comparable finalObject;
			// The last output field's type code picks the written form. Code 0 and unknown codes
			// give text, 12.0 as "12.0". Codes 1 to 4 and 8 narrow, so 12.7 becomes 12 under code
			// 3. Codes 6 and 9 keep a Double.
			switch (outputFieldType[outputFieldType.length - 1]) {
			case 0:
				finalObject = (Comparable) value + "";
				break;
			case 1:
				finalObject = (Comparable) value.byteValue();
				break;
			case 2:
				finalObject = (Comparable) value.shortValue();
				break;
			case 3:
				finalObject = (Comparable) value.intValue();
				break;
			case 4:
				finalObject = (Comparable) value.longValue();
				break;
			case 6:
				finalObject = value;
				break;
			case 8:
				finalObject = (Comparable) value.longValue();
				break;
			case 9:
				finalObject = new Double(value);
				break;
			default:
				finalObject = (Comparable) value + "";
				break;
			}
			outputTuple.add(finalObject);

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

			// getLabel is tried only when Helper.methodExist reports it, and its exceptions are
			// ignored; counters then go out only under a non-blank label.
			methodExist = Helper.methodExist(this, "getLabel");
			if (methodExist)
				label = getLabel();
		} catch (Exception e) {
		}

		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", totalOutput);
			flowProcess.increment(label, "InputRecord", totalInput);
		}
		totalInput = 0;
		totalOutput = 0;
	}

	private int getSumFieldIndex() {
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

		// A missing or unparsable second entry keeps the limit at 10.
		if (param.length > 1) {
			try {
				limit = Integer.parseInt(param[1].trim());
			} catch (Exception e) {

			}
		}

		// Compared untrimmed, so " Y" after the comma gives sorted 0.
		if (param.length > 2) {
			if (param[2].equalsIgnoreCase("YES") || param[2].equals("Y"))
				sorted = 1;
			else
				sorted = 0;
		}
		return result;
	}

	/**
	 * Splits into at most groupSize parts and pads a shorter key with "" to groupSize.
	 */
	private String[] splitGroupKey(String keyStr) {
		String[] result = new String[groupSize];
		// The limit keeps extra | in the last piece: "a|b|c" with groupSize 2 gives "a" and "b|c".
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
