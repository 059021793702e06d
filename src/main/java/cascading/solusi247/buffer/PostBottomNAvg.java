/*
 * Averages one chosen field per group and keeps a bounded set of the smallest averages until
 * flush. prepare reads the field position, the limit and the sort flag from the parameter, so it
 * must run before operate. Each operate call reduces one group to a joined string key and an
 * average, then updates the shared averages map together with worstKey and worstValue. flush
 * orders the kept entries, splits each key back into group values, converts the average to the
 * last output type, and adds Cascading counters before zeroing the record totals.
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
 * Keeps, across all groups seen by this instance, the groups with the smallest average of one
 * field, at most limit of them. Flush writes each one as its group fields followed by the
 * average.
 */
public class PostBottomNAvg extends BaseBuffer247 {
    /**
     * Position, within the comma-separated inputField list, of the field named by the first
     * parameter item; 0 when no name matches.
     */
    private int avgFieldIndex;
    /**
     * Maps each joined group key to its Double average; worstKey and worstValue point at its
     * largest entry, which is evicted when the map is full and a smaller average arrives.
     */
    private HashMap averages;
    private int limit;
    private String worstKey;
    private double worstValue;
    private int groupFieldCount;
    /**
     * 1 writes the kept groups largest average first; 0 writes them in the HashMap's iteration
     * order.
     */
    private int sortOrder;
    private double[] sortedValues;
    private String[] sortedKeys;
    /**
     * Set in prepare and again by the first operate call; flush adds to it only when its own call
     * yields no collector.
     */
    private TupleEntryCollector collector;
    private boolean firstCall;
    /**
     * inputRecords counts tuples with a non-null value across all groups, outputRecords counts
     * written tuples; both are reported and zeroed in flush.
     */
    private long inputRecords;
    private long outputRecords;
    private String label;

    public PostBottomNAvg(Fields fields) {
        super(1, fields);
        avgFieldIndex = 0;
        averages = new HashMap();
        limit = 10;
        worstKey = "";
        worstValue = 0.0D;
        groupFieldCount = 0;
        sortOrder = 1;
        firstCall = true;
        inputRecords = 0L;
        outputRecords = 0L;
    }

    @Override
    public void prepare(FlowProcess process, OperationCall call) {
        // getavgFieldIndex also sets limit and sortOrder, so those hold their defaults until
        // prepare runs.
        avgFieldIndex = getavgFieldIndex();
        // One group value per comma-separated name, so "region,city" gives 2; splitKey relies on
        // this count to rebuild the tuple.
        groupFieldCount = groupField.split(",").length;
        collector = ((BufferCall) call).getOutputCollector();
    }

