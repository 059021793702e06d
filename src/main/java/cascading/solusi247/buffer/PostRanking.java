/*
 * Ranks the values of one field inside each group and writes the ranking as soon as the group has
 * been read. prepare reads field, separator and limit from parameter. operate parses each value
 * piece into a typed key, gathers its payloads in rankedValues and trims the map to limit distinct
 * keys. It then hands off to emitRanked, which writes (payload, key, rank) in ascending key order
 * and clears the map. Input and output counts add up over all groups and are reported once in
 * cleanup.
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PostRanking extends BaseBuffer247 {
	private int refIndex = 0;
	private String groupKey = "";
	/**
	 * Zero or below, including the default -1, means no limit.
	 */
	private int limit = -1;
	/**
	 * Regular expression splitting a piece into key and payload; the default matches a literal |.
	 */
	private String separator = "\\|";

	private long totalInput = 0;
	private long totalOutput = 0;

	/**
	 * Raw string keys kept for unparsable numbers sort after all typed keys.
	 */
	private Map rankedValues = new TreeMap(new Comparator() {
		public int compare(Object a, Object b) {
			boolean aStr = a instanceof String;
			boolean bStr = b instanceof String;
			if (aStr != bStr) return aStr ? 1 : -1;
			return ((Comparable) a).compareTo(b);
		}
	});
	private String label;

	public PostRanking(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		refIndex = getRefIndex();
	}

	/**
	 * Each call builds, emits and clears the map, so ranks restart at 1 in every group.
	 */
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		TupleEntry tupleEntry = bufferCall.getGroup();
		Iterator argumentsIterator = bufferCall.getArgumentsIterator();

		String groupValue = "";
		int sizeGroup = tupleEntry.size();
		for (int i = 0; i < sizeGroup; i++) {
			String s = tupleEntry.getString(i);
			if (s == null)
				s = "";
			if (groupValue.equals(""))
				groupValue = s;
			else
				groupValue = groupValue + "Ò" + s;
		}
		groupKey = groupValue;

		long countRecord = 0;
		while (argumentsIterator.hasNext()) {
			TupleEntry inputTupleEntry = (TupleEntry) argumentsIterator.next();
			String valueString = inputTupleEntry.getString(refIndex);

			if (valueString == null)
				continue;
			String[] valueArr = valueString.split("Ò");
			for (int i = 0; i < valueArr.length; i++) {
				// Split once: row[0] is the ranking key and row[1] the payload, kept whole even if
				// it holds the separator; a piece with no payload gets "1".
				String[] row = valueArr[i].split(separator, 2);
				Object val = null;

				try {
					// Parsed by field type so numbers order numerically; a parse failure keeps the
					// raw string, ranked after the numbers.
					val = convertString(row[0], inputFieldType[refIndex]);
				} catch (Exception e) {
					val = row[0];
				}

				// An existing key appends its payload after a Ò divider, so equal keys share one
				// entry.
				Object valCompare = rankedValues.get(val);
				if (valCompare == null) {
					if (limit <= 0) {
						StringBuilder s = null;
						if (row.length > 1)
							s = new StringBuilder(row[1]);
						else
							s = new StringBuilder("1");
						rankedValues.put(val, s);
					} else {
						// p counts the keys strictly smaller than val, which is its 0-based
						// position; a new key at position limit or later could not be emitted and
						// is skipped.
						int p = 0;
						SortedMap sm = ((TreeMap) rankedValues).headMap(val);
						Iterator headIter = sm.entrySet().iterator();
						while (headIter.hasNext()) {
							headIter.next();
							p++;
						}

						if (p < limit) {
							StringBuilder s = null;
							if (row.length > 1)
								s = new StringBuilder(row[1]);
							else
								s = new StringBuilder("1");
							rankedValues.put(val, s);

							// Keys past the first limit are then removed. Example, limit 2, keys
							// 5, 3, 9: 5 and 3 are kept, and 9 has p = 2 and is skipped. A later 1
							// enters and pushes 5 out.
							ArrayList rankListTemp = new ArrayList();
							p = 0;
							for (Map.Entry m : (Set<Map.Entry>) rankedValues
									.entrySet()) {
								if (p >= limit)
									rankListTemp.add(m.getKey());
								p++;
							}

							for (int j = 0; j < rankListTemp.size(); j++) {
								rankedValues.remove(rankListTemp.get(j));
							}
						}

					}
				} else {
					StringBuilder s = (StringBuilder) valCompare;
					if (row.length > 1) {
						s.append("Ò");
						s.append(row[1]);
					} else {
						s.append("Ò");
						s.append("1");
					}
					rankedValues.put(val, s);
				}
			}

			countRecord++;
		}
		totalInput += countRecord;
		emitRanked(bufferCall, groupKey);
	}

	private void emitRanked(BufferCall bufferCall, String value) {
		int rank = 0;
		// Each payload takes the next rank, so payloads sharing a key get consecutive ranks in
		// arrival order, not one shared rank.
		for (Map.Entry m : (Set<Map.Entry>) rankedValues.entrySet()) {
			Object key = m.getKey();
			StringBuilder sb = (StringBuilder) m.getValue();
			String[] valueArr = sb.toString().split("Ò");
			for (int i = 0; i < valueArr.length; i++) {
				rank++;

				Tuple outputTuple = null;
				if (limit <= 0) {
					outputTuple = new Tuple();
					outputTuple.add(valueArr[i]);
					outputTuple.add(key);
					outputTuple.add(rank);

					bufferCall.getOutputCollector().add(outputTuple);
					totalOutput++;
				} else {
					// The rank check is still needed because repeated keys can give more payloads
					// than limit. Example: limit 2, key 3 with x and y and key 5 with z emits x as
					// 1 and y as 2, and drops z.
					if (rank <= limit) {
						outputTuple = new Tuple();
						outputTuple.add(valueArr[i]);
						outputTuple.add(key);
						outputTuple.add(rank);

						bufferCall.getOutputCollector().add(outputTuple);
						totalOutput++;
					}
				}
			}
		}
		rankedValues.clear();
	}

	private int getRefIndex() {
		int result = 0;
		String[] inputFieldArr = inputField.split(",");
		String[] param = parameter.trim().split(",");
		for (int i = 0; i < inputFieldArr.length; i++) {
			String splitValue = inputFieldArr[i];

			splitValue = splitValue.trim();

			// param[0] is not trimmed on its own, so "a ,|" does not match field a.
			if (splitValue.equals(param[0])) {
				result = i;
				break;
			}
		}

		if (param.length > 1) {
			// A non-blank entry is used untrimmed, and it can never be a comma since parameter is
			// split on commas.
			if (!param[1].trim().equals(""))
				separator = param[1];
		}

		if (param.length > 2) {
			try {
				limit = Integer.parseInt(param[2]);
			} catch (Exception e) {

			}
		}
		return result;
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			boolean methodExist;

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

	/**
	 * Boxes text by type code so the TreeMap orders numbers numerically; numeric codes throw
	 * NumberFormatException on bad text, which operate catches. Code 1 narrows through int, so
	 * "300" becomes 44. Code 0 and unknown codes keep the text, with null as "".
	 */
	public Object convertString(String value, byte type) {
		Object result = null;
		switch (type) {
		case 1:
			result = new Byte((byte) Integer.parseInt(value));
			break;
		case 8:
			result = new Long(Long.parseLong(value));
			break;
		case 6:
			result = new Double(Double.parseDouble(value));
			break;
		case 5:
			result = new Float(Float.parseFloat(value));
			break;
		case 3:
			result = new Integer(Integer.parseInt(value));
			break;
		case 4:
			result = new Long(Long.parseLong(value));
			break;
		case 2:
			result = new Short((short) Integer.parseInt(value));
			break;
		case 0:
			if (value != null)
				result = value;
			else
				result = "";
			break;
		default:
			if (value != null)
				result = value;
			else
				result = "";
			break;
		}
		return result;
	}

}
