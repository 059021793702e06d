/*
 * Holds running state across all groups seen by one instance. operate reduces each group to a key
 * and the mean of one field, and keeps at most N of these in a map along with the key and value of
 * the current smallest mean. flush, called after the last group, orders the kept entries if the
 * parameter asks for it, splits each key back into group values and emits one tuple per entry with
 * the mean converted to the last output field's type. prepare must run first, since it reads the
 * field index, N, the sort flag and the number of group fields from configuration.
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
 * Averages one field per group, keeps the N groups with the highest averages, and emits all of
 * them in flush.
 */
public class TopNAvg extends BaseBuffer247 {
	private int avgFieldIndex = 0;
	/**
	 * Default N when the parameter gives no valid count.
	 */
	private int topN = 10;
	/**
	 * minKey and minValue track the smallest mean in the map so a new group can be tested against
	 * it without a scan.
	 */
	private String minKey = "";
	private double minValue = 0;
	private int groupSize = 0;
	private int sortDescending = 0;
	private double[] topValues;
	private String[] topKeys;
	private TupleEntryCollector collector;
	private boolean firstCall = true;

	private long inputCount = 0;
	private long outputCount = 0;
	private String label;

	private HashMap valuesByKey = new HashMap();

	public TopNAvg(Fields fields) {
		super(1, fields);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		this.avgFieldIndex = this.getavgFieldIndex();
		// Counts group fields so splitKey can restore exactly that many values.
		groupSize = this.groupField.split(",").length;
		this.collector = ((BufferCall) operationCall).getOutputCollector();
	}

