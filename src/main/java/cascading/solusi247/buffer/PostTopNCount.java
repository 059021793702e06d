/*
 * Counts, per group, the entries packed into one argument field and keeps the topN groups with the
 * largest counts across all groups, emitting them in flush. prepare reads the field index, topN
 * and sort flag from the parameter. Each operate call counts one group's entries and builds an
 * escaped key from the group values. It then admits the key into countsByKey, while minKey and
 * minCount track the smallest kept count for replaceMinEntry. flush sorts the kept keys by
 * descending count and decodes each key back into group columns. It emits them with their counts,
 * then publishes and resets the record counters.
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
 * Keeps the topN groups with the most values, counted across every group this instance sees.
 * Output is emitted only in flush.
 */
public class PostTopNCount extends BaseBuffer247 {
    private int topN = 10;
    private String minKey = "";
    /**
     * Once countsByKey is non-empty, minKey and minCount describe its smallest entry. Admission in
     * operate depends on this.
     */
    private long minCount = 0;
    private int groupFieldCount = 0;
    /**
     * 1 emits groups by descending count. 0 emits them in HashMap iteration order.
     */
    private int sortEnabled = 1;
    private long[] counts;
    private String[] keys;
    private int countFieldIndex = 0;
    private String label;
    private long inputCount = 0;
    private long outputCount = 0;
    private TupleEntryCollector collector;
    private boolean firstCall = true;

    private HashMap countsByKey = new HashMap();

    public PostTopNCount(Fields fields) {
        super(1, fields);
    }

