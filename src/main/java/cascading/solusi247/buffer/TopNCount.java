/*
 * Ranks groups by how many argument tuples each one carries. Each operate call counts one group's
 * tuples, joins its group values into a "|"-separated key and updates groupCounts, a map that
 * stops growing once it reaches limit and tracks its smallest entry in minKey and minCount.
 * prepare must run first, since it sets limit, sortOutput and groupFieldCount from the inherited
 * parameter and groupField strings. flush copies the map into parallel arrays, optionally sorted
 * by count from highest to lowest, splits each key back into columns, emits them and reports input
 * and output record counters under the label.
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
 * Emits, in flush, at most limit groups with the highest record counts. Each output tuple holds
 * the group values followed by the count.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class TopNCount extends BaseBuffer247{
	private int limit = 10;
	// Key and count of the smallest held entry, so each new group is tested against one value
	// instead of a scan of the map.
	private String minKey = "";
	private long minCount = 0;

	private int groupFieldCount = 0;
	private int sortOutput = 0;
	
	private long [] counts;
	private String [] keys;
	
	private long inputRecords = 0;
	private long outputRecords = 0;
	private String label;
	private TupleEntryCollector outputCollector;
	
	private boolean firstCall = true;
	
	private HashMap groupCounts = new HashMap();	
	public TopNCount(Fields field) {
		super(1, field);
	}
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		getCountFieldIndex();
		groupFieldCount = groupField.split(",").length;
		outputCollector = ((BufferCall)operationCall).getOutputCollector();
	}
	@Override
	@SuppressWarnings("unchecked")
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		if (firstCall) {
			firstCall = false;
			// The collector is captured here so that flush can fall back to it when its own call
			// returns no collector.
			outputCollector = bufferCall.getOutputCollector();
		}
		TupleEntry groupEntry = bufferCall.getGroup();
		
		long count = 0;
		Iterator args = bufferCall.getArgumentsIterator();
		while (args.hasNext()) {
			args.next();
			count++;
		}
		inputRecords = inputRecords + count;
		
		String groupKey = "";

		// A null group value joins as the text "null"; the values ("x","y") become the key "x|y".
		for (int i = 0; i < groupEntry.size(); i++) {
			String grouped = groupEntry.getString(i);
			if (i == 0) {
				groupKey = "" + grouped;
			} else {
				groupKey = groupKey + "|" + grouped;
			}
		}
		
		if (groupCounts.isEmpty()) {
			minKey = groupKey;
			minCount = count;
			groupCounts.put(groupKey, count);
			return;
		}
		if (groupCounts.size() < limit) {
			if (count < minCount) {
				minKey = groupKey;
				minCount = count;
			}
			groupCounts.put(groupKey, count);
			return;
		}
		// Once the map is full, a group enters only with a count strictly above minCount. Example
		// with limit 2: A:4 and then B:2 fill the map, with B as the minimum; C:3 then replaces B,
		// while a count of 2 would have been dropped.
		if (count > minCount) {
			replaceMinEntry(groupKey, count);
		} 		
	}

	// The new minimum can be any remaining entry, so every held entry is rescanned after the swap:
	// {A:4, C:3} gaining D:5 evicts C, and the scan settles on A:4.
	private void replaceMinEntry (String groupKey, long count) {
		groupCounts.remove(minKey);
		groupCounts.put(groupKey, count);
		minKey = null;
		for (Iterator iterator = groupCounts.keySet().iterator(); iterator.hasNext();) {
       		String key = (String) iterator.next();
       		Long _count = (Long)groupCounts.get(key);
       		if (minKey == null) {
       			minKey = key;
       			minCount = _count;
       		} else {
       			if (_count < minCount) {
           			minKey = key;
           			minCount = _count;
       			}
       		}
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public void flush(FlowProcess flowProcess, OperationCall operationCall) {
		keys = new String[groupCounts.size()];
		counts = new long[groupCounts.size()];
		int iterations = 0;
		for (Iterator iterator = groupCounts.keySet().iterator(); iterator.hasNext();) {
			iterations++;
       		String key = (String) iterator.next();
       		Long _count = (Long)groupCounts.get(key); 
       		
       		// Insertion sort, highest count first: earlier slots with a strictly lower count shift
       		// one slot right until a slot with an equal or higher count, or index 0, is reached.
       		// With [5,3] already placed, an arriving 4 moves 3 to slot 2 and lands in slot 1.
       		if (sortOutput == 1) {
       			if (iterations == 1) {
       				keys[iterations-1] = key;
       				counts[iterations-1] = _count;
       			} else {
       				//sort	
       				int currIdx = iterations -1;
       				boolean searching = false;
       				while (searching == false) {
       					currIdx = currIdx -1;
           				if (counts[currIdx] < _count) { //move backward
               				counts[currIdx+1] = counts[currIdx];
               				keys[currIdx+1] = keys[currIdx];
           				} else {
           					searching = true;	//current index has a higher or equal count, place new after it.
           				}
       					if (currIdx == 0) {
       						searching = true;
       					}
       				}	
       				// The loop can stop at index 0 without having placed the new count before that
       				// slot, so slot 0 is tested once more; an equal count stays after the entry
       				// already placed there.
       				if (counts[currIdx] < _count) { //the bottom one is also lower than current
       					counts[currIdx+1] = counts[currIdx];
   						keys[currIdx+1] = keys[currIdx];
   						counts[currIdx] = _count;	//idx 0
   						keys[currIdx] = key;
       				} else { //the bottom one is higher than current
       					counts[currIdx+1] = _count;
   						keys[currIdx+1] = key;
       				}
       			}
       		} else {
    			keys[iterations-1] = key;
       			counts[iterations-1] = _count;       			
       		}
		}
		//normalize output
		long recordCount = 0;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Long count = counts[i];
			Tuple output = new Tuple();
			String [] tuples = splitKey(key);
			for (int j = 0; j < tuples.length; j++) {
				output.add(tuples[j]);
			}
			output.add(count);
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
	private int getCountFieldIndex () {
		// The first parameter token, untrimmed, sets limit; a token such as " 5" fails to parse,
		// prints a stack trace and leaves 10. The second token enables sorting for "YES" in any
		// case or for exactly "Y". The method returns 0 in every case, and prepare ignores it.
		String[] paramTokens = parameter.split(",");
		
		if (paramTokens.length > 0) {
			try {
				limit = Integer.parseInt(paramTokens[0]);	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (paramTokens.length > 1) {
			if (paramTokens[1].equalsIgnoreCase("YES") || paramTokens[1].equals("Y")) {
				sortOutput = 1;
			} else {
				sortOutput = 0;
			}
		}
		return 0;
	}
	private String[] splitKey (String key) {
		String[] tuples = new String[groupFieldCount];
		// The split yields at most groupFieldCount parts, so any extra "|" stays in the last
		// column: with two fields, "a|b|c" gives "a" and "b|c". A positive limit also keeps
		// trailing empty parts.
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