    public void operate(FlowProcess process, BufferCall call) {
        // The collector from the first group is kept because flush may be handed a call without
        // one.
        if (firstCall) {
            firstCall = false;
            collector = call.getOutputCollector();
        }
        TupleEntry group = call.getGroup();
        double sumAvg = 0.0D;
        long valueCount = 0L;
        long records = 0L;
        Iterator argIter = call.getArgumentsIterator();
        while (argIter.hasNext()) {
            TupleEntry entry = (TupleEntry) argIter.next();
            String s = entry.getString(avgFieldIndex);
            if (s != null) {
                // A field value may carry several numbers joined by the separator, and each piece
                // counts on its own: pieces "2" and "4" in one tuple and "6" in another give 12
                // over 3 pieces, average 4.
                String[] substr = s.split("Ò");
                for (int j = 0; j < substr.length; j++) {
                    try {
                        sumAvg += Double.parseDouble(substr[j]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    valueCount++;
                }

                // records counts tuples, not pieces.
                records++;
            }
        }
        inputRecords += records;
        // Splitting even an empty string yields one piece, so valueCount is zero only when every
        // tuple had a null value; such a group is not kept.
        if (valueCount == 0L) {
            return;
        }

        String key = joinGroup(group);
        double average = sumAvg / valueCount;
        // An empty map means nothing is kept yet, so the first group seeds the map and the
        // largest kept value.
        if (averages.isEmpty()) {
            worstKey = key;
            worstValue = average;
            averages.put(key, new Double(average));
        } else if (averages.size() < limit) {
            if (average > worstValue) {
                worstKey = key;
                worstValue = average;
            }
            averages.put(key, new Double(average));
        } else if (average < worstValue) {
            replaceWorst(key, average);
        }
    }

    // Drops the largest kept entry, adds the new one and finds the new largest.
    private void replaceWorst(String grouping, double average) {
        averages.remove(worstKey);
        averages.put(grouping, new Double(average));
        // null tells the rescan that nothing has been seen yet, so its first entry seeds the
        // largest.
        worstKey = null;
        for (Iterator iterator = averages.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Double value = (Double) averages.get(key);
            if (worstKey == null) {
                worstKey = key;
                worstValue = value.doubleValue();
            } else if (value.doubleValue() > worstValue) {
                worstKey = key;
                worstValue = value.doubleValue();
            }
        }

    }

    @Override
    public void flush(FlowProcess process, OperationCall call) {
        sortedKeys = new String[averages.size()];
        sortedValues = new double[averages.size()];
        int i = 0;
        for (Iterator iterator = averages.keySet().iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            Double value = (Double) averages.get(s);
            // After the increment i counts the current entry, so k = i - 1 is the free slot just
            // past the sorted part.
            i++;
            double d = value.doubleValue();
            if (sortOrder == 1) {
                // insertion sort, largest value first
                byte done = 0;
                int k = i - 1;

                if (k == 0) {
                    sortedKeys[i - 1] = s;
                    sortedValues[i - 1] = d;
                } else {
                    // Walks k down from the free slot, moving each smaller value one place right,
                    // and stops at the first value not below d or at slot 0.
                    while (done == 0) {
                        k--;
                        double current = sortedValues[k];
                        if (current < d) {
                            sortedValues[k + 1] = sortedValues[k];
                            sortedKeys[k + 1] = sortedKeys[k];
                        } else {
                            done = 1;
                        }
                        if (k == 0) {
                            done = 1;
                        }
                    }

                    // True only when the walk reached slot 0 and moved it, so d goes first;
                    // otherwise d lands just after the value that stopped the walk. Inserting 3,
                    // 7, 5 gives [3], then [7, 3], then [7, 5, 3]; equal values keep their arrival
                    // order.
                    if (sortedValues[k] < d) {
                        sortedValues[k + 1] = sortedValues[k];
                        sortedKeys[k + 1] = sortedKeys[k];
                        sortedValues[k] = d;
                        sortedKeys[k] = s;
                    } else {
                        sortedValues[k + 1] = d;
                        sortedKeys[k + 1] = s;
                    }
                }
            } else {
                sortedKeys[i - 1] = s;
                sortedValues[i - 1] = d;
            }
        }

        long written = 0L;
        for (int j = 0; j < sortedKeys.length; j++) {
            String key = sortedKeys[j];
            Double average = new Double(sortedValues[j]);
            Tuple tuple = new Tuple();
            String[] parts = splitKey(key);
            for (int n = 0; n < parts.length; n++)
                tuple.add(parts[n]);

            Object obj = null;
            // The last output type code picks the Java type of the average column. The integral
            // cases truncate toward zero, so 3.75 becomes 3, and the byte and short cases also
            // wrap, so 300.0 becomes the byte 44.
            switch (outputFieldType[outputFieldType.length - 1]) {
            case 0:     
                obj = average.toString();
                break;

            case 1:     
                obj = new Byte(average.byteValue());
                break;

            case 2:     
                obj = new Short(average.shortValue());
                break;

            case 3:     
                obj = new Integer(average.intValue());
                break;

            case 4:     
                obj = new Long(average.longValue());
                break;

            case 9:     
                obj = average;
                break;

            case 8:     
                obj = new Long(average.longValue());
                break;

            case 6:     
                obj = new Double(average.doubleValue());
                break;

            case 5:     
            case 7:     
            default:
                obj = average.toString();
                break;
            }
            tuple.add(obj);
            // The call's own collector is preferred; the stored one serves when the call has none.
            if (((BufferCall)call).getOutputCollector() != null) {
            ((BufferCall)call).getOutputCollector().add(tuple);
            } else {
                collector.add(tuple);
            }
            written++;
        }

        outputRecords += written;
        try {
            // Any exception from the lookup is ignored, and label then keeps the value from an
            // earlier flush, or null.
            if(Helper.methodExist(this, "getLabel")) {
              label = getLabel();
            }
          } catch (Exception e) {
          }
        // Counters are added only under a non-blank label, as that group with the names
        // OutputRecord and InputRecord.
        if (label != null && !label.trim().equals("")) {
            process.increment(label, "OutputRecord", outputRecords);
            process.increment(label, "InputRecord", inputRecords);
        }
        // Reset so that a later flush on the same instance does not add these counts again.
        inputRecords = 0L;
        outputRecords = 0L;
    }

    /**
     * Reads the parameter as "field,limit,sortFlag"; "amount,5,N" gives the index of amount, limit
     * 5 and unsorted output.
     */
    private int getavgFieldIndex() {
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

        // A limit that does not parse is skipped, leaving the current value.
        if (temp.length > 1) {
            try {
                limit = Integer.parseInt(temp[1].trim());
            } catch (Exception e) {
            }
        }
        if (temp.length > 2) {
            // The flag is not trimmed, so " YES" after a comma and space turns sorting off; only
            // "Y" or "YES" in any case turns it on.
            if (temp[2].equalsIgnoreCase("YES") || temp[2].equals("Y")) {
                sortOrder = 1;
            } else {
                sortOrder = 0;
            }
        }
        return index;
    }

    /**
     * Group values are joined with '|' in order; splitKey splits into at most groupFieldCount
     * pieces.
     */
    private static String joinGroup(TupleEntry entry) {
        // A group value holding '|' shifts the later split: with two group fields, values "a|b"
        // and "c" give "a|b|c", which splitKey returns as "a" and "b|c".
        String s = "";
        int size = entry.size();
        for (int i = 0; i < size; i++) {
            String value = entry.getString(i);
            if (i == 0)
                s = s + value;
            else
                s = s + "|" + value;
        }

        return s;
    }

    /**
     * Splits into at most groupFieldCount pieces; a key with fewer pieces is padded with "".
     */
    private String[] splitKey(String s) {
        // With groupFieldCount 3, the key "x|y" comes back as "x", "y" and "".
        String[] parts = new String[groupFieldCount];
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
