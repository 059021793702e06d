/*
 * Ranks, per group, the entries packed into one argument field, highest key first, and emits each
 * entry with its key and a running rank. prepare parses the parameter string once into the field
 * index, entry delimiter and optional limit. operate splits every value on the "Ò" separator,
 * parses each entry's key and collects payloads into the shared sorted map. emitRanked then drains
 * the map and clears it before the next group. cleanup publishes the input and output record
 * counters under the label and resets them.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PostRankingDesc extends BaseBuffer247 {
	/**
	 * Index of the argument field that carries the ranking entries. It also selects the key's type
	 * from inputFieldType.
	 */
	private int refIndex = 0;
	private String groupKey = "";
	/**
	 * The default -1 means no limit. Any value of 0 or less keeps every key and emits every row.
	 */
	private int limit = -1;
	/**
	 * Passed to split as a regex, so the default is an escaped pipe. A delimiter from the
	 * parameter replaces it exactly as given.
	 */
	private String delimiter = "\\|";
    /**
     * Reverse-ordered TreeMap, so iteration and headMap run from the highest key down.
     * Raw string keys kept for unparsable numbers sort after all typed keys.
     */
    private Map counts = new TreeMap(new Comparator() {
        public int compare(Object a, Object b) {
            boolean aStr = a instanceof String;
            boolean bStr = b instanceof String;
            if (aStr != bStr) return aStr ? 1 : -1;
            return Collections.reverseOrder().compare(a, b);
        }
    });
    private String label;
    /**
     * Accumulated across every group this instance handles until cleanup publishes them.
     */
    private long inputCount = 0;
    private long outputCount = 0;
    
	public PostRankingDesc(Fields fields) {
		super(1, fields);
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		refIndex = getRefIndex();
	}
	
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		TupleEntry groupEntry = bufferCall.getGroup();
		Iterator itr = bufferCall.getArgumentsIterator();
		
		// group tuple entry transform to string
		String gtkey = "";
		// Group values are joined with "Ò", and null becomes an empty string. For example, the
		// group ("a", null, "c") gives "aÒÒc".
		for (int g = 0, sz=groupEntry.size(); g < sz; g++) {
			String tmp = groupEntry.getString(g);
			if (tmp == null)
				tmp = "";
			if (gtkey.equals(""))
				gtkey = tmp;
			else
				gtkey = gtkey + "Ò" + tmp;
		}
		groupKey = gtkey;
		
		long cnt = 0;
		
		Object rankingKey = null;
		String[] arrRanking;
		while (itr.hasNext()) {
			TupleEntry tupleEntry = (TupleEntry) itr.next();
			String value = tupleEntry.getString(refIndex);

			if (value != null) {
				arrRanking = value.split("Ò");
				for (int i=0; i<arrRanking.length; i++) {
					// The split limit of 2 keeps any further delimiters inside the payload, so
					// "5|a|b" yields key "5" and payload "a|b". An entry without a delimiter gets
					// the payload "1".
					String[] rankingParts = arrRanking[i].split(delimiter, 2);
					try {
						// The key takes the type of the reference input field, so numeric keys
						// sort numerically. If parsing throws, the raw text is kept, and the
						// comparator ranks it after all typed keys.
						rankingKey = convertString(rankingParts[0], inputFieldType[refIndex]);
					} catch (Exception e) {
						rankingKey = rankingParts[0];
					}

					Object valRanking = counts.get(rankingKey);

					// With limit 0 or less, a new key is always stored. An existing key instead
					// gets its payload appended after "Ò", so entries sharing a key stay together
					// and later receive consecutive ranks.
					if (valRanking == null) {
						if (limit <= 0) {
							if (rankingParts.length > 1)
								valRanking = new StringBuilder(rankingParts[1]);
							else
								valRanking = new StringBuilder("1");
							counts.put(rankingKey, valRanking);							
						} else {
							// apakah daftar yg kumpulkan masih kurang dari limit yg didefinisikan
							int valRankingCount = 0;
							// Because the map is reverse-ordered, headMap returns the keys greater
							// than the new one. The key is admitted only when fewer than limit
							// keys outrank it. Example with limit 2 and INTEGER keys 5, 9, 7: keys
							// 5 and 9 each find no greater key and are added. Key 7 finds one (9)
							// and is added, and the trim below then drops 5, leaving {9, 7}.
							SortedMap valRankingTemp = ((TreeMap) counts).headMap(rankingKey);
							for (Iterator iLocal = valRankingTemp.entrySet().iterator(); iLocal.hasNext();) {
								iLocal.next();
								valRankingCount++;
							}
							
							if (valRankingCount < limit) {
								if (rankingParts.length > 1)
									valRanking = new StringBuilder(rankingParts[1]);
								else
									valRanking = new StringBuilder("1");
								counts.put(rankingKey, valRanking);
								
								// Keys are collected first and removed after the walk, because
								// removing from the TreeMap while iterating its entry set would
								// throw ConcurrentModificationException.
								ArrayList<Object> remove = new ArrayList<Object>();
								// setelah add, kemudian hilangkan data yang melebihi limit
								int x=0;
								for (Iterator iRank = counts.entrySet().iterator(); iRank.hasNext();) {
									Map.Entry entry = (Map.Entry) iRank.next();
									if (x >= limit) {
										remove.add(entry.getKey());
									}
									x++;
								}
								
								for (int i1=0; i1<remove.size(); i1++) {
									counts.remove(remove.get(i1));
								}
							}
						}
					} else {
						// An existing key's payload is appended even when a limit is set. Surplus
						// rows are cut at emission by the rank check.
						StringBuilder sD = (StringBuilder) valRanking;
						if (rankingParts.length > 1) {
							sD.append("Ò");
							sD.append(rankingParts[1]);
						} else {
							sD.append("Ò");
							sD.append("1");
						}
						counts.put(rankingKey, sD);						
					}
				}
				cnt+=1;
			}
		}
		// cnt counts argument tuples with a non-null value, not the entries inside them.
		inputCount += cnt;

		emitRanked(bufferCall, groupKey);
	}

	private void emitRanked(BufferCall bufferCall, String groupKey) {

		// rankx numbers each payload row in descending key order, so payloads sharing a key get
		// distinct consecutive ranks. For example, {9: "b", 7: "cÒd"} gives b=1, c=2 and d=3, and
		// with limit 2 the row for d is not emitted.
		int rankx = 0;
		for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			Object key = e.getKey();
			Object value = e.getValue();
			
			StringBuilder sD = (StringBuilder) value;
			String[] valueArr = sD.toString().split("Ò");
			for (int i=0; i<valueArr.length; i++) {
				rankx++;
				if (limit <= 0) {
					Tuple tuple = new Tuple();
					tuple.add(valueArr[i]);
					tuple.add(key);
					tuple.add(rankx);
					bufferCall.getOutputCollector().add(tuple);
					outputCount += 1;
				} else {
					if (rankx <= limit) {
						Tuple tuple = new Tuple();
						tuple.add(valueArr[i]);
						tuple.add(key);
						tuple.add(rankx);
						bufferCall.getOutputCollector().add(tuple);
						outputCount += 1;
					}					
				}				
			}
		}
		
		// Clearing the map makes each group's ranking independent, since the same map is reused by
		// every operate call.
		counts.clear();
	}
	
	private int getRefIndex() {
		int ref = 0;
		// The parameter has the form "field[,delimiter[,limit]]". If the field name is not found,
		// the index stays 0. An unparsable limit leaves -1.
		String[] tmpInputField = inputField.split(",");
		String[] tmpParam = parameter.trim().split(",");
		for (int i = 0; i < tmpInputField.length; i++) {
			String fieldName = tmpInputField[i].trim();
			if (fieldName.equals(tmpParam[0])) {
				ref = i;
				break;
			}
		}
		
		if (tmpParam.length > 1) {
			// The check trims the delimiter, but the stored delimiter is untrimmed and is later
			// used as a regex.
			if (!tmpParam[1].trim().equals("")) delimiter = tmpParam[1];
		}
		
		if (tmpParam.length > 2) {
			try {
				limit = Integer.parseInt(tmpParam[2]);
			} catch (Exception e) {}
		}
		
		return ref;
	}
	
	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			// The label is read only when Helper reports a getLabel method, and any exception
			// leaves it unchanged. Counters are incremented only under a non-blank label.
			if (Helper.methodExist(this, "getLabel")) {
				label = getLabel();
			}
		} catch (Exception e) {}
		
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}
		
		inputCount = 0;
		outputCount = 0;
	}

	/**
	 * Maps type codes to boxed values. Code 0, 7 and unknown codes keep the string, with null
	 * becoming "". Codes 1 to 6 and 8 parse, with 8 handled like 4 as a long. Parse failures throw
	 * to the caller, which falls back to the raw text.
	 */
	public Object convertString(String inputString, byte dataType) {
		Object output;
		Byte byteValue;
		Short shortValue;
		Integer intValue;
		Long longValue;
		Float floatValue;
		Double doubleValue;

		switch (dataType) {
		case 0: // STRING
			if (inputString != null) {
				output = inputString;
			} else {
				output = "";
			} // end if
			break;
		case 1: // BYTE
			// The byte and short cases parse as int and then narrow, so "300" becomes (byte) 44
			// instead of failing.
			byteValue = (byte) Integer.parseInt(inputString);
			output = new Byte(byteValue);
			break;
		case 2: // SHORT
			shortValue = (short) Integer.parseInt(inputString);
			output = new Short(shortValue);
			break;
		case 3: // INTEGER
			intValue = Integer.parseInt(inputString);
			output = new Integer(intValue);
			break;
		case 4: // LONG
			longValue = Long.parseLong(inputString);
			output = new Long(longValue);
			break;
		case 5: // FLOAT
			floatValue = Float.parseFloat(inputString);
			output = new Float(floatValue);
			break;
		case 6: // DOUBLE
			doubleValue = Double.parseDouble(inputString);
			output = new Double(doubleValue);
			break;
		case 8: // LONG
			longValue = Long.parseLong(inputString);
			output = new Long(longValue);
			break;
		default:
			if (inputString != null) {
				output = inputString;
			} else {
				output = "";
			} // end if
			break;
		} // end switch

		return output;
	}
}