	@SuppressWarnings("unchecked")
	public void operate(FlowProcess flowProcess,
			final BufferCall bufferCall) {
		TupleEntry tupleEntry = null;

		if (firstCall) {
			firstCall = false;
			// Kept as the fallback collector for flush.
			this.collector = bufferCall.getOutputCollector();
		}

		TupleEntry group = bufferCall.getGroup();

		double p = 0;
		long count = 0;
		Iterator iterator = bufferCall.getArgumentsIterator();
		while (iterator.hasNext()) {
			tupleEntry = (TupleEntry) iterator.next();
			// Sums the field as a double over every record in the group; the division by count
			// follows once the key is built.
			p += tupleEntry.getDouble(this.avgFieldIndex);
			count += 1;
		}

		inputCount += count;
		String key = "";
		// Group values are joined with "|". splitKey reverses this into at most groupSize values.
		for (int i = 0; i < group.size(); i++) {
			String val = group.getString(i);
			if (i == 0) {
				key = "" + val;
			} else {
				key = key + "|" + val;
			}
		}

		p = p / count;
		// An empty map means nothing is held yet. Below N entries, every group is added. At N,
		// a group replaces the current minimum only if its average is strictly greater. For
		// example, N = 2 with averages 5, 3, 7 keeps 5 and 7.
		if (valuesByKey.isEmpty()) {
			minKey = key;
			minValue = p;
			valuesByKey.put(key, p);
		} else if (valuesByKey.size() < topN) {
			// While the map is filling, the minimum only needs updating when the new mean is
			// lower.
			if (p < minValue) {
				minKey = key;
				minValue = p;
			}
			valuesByKey.put(key, p);
		} else {
			if (p > minValue) {
				replaceMin(key, p);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void replaceMin(String key, double p) {
		valuesByKey.remove(minKey);
		valuesByKey.put(key, p);
		minKey = null;
		for (Iterator it = valuesByKey.keySet().iterator(); it.hasNext();) {
			String tmp = (String) it.next();
			Double val = (Double) valuesByKey.get(tmp);
			if (minKey == null) {
				minKey = tmp;
				minValue = val.doubleValue();
			} else if (val.doubleValue() < minValue) {
				minKey = tmp;
				minValue = val.doubleValue();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		// With sorting on, entries are placed by insertion sort into descending order as they are
		// read; otherwise they keep the map's iteration order, which HashMap does not define.
		int c = 0;
		topKeys = new String[valuesByKey.size()];
		topValues = new double[valuesByKey.size()];
		for (Iterator it = valuesByKey.keySet().iterator(); it.hasNext();) {
			c++;
			String keyInMap = (String) it.next();
			Double valueInMap = (Double) valuesByKey.get(keyInMap);
			if (sortDescending == 1) {
				if (c == 1) {
					topKeys[c - 1] = keyInMap;
					topValues[c - 1] = valueInMap.doubleValue();
				} else {
					double valueInMap2 = valueInMap.doubleValue();
					int i = c - 1;
					boolean flag = false;
					// Walks left from the newest slot, shifting smaller values one place right
					// until a value at least as large or the start is reached, e.g. reading 5 then
					// 7 leaves 7, 5.
					while (!flag) {
						i--;
						if (topValues[i] < valueInMap2) {
							topValues[i + 1] = topValues[i];
							topKeys[i + 1] = topKeys[i];
						} else {
							flag = true;
						}
						if (i == 0) {
							flag = true;
						}
					}
					if (topValues[i] < valueInMap2) {
						topValues[i + 1] = topValues[i];
						topKeys[i + 1] = topKeys[i];
						topValues[i] = valueInMap2;
						topKeys[i] = keyInMap;
					} else {
						topValues[i + 1] = valueInMap2;
						topKeys[i + 1] = keyInMap;
					}
				}
			} else {
				topKeys[c - 1] = keyInMap;
				topValues[c - 1] = valueInMap.doubleValue();
			}
		}

		long tmpOutputCount = 0;
		for (int i = 0; i < topKeys.length; i++) {
			String key = topKeys[i];
			Double value = topValues[i];
			Tuple out = new Tuple();
			String s[] = splitKey(key);
			for (int j = 0; j < s.length; j++) {
				out.add(s[j]);
			}
			// The type code of the last output field decides how the mean is converted; codes not
			// listed fall back to its string form. Integer conversions truncate, e.g. 4.9 becomes
			// 4.
			byte outputType = outputFieldType[(outputFieldType.length - 1)];
			Object obj = null;
			double outputValue = value.doubleValue();
			switch (outputType) {
			case 3:
				obj = new Integer((int) outputValue);
				break;
			case 4:
				obj = new Long((long) outputValue);
				break;
			case 9:
				obj = new Double(outputValue);
				break;
			case 6:
				obj = new Double(outputValue);
				break;
			case 2:
				obj = new Short((short) outputValue);
				break;
			case 1:
				obj = new Byte((byte) outputValue);
				break;
			case 8:
				obj = new Long((long) outputValue);
				break;
			case 0:
				obj = new Double(outputValue).toString();
				break;
			default:
				obj = value.toString();
			}

			out.add((Comparable) obj);
			BufferCall call = (BufferCall) operationCall;
			// Uses the flush call's collector when present, otherwise the one kept from prepare
			// or operate.
			if (call.getOutputCollector() != null) {
				call.getOutputCollector().add(out);
			} else {
				collector.add(out);
			}
			tmpOutputCount += 1;
		}
		outputCount += tmpOutputCount;
		// Counters are reported here rather than in cleanup, after all kept entries are emitted,
		// and then zeroed.
		try {
			if (Helper.methodExist(this, "getLabel")) {
				this.label = this.getLabel();
			}
		} catch (Exception ex) {
		}

		if ((label != null) && (!label.trim().equals(""))) {
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}
		inputCount = 0L;
		outputCount = 0L;
	}

	private int getavgFieldIndex() {
		int refIndex = 0;
		String inputFields[] = this.inputField.split(",");
		// The parameter takes the form FIELD,N,SORT, e.g. price,5,YES; an unmatched field falls
		// back to index 0 and an unparseable N keeps the current value.
		String propFields[] = parameter.split(",");
		for (int i = 0; i < inputFields.length; i++) {
			String s = inputFields[i].trim();
			if (s.equals(propFields[0].trim())) {
				refIndex = i;
				break;
			}
		}
		if (propFields.length > 1) {
			try {
				topN = Integer.parseInt(propFields[1].trim());
			} catch (Exception ex) {
			}
		}

		if (propFields.length > 2) {
			// Descending order needs YES in any case or an upper-case Y; any other third item
			// turns it off.
			if ((propFields[2].equalsIgnoreCase("YES"))
					|| (propFields[2].equals("Y"))) {
				sortDescending = 1;
			} else {
				sortDescending = 0;
			}
		}

		return refIndex;
	}

	private String[] splitKey(String key) {
		int j = 0;
		String[] s = new String[groupSize];
		// The split limit keeps any further '|' in the last piece, and missing pieces are filled
		// with empty strings, e.g. a group size of 3 and key a|b give a, b and empty.
		String[] tmpKeys = key.split("\\|", groupSize);
		for (int i = 0; i < tmpKeys.length; i++) {
			s[j] = tmpKeys[i];
			j++;
		}
		if (tmpKeys.length < groupSize) {
			for (int i = tmpKeys.length; i < groupSize; i++) {
				s[j] = "";
				j++;
			}
		}

		return s;
	}
}