    @Override
    public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
        countFieldIndex = getCountFieldIndex();
        String[] grpFlds = groupField.split(",");
        groupFieldCount = grpFlds.length;
        // An early collector taken from prepare's call, cast to BufferCall. The first operate call
        // replaces it.
        collector = ((BufferCall) operationCall).getOutputCollector();
    }

    public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

        // The collector from the first operate call is kept as a fallback for flush.
        if (firstCall) {
            firstCall = false;
            collector = bufferCall.getOutputCollector();
        }
        TupleEntry group = bufferCall.getGroup();
        long lCount = 0;
        long cnt = 0;
        Iterator itr = bufferCall.getArgumentsIterator();

        while (itr.hasNext()) {
            TupleEntry tupleEntry = (TupleEntry) itr.next();
            String val = tupleEntry.getString(countFieldIndex);
            if (val != null) {
                String[] vals = val.split("Ò");
                // Each non-null value adds its number of "Ò"-separated parts, so "aÒbÒc" adds 3.
                // An empty string still adds 1, because split returns one empty element.
                lCount += vals.length;
                cnt++;
            } // end if
        } // end while
        // inputCount counts tuples with a non-null value, not the entries.
        inputCount += cnt;
        String gtkey = "";

        for (int g = 0, sz = group.size(); g < sz; g++) {
            String tmp = group.getString(g);
            // Backslash is escaped to "\b" before pipe is escaped to "\p", so "|" never appears
            // inside a column and can separate them, e.g. "a|b" becomes "a\pb". A null value stays
            // null and becomes the text "null".
            if (tmp != null)
                tmp = tmp.replace("\\", "\\b").replace("|", "\\p");
            if (g == 0)
                gtkey = "" + tmp;
            else
                gtkey = gtkey + "|" + tmp;
        }
        String key = gtkey;
        
        // An empty map marks the very first group. Below topN, every group is added and the
        // smallest count is tracked.
        if (countsByKey.isEmpty()) {
            minKey = key;
            minCount = lCount;
            countsByKey.put(key, lCount);
        } else if (countsByKey.size() < topN) {
            if (lCount < minCount) {
                minKey = key;
                minCount = lCount;
            } // end if
            countsByKey.put(key, lCount);
        } else if (lCount > minCount) {
            replaceMinEntry(key, lCount);
        } // end if-else
    }

    /**
     * Removes the current minimum, inserts the new entry, then rescans every entry for the new
     * smallest count. With topN 2 and {a:1, b:4}, a new c:3 evicts a, and c becomes the minimum.
     */
    private void replaceMinEntry(String key, long value) {
        countsByKey.remove(minKey);

        countsByKey.put(key, value);

        minKey = null;

        for (Iterator it = countsByKey.keySet().iterator(); it.hasNext();) {
            String thisKey = (String) it.next();
            Long count = (Long) countsByKey.get(thisKey);

            if (minKey == null) {
                minKey = thisKey;
                minCount = count;
            } // end if
            else {
                if (count < minCount) {
                    minKey = thisKey;
                    minCount = count;
                } // end if
            } // end if-else
        } // end for
    }

    @Override
    public void flush(FlowProcess flowProcess, OperationCall operationCall) {

        // Builds the arrays by insertion sort, descending. Each new count shifts smaller ones one
        // slot toward the end, and the check after the loop places it in front when the walk
        // reaches slot 0. Equal counts keep HashMap iteration order.
        keys = new String[countsByKey.size()];
        counts = new long[countsByKey.size()];
        int x = 0;
        Iterator it = countsByKey.keySet().iterator();
        while (it.hasNext()) {
            x++;
            String thisKey = (String) it.next();
            Long count = (Long) countsByKey.get(thisKey);

            if (sortEnabled == 1) {
                if (x == 1) {
                    keys[x - 1] = thisKey;
                    counts[x - 1] = count;
                } else {
                    int y = x - 1;
                    boolean done = false;

                    while (!done) {
                        y--;
                        if (counts[y] < count) {
                            counts[y + 1] = counts[y];
                            keys[y + 1] = keys[y];
                        } else {
                            done = true;
                        } // end if-else
                        if (y == 0) {
                            done = true;
                        } // end if
                    } // end while

                    if (counts[y] < count) {
                        counts[y + 1] = counts[y];
                        keys[y + 1] = keys[y];

                        counts[y] = count;
                        keys[y] = thisKey;
                    } else {
                        counts[y + 1] = count;
                        keys[y + 1] = thisKey;
                    } // end if-else
                } // end if-else
            } else {
                keys[x - 1] = thisKey;
                counts[x - 1] = count;
            } // end if-else
        } // end while

        long emitted = 0;

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // The count is added as a Long with no conversion to the output field type.
            Long val = (Long) counts[i];

            Tuple tuple = new Tuple();
            String[] groupFlds = splitGroupKey(key);
            for (int x1 = 0; x1 < groupFlds.length; x1++) {
                tuple.add(groupFlds[x1]);
            }

            tuple.add(val);

            // Uses the flush call's collector when it has one, otherwise the one saved from
            // operate.
            if (((BufferCall) operationCall).getOutputCollector() != null) {
                ((BufferCall) operationCall).getOutputCollector().add(tuple);
            } else {
                collector.add(tuple);
            } // end if-else
            emitted++;
        }
        outputCount += emitted;
        try {
            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception e) {
        }

        // Counters are published in flush, only under a non-blank label, and reset afterwards.
        if (label != null && !label.trim().equals("")) {
            flowProcess.increment(label, "OutputRecord", outputCount);
            flowProcess.increment(label, "InputRecord", inputCount);
        } // end if
        inputCount = 0;
        outputCount = 0;
    }

    private int getCountFieldIndex() {
        String[] fieldNames = inputField.split(",");

        // The parameter has the form "field[,topN[,sort]]". An unparsable topN prints a stack
        // trace and keeps 10. Sorting stays on only for "YES" in any case or an exact "Y".
        String[] par = parameter.split(",");
        int idx = 0;
        for (int i = 0; i < fieldNames.length; i++) {
            String tmpField = fieldNames[i].trim();
            if (tmpField.equals(par[0].trim())) {
                idx = i;
                break;
            }
        }
        if (par.length > 1) {
            try {
                topN = Integer.parseInt(par[1].trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (par.length > 2) {
            if (par[2].equalsIgnoreCase("YES") || par[2].equals("Y")) {
                sortEnabled = 1;
            } else
                sortEnabled = 0;
        }
        return idx;
    }

    private String[] splitGroupKey(String key) {
        String[] columns = new String[groupFieldCount];
        int idx = 0;
        // Split without a limit drops trailing empty strings, which the padding below restores.
        // For example, key "a||" with three group fields splits to ["a"] and becomes ["a", "",
        // ""].
        String[] grpFlds = key.split("\\|");
        for (int i = 0; i < grpFlds.length; i++) {
            // "\p" must be decoded before "\b". The original text "\p" is encoded as "\bp":
            // decoding "\b" first would turn it into "\p" and then wrongly into "|".
            columns[idx] = grpFlds[i].replace("\\p", "|").replace("\\b", "\\");
            idx++;
        }
        if (grpFlds.length < groupFieldCount) {
            for (int i = idx; i < groupFieldCount; i++) {
                columns[i] = "";
                idx++;
            }
        }
        return columns;

    }
}
