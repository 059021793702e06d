/*
 * Contract for one step run by Transformation247: prepare is called once per chain member before
 * any transform, and cleanup is called at the end. getNextTransformation links a chain whose
 * members receive the same indexes.
 */
package cascading.solusi247.transform;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.OperationCall;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

public interface Transformation extends Serializable {

    /**
     * Returns a tuple whose position x is written to output slot getOutputIndexes()[x]; a null
     * return marks the tuple as failed, with getErrMessage giving the reason.
     */
    public Tuple transform(TupleEntry arguments, int[] inIndexes, byte[] leftContent, int[] outIndexes, byte[] rightContent, String parameter);

    public void cleanup();

    public void prepare(FlowProcess flowprocess, OperationCall operationcall, int[] inIndexes, byte[] leftContent, int[] outIndexes, byte[] rightContent);

    public boolean isSuccess();

    public String getErrMessage();

    public int[] getInputIndexes();

    public void setInputIndexes(int[] inputIndexes);

    public int[] getOutputIndexes();

    public void setOutputIndexes(int[] outputIndexes);

    public BaseTransform getNextTransformation();

    public void setFlowProcess(FlowProcess flow);

    public String getParameter();

    public void setParameter(String param);

    public void setBaseOperation(BaseOperation base);

    public Tuple transform(Comparable info, TupleEntry tupleEntry, int[] in, byte[] left, int[] out, byte[] right);
}
