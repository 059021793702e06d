/*
 * Ranks groups by the largest value each one holds in one chosen argument field. prepare must run
 * first: it finds that field's position by matching the first parameter token against the
 * inputField names, and it reads limit and the sort flag. operate takes each group's maximum with
 * compareTo, skipping nulls. It keeps groupValues, a map from the "|"-joined group key to that
 * maximum, which stops growing at limit and tracks its smallest entry in minKey and minValue.
 * flush orders the held groups by value from highest to lowest when asked, splits each key back
 * into columns, emits them and reports record counters under the label.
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
 * Emits, in flush, at most limit groups whose largest value of the chosen field is highest. Each
 * output tuple holds the group values followed by that largest value.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class TopNMax extends BaseBuffer247 {
	// Position read from each argument entry in operate; it is 0 when the named field is not
	// found.
	private int fieldIndex = 0;
	private int limit = 10;
	private String minKey = "";
	private Comparable minValue = null;

	private int groupFieldCount = 0;
	private int sortOutput = 0;
	
	private Comparable [] values;
	private String [] keys;
	
	private long inputRecords = 0;
	private long outputRecords = 0;
	private String label;
	private TupleEntryCollector outputCollector;
	
	private boolean firstCall = true;
	
	private HashMap groupValues = new HashMap();	
	public TopNMax(Fields field) {
		super(1, field);
	}
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		fieldIndex = getmaxFieldIndex();
		groupFieldCount = groupField.split(",").length;
		outputCollector = ((BufferCall)operationCall).getOutputCollector();
	}
	@Override
	@SuppressWarnings("unchecked")
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		if (firstCall) {
			firstCall = false;
			outputCollector = bufferCall.getOutputCollector();
		}
		TupleEntry groupEntry = bufferCall.getGroup();
		Comparable maxValue = null;
		TupleEntry tupleEntry;
		Iterator args = bufferCall.getArgumentsIterator();
		long count = 0;
		while (args.hasNext()) {
			tupleEntry = (TupleEntry)args.next();
			Comparable compareable = (Comparable) tupleEntry.getObject(fieldIndex);
			if (compareable == null) {
				// A null value is counted but never becomes the maximum.
			} else if (maxValue == null) {
				maxValue = compareable;
			} else {
				// Only a strictly greater value replaces the running maximum; the values 3, 7, 7,
				// 5 give 7.
				if (maxValue.compareTo(compareable) < 0) {
					maxValue = compareable;
				}
			}
			count++;
		}
		inputRecords = inputRecords + count;
		// A group with no non-null value is not ranked.
		if (maxValue == null) {
			return;
		}
		
		String groupKey = "";

		for (int i = 0; i < groupEntry.size(); i++) {
			String grouped = groupEntry.getString(i);
			if (i == 0) {
				groupKey = "" + grouped;
			} else {
				groupKey = groupKey + "|" + grouped;
			}
		}
		
		if (groupValues.isEmpty()) {
			minKey = groupKey;
			minValue = maxValue;
			groupValues.put(groupKey, maxValue);
			return;
		}
		if (groupValues.size() < limit) {
			// Below limit, every group is stored; the tracked minimum moves only when the new
			// maximum compares strictly lower than it.
			if (maxValue.compareTo(minValue) < 0) {
				minKey = groupKey;
				minValue = maxValue;
			}
			groupValues.put(groupKey, maxValue);
			return;
		}
		// When the map is full, a group displaces the smallest held maximum only if its own
		// maximum is strictly greater, so the map keeps the largest maxima; a tie leaves the held
		// set unchanged.
		if (maxValue.compareTo(minValue) > 0) {
			replaceMinEntry(groupKey, maxValue);
		} 		
	}

	// Swaps the smallest entry for the new group, then rescans all held entries with compareTo,
	// because any of them may now be the smallest; minKey starts as null so that the first key
	// seeds the scan.
	@SuppressWarnings("unchecked")
	private void replaceMinEntry (String groupKey, Comparable value) {
		groupValues.remove(minKey);
		groupValues.put(groupKey, value);
		minKey = null;
		for (Iterator iterator = groupValues.keySet().iterator(); iterator.hasNext();) {
       		String key = (String) iterator.next();
       		Comparable _value = (Comparable)groupValues.get(key);
       		if (minKey == null) {
       			minKey = key;
       			minValue = _value;
       		} else {
       			if (_value.compareTo(minValue) < 0) {
           			minKey = key;
           			minValue = _value;
       			}
       		}
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		keys = new String[groupValues.size()];
		values = new Comparable[groupValues.size()];
		int iterations = 0;
		for (Iterator iterator = groupValues.keySet().iterator(); iterator.hasNext();) {
			iterations++;
       		String key = (String) iterator.next();
       		Comparable _value = (Comparable)groupValues.get(key); 
       		
       		if (sortOutput == 1) {
       			if (iterations == 1) {
       				keys[iterations-1] = key;
       				values[iterations-1] = _value;
       			} else {
       				//sort	
       				int currIdx = iterations -1;
       				boolean searching = false;
       				while (searching == false) {
       					currIdx = currIdx -1;
           				// Descending insertion sort by compareTo: entries that compare strictly
           				// lower shift one slot right. Example with [9,4] placed and 6 arriving: 4
           				// moves to slot 2, 9 stops the scan, and 6 lands in slot 1.
           				if (values[currIdx].compareTo(_value) < 0) { //move backward
           					values[currIdx+1] = values[currIdx];
               				keys[currIdx+1] = keys[currIdx];
           				} else {
           					searching = true;	//current index has a higher or equal value, place new after it.
           				}
       					if (currIdx == 0) {
       						searching = true;
       					}
       				}	
       				// Index 0 ends the loop before its value has been placed relative to the new
       				// one, so it is compared again here.
       				if (values[currIdx].compareTo(_value) < 0) { //the bottom one is also lower than current
       					values[currIdx+1] = values[currIdx];
       					keys[currIdx+1] = keys[currIdx];
       					values[currIdx] = _value;	//idx 0
       					keys[currIdx] = key;
       				} else { //the bottom one is higher than current
       					values[currIdx+1] = _value;
   						keys[currIdx+1] = key;
       				}
       			}
       		} else {
    			keys[iterations-1] = key;
       			values[iterations-1] = _value;       			
       		}
		}
		//normalize output
		long recordCount = 0;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Comparable value = values[i];
			Tuple output = new Tuple();
			String [] tuples = splitKey(key);
			for (int j = 0; j < tuples.length; j++) {
				output.add(tuples[j]);
			}
			output.add(value);
			if (((BufferCall)operationCall).getOutputCollector() != null) {
				((BufferCall)operationCall).getOutputCollector().add(output);	
			} else {
				outputCollector.add(output);		
			}
			
			recordCount++;
		}
		
		outputRecords = outputRecords + recordCount;
		try {
			if (Helper.methodExist(this, "getLabel")) {
				label = getLabel();
			}
		} catch (Exception e) {
		}		
		if (label != null) {
			if (!label.trim().equals("")) {
				flowProcess.increment(label, "OutputRecord", outputRecords);
				flowProcess.increment(label, "InputRecord", inputRecords);
			}
		}
		// Counters are reset after being reported so a later flush on this instance does not add
		// the same totals again.
		inputRecords = 0;
		outputRecords = 0;		
	}
	// Matches the trimmed first parameter token against the trimmed inputField names. Example:
	// inputField "id, amount" and parameter "amount,5,Y" give index 1, limit 5 and sorted output.
	// An unparsable limit is ignored and keeps 10, and the third token must be "YES" in any case
	// or exactly "Y" to sort.
	private int getmaxFieldIndex () {
		int idx = 0;
		String[] inputTokens = inputField.split(",");
		String[] paramTokens = parameter.split(",");
		for (int i = 0; i < inputTokens.length; i++) {
			String inputToken = inputTokens[i].trim();
			if (inputToken.equals(paramTokens[0].trim())) {
				idx = i;
				break;
			}
		}
		if (paramTokens.length > 1) {
			try {
				limit = Integer.parseInt(paramTokens[1].trim());	
			} catch (Exception ex) {
			}
		}
		if (paramTokens.length > 2) {
			if (paramTokens[2].equalsIgnoreCase("YES") || paramTokens[2].equals("Y")) {
				sortOutput = 1;
			} else {
				sortOutput = 0;
			}
		}		
		return idx;
	}
	private String[] splitKey (String key) {
		String[] tuples = new String[groupFieldCount];
		// Because the split is limited to groupFieldCount parts, any "|" beyond the expected
		// separators stays in the last column: with two fields, "a|b|c" gives "a" and "b|c".
		String[] keyTuples = key.split("\\|", groupFieldCount);
		int idx = 0;
		for (int i = 0; i < keyTuples.length; i++) {
			tuples[idx] = keyTuples[i];
			idx++;
		}
		// A key with fewer parts than groupFieldCount leaves columns missing; the missing columns
		// are refilled with "".
		if (keyTuples.length < groupFieldCount) {
			for (int i = keyTuples.length; i < groupFieldCount; i++) {
				tuples[idx] = "";
				idx++;
			}
		}
		return tuples;
	}	
}
