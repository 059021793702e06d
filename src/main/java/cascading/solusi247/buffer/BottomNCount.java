/*
 * Counts the records in each group and keeps the groups with the fewest records, up to a
 * configured limit, emitting them at flush with the count appended. prepare reads the limit and
 * the sort flag before any operate call. operate joins the group values into a "|" key and updates
 * countsByKey along with the tracked highest kept count. Once the map is full, that highest entry
 * is evicted whenever a smaller count arrives. flush rebuilds the group values from each key,
 * emits the tuples, optionally in descending count order, and updates the labelled counters.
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

public class BottomNCount extends BaseBuffer247 {

	private int limit = 10;
	private String worstKey = "";
	private long worstCount = 0;
	private int groupFieldCount = 0;
	private int sortEnabled = 0;
	private long counts[];
	private String keys[];

	private TupleEntryCollector collector;
	private boolean firstCall = true;

	private long inputCount = 0, outputCount = 0;
	private String label;

	/**
	 * Maps each key to its Long record count; it holds at most max(limit, 1) entries, since the
	 * first group is always stored.
	 */
	private HashMap countsByKey = new HashMap();

	public BottomNCount(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		getCountFieldIndex();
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

		TupleEntry tupleEntry = bufferCall.getGroup();
		long count = 0;
		// Only the number of argument tuples matters; their values are never read.
		for (Iterator i = bufferCall.getArgumentsIterator(); i.hasNext(); i
				.next()) {
			count++;
		}

		inputCount += count;
		String key = "";

		for (int s = 0, len = tupleEntry.size(); s < len; s++) {
			String value = tupleEntry.getString(s);
			if (s == 0)
				key += value;
			else
				key += ("|" + value);
		}

		if (countsByKey.isEmpty()) {
			worstKey = key;
			worstCount = count;
			countsByKey.put(key, count);
			return;
		} else if (countsByKey.size() < limit) {
			// While the map fills, worstCount tracks the highest kept count, so it is ready for
			// comparison once size reaches limit.
			if (count > worstCount) {
				worstKey = key;
				worstCount = count;
			}
			countsByKey.put(key, count);
			return;
		} else {
			// Ties keep the existing group: with limit 2 and counts 3 and 8 kept, a group of 8 is
			// skipped and a group of 5 evicts the 8.
			if (count < worstCount) {
				replaceWorst(key, count);
			}
		}

	}

	/**
	 * Rescans all kept entries after the swap, because the new group need not hold the highest
	 * count; the strict > keeps the first maximum in map order.
	 */
	private void replaceWorst(String key, long count) {
		countsByKey.remove(worstKey);
		countsByKey.put(key, count);
		worstKey = null;
		Object obj[] = countsByKey.keySet().toArray();
		for (int i = 0, l = obj.length; i < l; i++) {
			String theKey = (String) obj[i];
			Long value = (Long) countsByKey.get(theKey);
			if (worstKey == null) {
				worstKey = theKey;
				worstCount = value;
			} else {
				if (value > worstCount) {
					worstKey = theKey;
					worstCount = value;
				}
			}
		}
	}

	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		keys = new String[this.countsByKey.size()];
		counts = new long[this.countsByKey.size()];

		int count = 0;
		for (Iterator iter = this.countsByKey.keySet().iterator(); iter
				.hasNext();) {
			count++;
			String key = (String) iter.next();
			long countValue = (Long) this.countsByKey.get(key);
			if (sortEnabled == 1) {
				if (count == 1) {
					keys[count - 1] = key;
					counts[count - 1] = countValue;
				} else {

					// Find location to insert value
					int idx = count - 1;
					int loop = 0;
					while (loop == 0) {
						idx--;
						if (counts[idx] < countValue) {
							counts[idx + 1] = counts[idx];
							keys[idx + 1] = keys[idx];
						} else {
							loop = 1;
						}
						if (idx == 0)
							loop = 1;
					}
					;

					// The loop can end at idx 0 without placing the value, so this test puts it
					// before or after slot idx. Inserting 4 into [6, 2] gives [6, 4, 2].
					if (counts[idx] < countValue) {
						counts[idx + 1] = counts[idx];
						keys[idx + 1] = keys[idx];
						counts[idx] = countValue;
						keys[idx] = key;
					} else {
						counts[idx + 1] = countValue;
						keys[idx + 1] = key;
					}

				}
			} else {
				keys[count - 1] = key;
				counts[count - 1] = countValue;
			}
		}

		long output = 0;

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Long countValue = counts[i];
			Tuple tuple = new Tuple();
			String keyElements[] = splitKey(key);
			for (int j = 0; j < keyElements.length; j++) {
				tuple.add(keyElements[j]);
			}

			// The count is appended as a Long after the group values.
			tuple.add(countValue);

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
	 * Reads only the limit, from an untrimmed params[0], and the sort flag, from params[1]. A
	 * value like " 5" fails to parse: the stack trace is printed and the previous limit kept. The
	 * returned 0 is unused.
	 */
	private int getCountFieldIndex() {
		String params[] = this.parameter.split(",");
		if (params.length > 0) {
			try {
				limit = Integer.parseInt(params[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (params.length > 1) {

			if (params[1].equalsIgnoreCase("YES") || params[1].equals("Y")) {
				sortEnabled = 1;
			} else {
				sortEnabled = 0;
			}

		}

		return 0;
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
