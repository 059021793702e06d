/*
 * Maps an input field to a row looked up by key in a reference file, through a record-based or
 * key-value lookup chosen in prepare. A small cache of recent keys sits in front of the lookup.
 * With no result columns or several, the row is emitted directly as the output tuple. With exactly
 * one, that single value is emitted or handed to the next transform. prepare must run first
 * because it builds the lookup, and cleanup empties both cache and lookup.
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

public class Reference extends BaseTransform implements Transformation {

    private static final long serialVersionUID = 8939059857449852700L;
    private ArrayLookupable lookup;
    private String refPath = "";
    private int keyColumn = 0;
    private String separator = ",";
    private int[] resultColumns = null;
    private String[] params = null;
    private int lookupMode = 0;
    /**
     * Maps each key to its looked-up row and holds at most cacheSize entries; misses are stored as
     * null values too.
     */
    private HashMap cache = new HashMap();
    private int cacheSize = 10;

    public Reference(HGridLabel field) {
        super(field);
    }

    public Reference(HGridLabel field, String refPath) {
        super(field, refPath);
    }

    public Tuple transform(TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType, String fieldName) {
        try {

            // Entry point when this step reads the tuple directly: the key is the first mapped
            // input field.
            String s = tuple.getString(nIndex[0]);

            String[] value = getRefference(s);

            Tuple hasil = null;

            // resultColumns is set only when the parameter has at least five parts. When it is
            // unset, or holds more than one result column, the row is emitted directly and
            // the next transform is not called.
            if (resultColumns == null || resultColumns.length > 1) {
                Tuple hasil1 = new Tuple();
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(null);
                    }
                } else if (resultColumns == null) {
                    // With no result columns, the row must hold at least nOutput.length entries. A
                    // shorter row throws ArrayIndexOutOfBoundsException, which the catch below
                    // turns into a failure.
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(value[i]);
                    }
                } else {
                    // Takes the first resultColumns.length entries of the row in order, so result
                    // columns "1-3" emit value[0] and value[1].
                    for (int i = 0; i < resultColumns.length; i++) {
                        hasil1.add(value[i]);
                    }
                }
                hasil = new Tuple();
                hasil.addAll(hasil1);
                return hasil;
            }

            else {
                // On a miss the single value is null.
                String hasilref = "";
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasilref = null;
                    }
                } else {
                    hasilref = value[0];
                }
                if (nextTransform == null) {
                    hasil = new Tuple();
                    hasil.add(hasilref);
                } else {
                    hasil = nextTransform.transform(hasilref, tuple, nIndex, nType, nOutput, oType);
                    if (hasil == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
            return hasil;
        } catch (Exception ex) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(ex, tuple));
            }
        }
    }

    public Tuple transform(Comparable data, TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType) {
        try {
            // The incoming value is cast to String, so any other Comparable type fails with
            // ClassCastException and is handled by the catch below.
            String s = (String) data;

            String[] value = getRefference(s);

            Tuple hasil = null;

            if (resultColumns == null || resultColumns.length > 1) {
                Tuple hasil1 = new Tuple();
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(null);
                    }
                } else if (resultColumns == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(value[i]);
                    }
                } else {
                    for (int i = 0; i < resultColumns.length; i++) {
                        hasil1.add(value[i]);
                    }
                }
                hasil = new Tuple();
                hasil.addAll(hasil1);
                return hasil;
            } else {
                String hasilref = "";
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasilref = null;
                    }
                } else {
                    hasilref = value[0];
                }
                if (nextTransform == null) {
                    hasil = new Tuple();
                    hasil.add(hasilref);
                } else {
                    hasil = nextTransform.transform(hasilref, tuple, nIndex, nType, nOutput, oType);
                    if (hasil == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }

            return hasil;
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


    public String[] getRefference(String key) {

        String[] value = null;

        // containsKey is used rather than a null check, so a cached miss is answered from the
        // cache instead of querying the lookup again.
        if (cache.containsKey(key)) {
            value = (String[]) cache.get(key);
        } else {
            value = lookup.getRefRow(key);
            int len = cache.size();
            if (len < cacheSize) {
                cache.put(key, value);
            } else {
                // cache full: drop the first key the iterator yields
                String out = "";

                // HashMap keeps no order, so the evicted key is arbitrary rather than the oldest.
                // With ten keys cached, an eleventh removes one and the size stays ten.
                Iterator it = cache.keySet().iterator();
                if (it.hasNext()) {
                    out = (String) it.next();
                }
                cache.remove(out);
                cache.put(key, value);
            }

        }
        return value;
    }

    @Override
    public void cleanup() {
        if (cache != null) {
            cache.clear();
        }
        if (lookup != null) {
            lookup.cleanup();
        }
    }

    public void prepare(FlowProcess flowProcess, OperationCall call, int[] nInput, byte[] tInput, int[] nOutput, byte[] tOutput) {
        // Parameter parts: reference path, key column, separator (the only part passed through
        // Constanta.decodeSymbool), then as fifth part dash-separated result columns such as
        // "1-3-4", and as sixth the lookup mode. Unparseable numbers keep the defaults.
        params = parameter.split(",");
        refPath = params[0];
        if (!getRefFile().trim().equals("")) {
            refPath = getRefFile();
        }

        if (params.length >= 2) {
            try {
                keyColumn = Integer.parseInt(params[1]);
            } catch (Exception ex) {
            }
        }
        if (params.length >= 3) {
            separator = Constanta.decodeSymbool(params[2]);
        }
        // A blank separator falls back to a comma.
        if (separator.trim().equals("")) {
            separator = ",";
        }
        if (params.length >= 5) {
            String columnSpec = params[4];
            String columnParts[] = columnSpec.split("-");
            resultColumns = new int[columnParts.length];
            for (int i = 0; i < columnParts.length; i++) {
                resultColumns[i] = str2Int(columnParts[i]);
            }
        }
        if (params.length >= 6) {
            try {
                lookupMode = Integer.parseInt(params[5]);
            } catch (Exception ex) {
            }
        }

        // A lone backslash is doubled to split as a literal backslash. Otherwise each doubled
        // backslash collapses to one before Constanta.getSplitter converts the result.
        if (separator.equals("\\")) {
            separator = "\\\\";
        } else {
            separator = separator.replace("\\\\", "\\");
        }
        separator = Constanta.getSplitter(separator);
        // Mode 0 selects ReffRecord and any other value ReffKeyValue. The lookup is built only
        // once per instance.
        if (lookup == null) {
            if (lookupMode == 0) {
                lookup = new ReffRecord(refPath, keyColumn, separator, resultColumns);
            } else {
                lookup = new ReffKeyValue(refPath, keyColumn, separator, resultColumns);
            }
        }
    }
}
