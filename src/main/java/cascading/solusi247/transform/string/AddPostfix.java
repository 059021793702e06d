/*
 * Appends the decoded parameter to one string value, then either wraps the result in a one-field
 * tuple or passes it to the next transform in the chain. prepare must run before either transform
 * overload, because it decodes parameter in place after the base class has prepared it. Both
 * overloads handle errors the same way: they mark the step as failed, then either record the
 * message and return null when an error stream exists, or throw.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class AddPostfix extends BaseTransform implements Transformation {

  public AddPostfix(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String str = entry.getString(inputPos[0]);
      // Example: value "abc" with parameter "_x" gives "abc_x". A null field becomes the text
      // "null" here, because that is how Java string concatenation treats null.
      str = str + parameter;
      Tuple newTuples = null;
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(str);
      } else {
        // The chained step receives the already suffixed string, so this suffix is applied before
        // any later step runs.
        newTuples = nextTransform.transform(str, entry, inputPos, 
                inputType, outPos, outType);
        // A null from the next step means that step failed, so its message is copied onto this
        // step for the caller.
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      // When an error stream is present, the failure is reported through the message and a null
      // return instead of an exception.
      if(isErrorStreamExist()) {
        setErrMessage(e.getMessage());
        return null;
      } else {
        throw new RuntimeException(getErrorMessage(e,entry));
      }
    }
  }
  
  @Override
  public Tuple transform(Comparable comp, TupleEntry entry, int[] inputPos,
          byte[] inputTypes, int[] outPos, byte[] outTypes) {
    try {
      // This overload takes its input from the value an earlier step produced, not from the entry.
      String str = comp.toString();
      str = str + parameter;
      Tuple newTuples = null;
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(str);
      } else {
        newTuples = nextTransform.transform(str, entry, inputPos, 
                inputTypes, outPos, outTypes);
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      if(isErrorStreamExist()) {
        setErrMessage(e.getMessage());
        return null;
      } else {
        throw new RuntimeException(getErrorMessage(e));
      }
    }
  }
  
  @Override
  public void prepare(FlowProcess flowProcess, OperationCall operationCall,
          int[] inputPos, byte[] inputTypes,int[] outPos, byte[] outTypes) {
    super.prepare(flowProcess,operationCall,inputPos,inputTypes, outPos, outTypes);
    // Decoding runs after super.prepare, so it works on the parameter as the base class leaves it.
    // Calling prepare a second time would decode the value again.
    parameter = Constanta.decodeSymbool(parameter);
  }
  
}
