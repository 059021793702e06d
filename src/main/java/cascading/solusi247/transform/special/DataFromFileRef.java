/*
 * Supplies the content of a text file as the output value of every record. prepare chooses the
 * path, decoded from parameter or taken from a non-blank reference file setting, and loads it once
 * through DataFromFileMap. transform ignores the input fields and emits that content as a single
 * field or passes it to nextTransform.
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

public class DataFromFileRef extends BaseTransform implements Transformation {

    private String filePath = "";
    /**
     * Created on the first prepare only; later prepare calls keep the content of the first path
     * even if the parameter changes.
     */
    private DataFromFileMap fileMap;

    public DataFromFileRef(HGridLabel h) {
        super(h);
    }

    public DataFromFileRef(HGridLabel h, String para) {
        super(h, para);
    }

    public Tuple transform(TupleEntry data,
            int[] inputPos, byte[] inputTypes,
            int[] outputPos, byte[] outputTypes,
            String special) {

        Tuple result = null;
        try {
            // fileMap is null until prepare runs, and the resulting exception goes through the
            // catch. If the file failed to load, getData returns null and that null is emitted.
            String input = fileMap.getData();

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
        parameter = Constanta.decodeSymbool(parameter);
        filePath = parameter;
        // A non-blank reference file setting overrides the parameter path.
        if (!getRefFile().trim().equals("")) {
            filePath = getRefFile();
        }

        if (fileMap == null) {
            fileMap = new DataFromFileMap(filePath);
        }
    }
}
