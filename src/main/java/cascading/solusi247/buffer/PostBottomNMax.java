/*
 * Finds each group's largest value of one chosen field, typed by that field's input type code, and
 * keeps the groups whose maxima are smallest, at most limit of them. prepare must run first to
 * read the field position, limit and sort flag. operate converts each value piece, reduces the
 * group to its maximum, and updates the shared maxima map and its tracked largest entry. flush
 * orders entries largest first when asked, splits the joined keys back into group values, writes
 * each maximum in its parsed type, and reports and zeroes the record counters.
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

public class PostBottomNMax extends BaseBuffer247 {
    /**
     * Position in inputField of the named field; it also selects the type code in inputFieldType.
     */
    private int maxFieldIndex;
    /**
     * Maps each joined group key to its maximum; one type code governs every piece, so all entries
     * share a runtime type and compareTo works between them.
     */
    private HashMap maxima;
    private int limit;
    private String worstKey;
    /**
     * null until the first group is kept.
     */
    private Comparable worstValue;
    private int groupFieldCount;
    private int sortOrder;
    private Comparable[] sortedValues;
    private String[] sortedKeys;
    private String label;
    private TupleEntryCollector collector;
    private boolean firstCall;
    private long inputRecords;
    private long outputRecords;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public PostBottomNMax(Fields fields) {
        super(1, fields);
        maxFieldIndex = 0;
        maxima = new HashMap();
        limit = 10;
        worstKey = "";
        worstValue = null;
        groupFieldCount = 0;
        sortOrder = 1;
        firstCall = true;
        inputRecords = 0;
        outputRecords = 0;
    }

    @Override
    public void prepare(FlowProcess flowprocess, OperationCall call) {
        // Also sets limit and sortOrder, which keep their defaults until prepare runs.
        maxFieldIndex = getmaxFieldIndex();
        groupFieldCount = groupField.split(",").length;
        collector = ((BufferCall) call).getOutputCollector();
    }

    @SuppressWarnings("unchecked")
    public void operate(FlowProcess fp, BufferCall bc) {
        // Flush uses this collector when its own call has none.
        if (firstCall) {
            firstCall = false;
            collector = bc.getOutputCollector();
        }
        TupleEntry group = bc.getGroup();
        Object groupValue = null;
        Iterator iterator = bc.getArgumentsIterator();
        long records = 0;
        while (iterator.hasNext()) {
            TupleEntry entry = (TupleEntry) iterator.next();
            String s = entry.getString(maxFieldIndex);
            if (s != null) {
                String[] parts = s.split("Ò");
                for (int i = 0; i < parts.length; i++) {
                    String valstr = parts[i];
                    Comparable value;
                    // The chosen field's type code decides how a piece becomes comparable. Codes 1
                    // and 2 parse as int and then narrow, so "300" becomes the byte 44; a piece
                    // that does not parse throws NumberFormatException out of operate.
                    switch (inputFieldType[maxFieldIndex]) {
                    // String pieces compare by character, so "9" beats "10" as the maximum.
                    case 0:
                    default:
                        value = valstr.toString();
                        break;

                    case 1:
                        value = (byte) Integer.parseInt(valstr);
                        break;

                    case 2:
                        value = (short) Integer.parseInt(valstr);
                        break;

                    case 3:
                        value = Integer.parseInt(valstr);
                        break;

                    case 4:
                        value = Long.parseLong(valstr);
                        break;

                    case 9:
                        value = new Double(valstr);
                        break;

                    case 8:
                        value = Long.parseLong(valstr);
                        break;

                    case 6:
                        value = Double.parseDouble(valstr);
                        break;

                    case 5:
                    case 7:
                        value = valstr.toString();
                        break;
                    }

                    // After the loop, groupValue holds the largest piece over all tuples of the group.
                    if (groupValue == null) {
                        groupValue = value;
                    } else if (((Comparable) groupValue).compareTo(value) < 0) {
                        groupValue = value;
                    }
                }
                records++;
            }
        }
        // inputRecords includes groups that end up skipped below.
        String key = joinGroup(group);
        inputRecords += records;
        // A group with no value in the chosen field has no maximum and is skipped.
        if (groupValue == null) {
            return;
        }
        if (maxima.isEmpty()) {
            worstKey = key;
            worstValue = (Comparable) groupValue;
            maxima.put(key, groupValue);
        } else if (maxima.size() < limit) {
            if (((Comparable) groupValue).compareTo(worstValue) > 0) {
                worstKey = key;
                worstValue = (Comparable) groupValue;
            }
            maxima.put(key, groupValue);
        } else if (((Comparable) groupValue).compareTo(worstValue) < 0) {
            replaceWorst(key, (Comparable) groupValue);
        }
    }

    // Drops the largest kept entry, adds the new one and finds the new largest.
    @SuppressWarnings("unchecked")
    private void replaceWorst(String s, Comparable comparable) {
        maxima.remove(worstKey);
        maxima.put(s, comparable);
        // null makes the rescan's first entry the largest so far.
        worstKey = null;
        for (Iterator iterator = maxima.keySet().iterator(); iterator.hasNext(); ) {
            s = (String) iterator.next();
            Comparable value = (Comparable) maxima.get(s);

            if (worstKey == null) {
                worstKey = s;
                worstValue = value;
            } else if (value.compareTo(worstValue) > 0) {
                worstKey = s;
                worstValue = value;
            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public void flush(FlowProcess fp, OperationCall call) {
        sortedKeys = new String[maxima.size()];
        sortedValues = new Comparable[maxima.size()];
        int i = 0;
        for (Iterator iterator = maxima.keySet().iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            Comparable comparable = (Comparable) maxima.get(s);
            i++;
            if (sortOrder == 1) {
                // insertion sort, largest value first
                byte done = 0;
                // k starts at the free slot just past the sorted part.
                int k = i - 1;
                if (k == 0) {
                    sortedKeys[i - 1] = s;
                    sortedValues[i - 1] = comparable;

                } else {
                    // Shifts each smaller value one place right and stops at a value not below the
                    // new one or at slot 0.
                    while (done == 0) {
                        k--;
                        Comparable current = sortedValues[k];
                        if (current.compareTo(comparable) < 0) {
                            sortedValues[k + 1] = sortedValues[k];
                            sortedKeys[k + 1] = sortedKeys[k];
                        } else {
                            done = 1;
                        }
                        if (k == 0) {
                            done = 1;
                        }
                    }
                    // True only if the walk moved slot 0, so the new value goes first; otherwise
                    // it lands after the value that stopped the walk, keeping ties in arrival
                    // order.
                    if (sortedValues[k].compareTo(comparable) < 0) {
                        sortedValues[k + 1] = sortedValues[k];
                        sortedKeys[k + 1] = sortedKeys[k];
                        sortedValues[k] = comparable;
                        sortedKeys[k] = s;
                    } else {
                        sortedValues[k + 1] = comparable;
                        sortedKeys[k + 1] = s;
                    }
                }
            } else {
                // Unsorted output follows the HashMap's iteration order.
                sortedKeys[i - 1] = s;
                sortedValues[i - 1] = comparable;
            }
        }

        long written = 0L;
        for (int j = 0; j < sortedKeys.length; j++) {
            String key = sortedKeys[j];
            Comparable value = sortedValues[j];
            Tuple tuple = new Tuple();
            String[] parts = splitKey(key);
            for (int n = 0; n < parts.length; n++)
                tuple.add(parts[n]);

            // The maximum is written in the type it was parsed to, such as Integer for code 3.
            tuple.add(value);
            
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
            // A failed lookup is ignored and label keeps any earlier value.
            if(Helper.methodExist(this, "getLabel")) {
              label = getLabel();
            }
          } catch (Exception e) {}
        if (label != null && !label.trim().equals("")) {
            fp.increment(label, "OutputRecord", outputRecords);
            fp.increment(label, "InputRecord", inputRecords);
        }
        // Reset so that a later flush does not repeat these totals.
        inputRecords = 0L;
        outputRecords = 0L;
    }

    /**
     * Reads the parameter as "field,limit,sortFlag"; "price,3,YES" picks price, keeps 3 groups and
     * sorts. An unmatched name leaves index 0.
     */
    private int getmaxFieldIndex() {
        int maxFieldIndex = 0;
        String[] fields = this.inputField.split(",");
        String[] temp = this.parameter.split(",");
        for (int i = 0; i < fields.length; i++) {
            String s = fields[i].trim();
            if (s.equals(temp[0].trim())) {
                maxFieldIndex = i;
                break;
            }
        }

        if (temp.length > 1) {
            try {
                // A limit that does not parse is skipped, keeping the current value.
                limit = Integer.parseInt(temp[1].trim());
            } catch (Exception e) {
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
        return maxFieldIndex;
    }

    /**
     * Group values are joined with '|'; splitKey splits into at most groupFieldCount pieces.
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
