/*
 * Puts the decoded parameter in front of one string value, then either wraps the result in a
 * single-field tuple or passes it to the chained next transform. The TupleEntry overload reads the
 * first input position, and the Comparable overload takes a value an earlier step already
 * produced. prepare has to run first so that parameter holds its decoded form. A failure either
 * becomes a stored message with a null result, or a RuntimeException when no error stream exists.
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

public class AddPrefix extends BaseTransform implements Transformation {

  public AddPrefix(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String str = entry.getString(inputPos[0]);
      // Example: parameter "ID-" and value "42" give "ID-42". A null field would show up as the
      // text "null" after the prefix.
      str = parameter + str;
      Tuple newTuples = null;
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(str);
      } else {
        // The next step works on the prefixed string, not on the raw field.
        newTuples = nextTransform.transform(str, entry, inputPos, 
                inputType, outPos, outType);
        // A null result from the chained step is treated as its failure, and this step adopts that
        // step's error message.
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      // When an error stream is present, the failure is reported as a null tuple plus a message
      // rather than an exception that stops processing.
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
      // toString on the incoming value means any Comparable type is prefixed by its text form.
      String str = comp.toString();
      str = parameter + str;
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
    super.prepare(flowProcess,operationCall,inputPos,inputTypes,outPos, outTypes);
    // parameter is overwritten with its decoded form, so every later transform call uses the
    // decoded prefix.
    parameter = Constanta.decodeSymbool(parameter);
  }
  
}
