/*
 * Counts, per group, how many values one chosen field holds and keeps the groups with the smallest
 * counts, at most limit of them. prepare must run first, since it reads the field position, limit
 * and sort flag from the parameter. operate builds a joined key for each group and updates the
 * shared counts map and its tracked largest entry. flush sorts largest first when asked, splits
 * each key back into group values followed by the count, and reports and zeroes the record
 * counters.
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

public class PostBottomNCount extends BaseBuffer247 {
    /**
     * Maps each joined group key to its Long count; worstKey and worstValue point at its largest
     * entry, which a smaller count evicts once the map is full.
     */
    private HashMap counts;
    private int limit;
    private String worstKey;
    private long worstValue;
    private int groupFieldCount;
    private int sortOrder;
    private long[] sortedCounts;
    private String[] sortedKeys;
    /**
     * Fallback for flush when its own call has no collector; set in prepare and replaced by the
     * first operate call's collector.
     */
    private TupleEntryCollector collector;
    private int countFieldIndex;
    private boolean firstCall;
    private long inputRecords;
    private long outputRecords;
    private String label;
    public PostBottomNCount(Fields fields) {
        super(1, fields);
        counts = new HashMap();
        limit = 10;
        worstKey = "";
        worstValue = 0L;
        groupFieldCount = 0;
        sortOrder = 1;
        countFieldIndex = 0;
        firstCall = true;
        inputRecords = 0L;
        outputRecords = 0L;
    }
    @Override
    public void prepare(FlowProcess flowprocess,
            OperationCall call) {
        // Also sets limit and sortOrder, so those keep their defaults until prepare runs.
        countFieldIndex = getCountFieldIndex();
        groupFieldCount = groupField.split(",").length;
        collector = ((BufferCall) call).getOutputCollector();
    }

    public void operate(FlowProcess flowprocess, BufferCall call) {
        // Flush falls back to this collector when its own call has none.
        if (firstCall) {
            firstCall = false;

            collector = call.getOutputCollector();
        }
        TupleEntry group = call.getGroup();
        long records = 0L;
        long valueCount = 0L;
        for (Iterator iterator = call.getArgumentsIterator(); iterator
                .hasNext();) {
            TupleEntry entry = (TupleEntry) iterator.next();
            String value = entry.getString(countFieldIndex);

            if (value != null) {

                String[] substr = value.split("Ò");
                // The count is the number of separator-joined pieces, not a numeric sum: one tuple
                // with "a" and one with two joined pieces give 3. A non-null empty value still
                // counts as one.
                valueCount += substr.length;
                records++;
            }
        }

        // A group whose values are all null is still ranked, with count 0.
        inputRecords += records;
        String s = joinGroup(group);
        if (counts.isEmpty()) {
            worstKey = s;
            worstValue = valueCount;
            counts.put(s, new Long(valueCount));
        } else if (counts.size() < limit) {
            if (valueCount > worstValue) {
                worstKey = s;
                worstValue = valueCount;
            }
            counts.put(s, new Long(valueCount));
        } else if (valueCount < worstValue) {
            replaceWorst(s, valueCount);
        }
    }

    // Drops the largest kept entry, adds the new one and finds the new largest.
    private void replaceWorst(String s, long l) {
        counts.remove(worstKey);
        counts.put(s, new Long(l));
        // null makes the first entry of the rescan the largest so far.
        worstKey = null;
        for (Iterator iterator = counts.keySet().iterator(); iterator.hasNext(); ) {
            s = (String) iterator.next();
            Long count = (Long) counts.get(s);


            if (worstKey == null) {
                worstKey = s;
                worstValue = count.longValue();
            } else if (count.longValue() > worstValue) {
                worstKey = s;
                worstValue = count.longValue();
            }
        }

    }

    @Override
    public void flush(FlowProcess flowprocess, OperationCall call) {
        sortedKeys = new String[counts.size()];
        sortedCounts = new long[counts.size()];
        int i = 0;
        for (Iterator iterator = counts.keySet().iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            Long value = (Long) counts.get(s);
            i++;
            if (sortOrder == 1) {
                // insertion sort, largest count first
                byte done = 0;
                // k starts at the free slot just past the sorted part.
                int k = i - 1;
                if (k == 0) {
                    sortedKeys[i - 1] = s;
                    sortedCounts[i - 1] = value.longValue();

                } else {
                    // Shifts each smaller count one place right and stops at a count not below the
                    // new one or at slot 0.
                    while (done == 0) {
                        k--;
                        // Counts are compared as doubles, which is exact below 2^53.
                        double l = sortedCounts[k];
                        if (l < value.longValue()) {
                            sortedCounts[k + 1] = sortedCounts[k];
                            sortedKeys[k + 1] = sortedKeys[k];
                        } else {
                            done = 1;
                        }
                        if (k == 0) {
                            done = 1;
                        }
                    }
                    // True only if the walk moved slot 0, so the new count goes first; otherwise
                    // it lands just after the count that stopped the walk, keeping ties in arrival
                    // order.
                    if (sortedCounts[k] < value.longValue()) {
                        sortedCounts[k + 1] = sortedCounts[k];
                        sortedKeys[k + 1] = sortedKeys[k];
                        sortedCounts[k] = value.longValue();
                        sortedKeys[k] = s;
                    } else {
                        sortedCounts[k + 1] = value.longValue();
                        sortedKeys[k + 1] = s;
                    }
                }
            } else {
                // Unsorted output follows the HashMap's iteration order.
                sortedKeys[i - 1] = s;
                sortedCounts[i - 1] = value.longValue();
            }
        }

        long written = 0L;
        for (int j = 0; j < sortedKeys.length; j++) {
            String key = sortedKeys[j];
            Long count = new Long(sortedCounts[j]);
            Tuple tuple = new Tuple();
            String[] parts = splitKey(key);
            for (int n = 0; n < parts.length; n++)
                tuple.add(parts[n]);

            // The count is always written as a Long.
            tuple.add(count);
            // The call's own collector is preferred over the stored one.
            if (((BufferCall)call).getOutputCollector() != null) {
                ((BufferCall)call).getOutputCollector().add(tuple);
            } else {
                collector.add(tuple);
            }
            written++;
        }

        outputRecords += written;
        try {
            if(Helper.methodExist(this, "getLabel")) {
              label = this.getLabel();
            }
          } catch (Exception e) {}
        if (label != null && !label.trim().equals("")) {
          flowprocess.increment(label, "OutputRecord", outputRecords);
          flowprocess.increment(label, "InputRecord", inputRecords);
        }
        // Reset so that a later flush does not report these totals twice.
        inputRecords = 0;
        outputRecords = 0;
    }

    /**
     * Reads the parameter as "field,limit,sortFlag"; "hits,3" picks hits, keeps 3 groups and
     * sorts. A name matching no input field leaves index 0.
     */
    private int getCountFieldIndex() {
        int index = 0;
        String[] fields = inputField.split(",");
        String[] temp = parameter.split(",");

        for (int i = 0; i < fields.length; i++) {
            String s = fields[i].trim();
            if (s.equals(temp[0].trim())) {
                index = i;
                break;
            }
        }

        if (temp.length > 1) {
            try {
                // A limit that does not parse prints a trace and keeps the current value.
                limit = Integer.parseInt(temp[1].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (temp.length > 2) {
            // Not trimmed, so " YES" turns sorting off.
            if (temp[2].equalsIgnoreCase("YES") || temp[2].equals("Y")) {
                sortOrder = 1;
            } else {
                sortOrder = 0;
            }
        }
        return index;
    }

    /**
     * Values are joined with '|'; splitKey splits into at most groupFieldCount pieces.
     */
    private static String joinGroup(TupleEntry entry) {
        String s = "";
        int size = entry.size();
        for (int i = 0; i < size; i++) {
            String value = entry.getString(i);
            if (i == 0)
                s = "" + value;
            else
                s = s + "|" + value;
        }

        return s;
    }

    /**
     * Splits into at most groupFieldCount pieces; a key with fewer pieces is padded with "".
     */
    private String[] splitKey(String s) {
        String[] parts = new String[groupFieldCount];
        // With groupFieldCount 2, "a|b|c" gives "a" and "b|c"; with 3, "a" gives "a", "" and "".
        String[] tokens = s.split("\\|", groupFieldCount);
        int i = 0;

        int j;
        for (j = 0; j < tokens.length; j++) {
            parts[i] = tokens[j];
            i++;
        }

        if (tokens.length < groupFieldCount) {
            for (j = tokens.length; j < groupFieldCount; j++) {
                parts[i] = "";
                i++;
            }

        }
        return parts;
    }

}
