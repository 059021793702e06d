/*
 * Joins the string values of all input positions, in inputPos order, with a separator taken from
 * the decoded parameter. The joined text becomes a single-field tuple, or goes to the next
 * transform in the chain. prepare must run first so that parameter is decoded before it is
 * compared and inserted.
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

public class Concat extends BaseTransform implements Transformation {

  public Concat(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String data = "";
      // With a single input position the value passes through unchanged, and with none the result
      // is the empty string.
      for(int i = 0; i < inputPos.length;i++){
        String str = entry.getString(inputPos[i]);
        if(i==0){
          data = str;
        } else{
          // An empty parameter joins the values directly. A parameter that trims to the two
          // characters backslash and s inserts one space. Any other parameter is inserted as it
          // is, so "a","b","c" with "-" become "a-b-c".
          if(parameter.equals("")){
            data = data + str;
          } else{
            if(parameter.trim().equals("\\s")){
              data = data + " " + str;
            } else{
              data = data + parameter + str;
            }
          }
        }
      }
      Tuple newTuples = null;
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(data);
      } else {
        newTuples = nextTransform.transform(data, entry, inputPos, 
                inputType, outPos, outType);
        // A null result from the chained step means failure, and its message is copied to this
        // step.
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      // When an error stream is present, the failure is reported as null plus a message instead of
      // an exception.
      if(isErrorStreamExist()) {
        setErrMessage(e.getMessage());
        return null;
      } else {
        throw new RuntimeException(getErrorMessage(e,entry));
      }
    }
  }
  
  @Override
  public void prepare(FlowProcess flowProcess, OperationCall operationCall,
          int[] inputPos, byte[] inputTypes,int[] outPos, byte[] outTypes) {
    super.prepare(flowProcess, operationCall,inputPos,inputTypes,outPos, outTypes);
    // The separator comparisons in transform see this decoded value, not the raw parameter.
    parameter = Constanta.decodeSymbool(parameter);
    
  }
  
  /**
   * Returns a short description of what this transform does.
   */
  public static String help() {
    String ret = "Concats two or more string into one string \n";
    ret = ret + "with parameter as concat string";
    return ret;
  }
  
}
