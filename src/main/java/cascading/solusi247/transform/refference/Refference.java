/*
 * Looks up each input value in a reference table and returns the matching columns as the output
 * tuple, or passes a single looked-up column on to the next transform in a chain. prepare must run
 * first. It splits the comma-separated parameter string into the file path, key column, splitter,
 * substring spec, value columns and lookup mode, then builds the lookup object that loads the
 * table. Both transform overloads trim the key by the substring spec and fetch the row through
 * getRefference, which keeps a small per-instance cache in front of the lookup. They then shape
 * the result the same way.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Iterator;

public class Refference extends BaseTransform implements Transformation {

    private static final long serialVersionUID = 8939059857449852700L;
    /**
     * Created in prepare and kept afterwards, so the reference table is loaded once per instance.
     */
    private ArrayLookupable lookup;
    private String refFilePath = "";
    private int keyColumn = 0;
    private String splitter = ",";
    private String substringSpec = "";
    /**
     * Null means whole rows are used; the array is filled from parameter [4].
     */
    private int[] valueColumns = null;
    private String[] parameters = null;
    /**
     * Lookup mode, ReffRecord: 0, ReffKeyValue: otherwise
     */
    private int lookupMode = 0;

    /**
     * A cache of recently looked-up rows
     */
    private HashMap cache = new HashMap();
    /**
     * The most entries the cache holds before it evicts one.
     */
    private int cacheSize = 10;

    public Refference(HGridLabel label) {
        super(label);
    }

    public Refference(HGridLabel label, String arg) {
        super(label, arg);
    }

    @Override
    public Tuple transform(TupleEntry input, int[] inIndex, byte[] inType, int[] outIndex, byte[] outType, String arg) {
        try {
            String value = input.getString(inIndex[0]);

            if (!substringSpec.trim().equals("")) {
                // The spec is "begin-end" or just "begin". For value "ABCDEFG", if "2-5" converts
                // to 2 and 5 the key becomes "CDE", and "2-99" clamps end to 7, giving "CDEFG".
                // "3" alone gives "DEFG", and a begin past end yields "".
                String[] tokens = substringSpec.split("-");
                int begin = str2Int(tokens[0]);
                int end = value.length();
                if (tokens.length > 1) {
                    end = str2Int(tokens[1]);
                    if (end > value.length()) {
                        end = value.length();
                    }
                }
                if (begin > end) {
                    begin = end;
                }
                value = value.substring(begin, end);
            }
            String[] refs = getRefference(value);
            Tuple result = null;
            // Without parameter [4] valueColumns is null and the looked-up row fills the output
            // fields. Several columns give a multi-field tuple, while one column goes through the
            // next transform.
            if (this.valueColumns == null || this.valueColumns.length > 1) {
                Tuple transItems = new Tuple();
                if (refs == null) {
                    // A miss still yields one null per output field, so the output keeps its field
                    // count.
                    for (int i = 0; i < outIndex.length; i++) {
                        transItems.add(null);
                    }
                } else if (valueColumns == null) {
                    for (int i = 0; i < outIndex.length; i++) {
                        transItems.add(refs[i]);
                    }
                } else {
                    // Here refs holds only the chosen columns, so the tuple has exactly
                    // valueColumns.length fields whatever outIndex is.
                    for (int i = 0; i < valueColumns.length; i++) {
                        transItems.add(refs[i]);
                    }
                }
                result = new Tuple();
                result.addAll(transItems);
            } else {
                String ref = "";
                // A miss sends null as the single value, both into the plain tuple and to the next
                // transform.
                if (refs == null) {
                    for (int i = 0; i < outIndex.length; i++) {
                        ref = null;
                    }
                } else {
                    ref = refs[0];
                }
                if (nextTransform == null) {
                    result = new Tuple();
                    result.add(ref);
                } else {
                    // The chained transform receives the looked-up value as its key, so its own
                    // handling decides the final field.
                    result = nextTransform.transform(ref, input, inIndex, inType, outIndex, outType);
                    if (result == null) {
                        // A null from the chained transform marks this step failed and copies its
                        // message, while still returning null.
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());

                    }
                }

            }
            return result;
        } catch (Exception ex) {
            // With an error stream set, the failure is recorded and null is returned so the record
            // can be routed there. Without one, the flow stops with a RuntimeException.
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(ex, input));
            }
        }
    }

    @Override
    public Tuple transform(Comparable key, TupleEntry input, int[] inIndex, byte[] inType, int[] outIndex, byte[] outType) {
        try {
            // This overload takes its key from a preceding transform. A key that is not a String
            // fails the cast and is handled by the catch below like any other error.
            String value = (String) key;

            if (!substringSpec.trim().equals("")) {
                String[] tokens = substringSpec.split("-");
                int begin = str2Int(tokens[0]);
                int end = value.length();
                if (tokens.length > 1) {
                    end = str2Int(tokens[1]);
                    if (end > value.length()) {
                        end = value.length();
                    }
                }
                if (begin > end) {
                    begin = end;
                }
                value = value.substring(begin, end);
            }
            String[] refs = getRefference(value);

            Tuple result = null;
            if (this.valueColumns == null || this.valueColumns.length > 1) {
                Tuple transItems = new Tuple();
                if (refs == null) {
                    for (int i = 0; i < outIndex.length; i++) {
                        transItems.add(null);
                    }
                } else if (valueColumns == null) {
                    for (int i = 0; i < outIndex.length; i++) {
                        transItems.add(refs[i]);
                    }
                } else {
                    for (int i = 0; i < valueColumns.length; i++) {
                        transItems.add(refs[i]);
                    }
                }
                result = new Tuple();
                result.addAll(transItems);
            } else {
                String ref = "";
                if (refs == null) {
                    for (int i = 0; i < outIndex.length; i++) {
                        ref = null;
                    }
                } else {
                    ref = refs[0];
                }
                if (nextTransform == null) {
                    result = new Tuple();
                    result.add(ref);
                } else {
                    result = nextTransform.transform(ref, input, inIndex, inType, outIndex, outType);
                    if (result == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());

                    }
                }

            }
            return result;
        } catch (Exception ex) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(ex));
            }
        }
    }

    public String[] getRefference(String value) {
        String[] refs;
        // containsKey is used rather than a null check, so misses, which the lookup returns as
        // null, are cached too and not fetched again.
        if (cache.containsKey(value)) {
            refs = (String[]) cache.get(value);
        } else {
            refs = lookup.getRefRow(value);
            int size = cache.size();
            if (size < cacheSize) {
                cache.put(value, refs);
            } else {
                // cache full: evict the first key returned by the iterator
                String removeKey = "";
                Iterator it = cache.keySet().iterator();
                while (it.hasNext()) {
                    removeKey = (String) it.next();
                    break;
                }
                // HashMap iteration order is not insertion order, so the evicted entry is not
                // necessarily the oldest. Removing one entry before the put keeps the size at
                // cacheSize.
                cache.remove(removeKey);
                cache.put(value, refs);
            }
        }
        return refs;
    }

    @Override
    public void prepare(FlowProcess p, OperationCall call, int[] inIndex, byte[] inType, int[] outIndex, byte[] outType) {
        // The parameter string is split on commas, so no position can itself contain a comma. A
        // missing position keeps the field's default.
        parameters = this.parameter.split(",");
        //[0] refference filename
        refFilePath = parameters[0];
        // A non-blank refFile value replaces parameter [0] as the path.
        if (!this.getRefFile().trim().equals("")) {
            refFilePath = this.getRefFile();
        }
        //[1] key column
        if (parameters.length >= 2) {
            try {
                // A non-numeric key column is ignored and 0 stays.
                keyColumn = Integer.parseInt(parameters[1]);
            } catch (Exception e) {
            }
        }
        //[2] column splitter
        if (parameters.length >= 3) {
            splitter = Constanta.decodeSymbool(parameters[2]);
        }
        // A blank decoded splitter falls back to ",".
        if (splitter.trim().equals("")) {
            splitter = ",";
        }
        //[3] substring specification
        if (parameters.length >= 4) {
            substringSpec = parameters[3];
        }
        //[4] refference columns
        if (parameters.length >= 5) {
            // Columns are joined with '-', so "1-3-4" gives {1,3,4}. A single number gives one
            // column, which sends transform down the single-value path.
            String[] strValueColumns = parameters[4].split("-");
            valueColumns = new int[strValueColumns.length];
            for (int i = 0; i < strValueColumns.length; i++) {
                valueColumns[i] = str2Int(strValueColumns[i]);
            }
        }
        //[5] lookup mode: 0 => ReffRecord, otherwise ReffKeyValue
        if (parameters.length >= 6) {
            try {
                lookupMode = Integer.parseInt(parameters[5]);
            } catch (Exception e) {
            }
        }

        //loading refference file
        splitter = Constanta.getSplitter(splitter);
        // Only the first prepare builds the lookup; later calls parse the parameters again but
        // keep the table already loaded.
        if (lookup == null) {
            if (lookupMode == 0) {
                lookup = new ReffRecord(refFilePath, keyColumn, splitter, valueColumns);
            } else {
                lookup = new ReffKeyValue(refFilePath, keyColumn, splitter, valueColumns);
            }
        }
    }
}
