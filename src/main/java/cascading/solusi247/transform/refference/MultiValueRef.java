/*
 * Maps one input field to a value read from a reference file, then emits that value as a one-field
 * tuple or hands it to the next transform in the chain. prepare parses the comma-separated
 * parameter and builds the lookup table, so it must run before transform. Failures mark the step
 * unsuccessful. The step then either records the message for the error stream or aborts with a
 * RuntimeException.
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

public class MultiValueRef extends BaseTransform implements Transformation {

    private static final long serialVersionUID = 8939059857449852703L;
    private Lookupable lookup;
    private String refPath = "";
    private int keyColumn = 0;
    private int valueColumn = 1;
    private String valueSeparator = ";";
    private String keySeparator = "";
    private String[] params = null;
    private int lookupMode = 0;

    public MultiValueRef(HGridLabel field) {
        super(field);
    }

    public Tuple transform(TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType, String fieldName) {

        try {

            // Entry point when this step reads the tuple directly: the key is the first mapped
            // input field.
            String key = tuple.getString(nIndex[0]);

            // A key absent from the reference file yields null, which is emitted or passed on as
            // is.
            String value = lookup.getRefRow(key);

            Tuple hasil = null;

            if (nextTransform == null) {
                hasil = new Tuple();
                hasil.add(value);
            } else {
                hasil = nextTransform.transform(value, tuple, nIndex, nType, nOutput, oType);
                // A null from the next transform means it failed, so its message is copied and
                // this step reports the same error.
                if (hasil == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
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

    /**
     * Entry point when an earlier transform hands its output here. The value is converted with
     * toString, so a null value throws and goes through the error handling below.
     */
    public Tuple transform(Comparable data, TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType) {
        try {

            String s = data.toString();

            String value = lookup.getRefRow(s);

            Tuple hasil = null;

            if (nextTransform == null) {
                hasil = new Tuple();
                hasil.add(value);
            } else {
                hasil = nextTransform.transform(value, tuple, nIndex, nType, nOutput, oType);
                if (hasil == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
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

    public void prepare(FlowProcess flowProcess, OperationCall call, int[] nInput, byte[] tInput, int[] nOutput, byte[] tOutput) {

        // Parameter parts in order: reference path, key column, value column, column separator,
        // key separator, lookup mode, each passed through Constanta.decodeSymbool. Missing parts
        // or unparseable numbers keep the defaults, so "ref.txt,2" gives key column 2, value
        // column 1 and mode 0.
        params = parameter.split(",");
        refPath = Constanta.decodeSymbool(params[0]);
        // A non-blank reference file set on the step replaces the path from the parameter.
        if (!getRefFile().trim().equals("")) {
            refPath = getRefFile();
        }

        if (params.length >= 2) {
            try {
                keyColumn = Integer.parseInt(Constanta.decodeSymbool(params[1]));
            } catch (Exception ex) {
            }
        }
        if (params.length >= 3) {
            try {
                valueColumn = Integer.parseInt(Constanta.decodeSymbool(params[2]));
            } catch (Exception ex) {
            }
        }
        if (params.length >= 4) {
            valueSeparator = Constanta.decodeSymbool(params[3]);
        }
        if (params.length >= 5) {
            keySeparator = Constanta.decodeSymbool(params[4]);
        }
        if (params.length >= 6) {
            try {
                lookupMode = Integer.parseInt(Constanta.decodeSymbool(params[5]));
            } catch (Exception ex) {
            }
        }

        // A lone backslash is doubled so it splits as a literal backslash.
        if(keySeparator.equals("\\")){
            keySeparator = "\\\\";
        }
        
        keySeparator = Constanta.getSplitter(keySeparator);
        valueSeparator = Constanta.getSplitter(valueSeparator);

        // Mode 0 uses MultiValueMap, which receives valueSeparator as its column splitter and
        // keySeparator as the separator that splits one key cell into several keys. The table is
        // built only if none exists yet.
        if (lookup == null) {
            if (lookupMode == 0) {
                lookup = new MultiValueMap(refPath, keyColumn, valueColumn, valueSeparator, keySeparator);
            } else {
                lookup = new MultiValueKeyValue(refPath, keyColumn, valueColumn, valueSeparator, keySeparator);
            }
        }
    }
}
