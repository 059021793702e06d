/*
 * Emits a fixed string taken from configuration instead of from the record: prepare decodes the
 * parameter with Constanta.decodeSymbool, and a non-blank reference file setting takes precedence
 * over it. transform ignores the input fields and returns that string as a one-field Tuple or
 * passes it to nextTransform.
 */
package cascading.solusi247.transform.special;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DataFromArgument extends BaseTransform implements Transformation {

    /**
     * Empty until prepare runs, so a transform before prepare yields an empty string.
     */
    private String argumentValue = "";

    public DataFromArgument(HGridLabel h) {
        super(h);
    }

    public DataFromArgument(HGridLabel h, String para) {
        super(h, para);
    }

    /**
     * Every record gets the same value; with an error stream, failures are recorded and null is
     * returned, otherwise a RuntimeException is thrown.
     */
    public Tuple transform(TupleEntry data,
            int[] inputPos, byte[] inputTypes,
            int[] outputPos, byte[] outputTypes,
            String special) {

        Tuple result = null;
        try {
            String input = argumentValue;

            if (nextTransform == null) {
                result = new Tuple();
                result.add(input);
            } else {
                result = nextTransform.transform(input, data, inputPos, inputTypes, outputPos, outputTypes);
                if (result == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
            return result;
        } catch (Exception err) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(err.getMessage());
                result = null;
            } else {
                throw new RuntimeException(getErrorMessage(err, data));
            }
        }
        return result;
    }

    public void prepare(FlowProcess flowProcess, OperationCall operationCall,
            int[] argMap, byte[] argTypes, int[] resultMap, byte[] retTypes) {
        // The decoded text replaces parameter in place as well as being copied to argumentValue.
        parameter = Constanta.decodeSymbool(parameter);
        argumentValue = parameter;

        // The refFile string itself becomes the output value; nothing is read from it here.
        if (!getRefFile().trim().equals("")) {
            argumentValue = getRefFile();
        }
    }
}
