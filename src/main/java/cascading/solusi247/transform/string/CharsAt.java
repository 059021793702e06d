/*
 * Builds a new string from the characters found at a fixed list of positions in one input value.
 * prepare parses the comma-separated parameter into the indexes array, which both transform
 * overloads then walk in order. The result is returned as a single-field tuple or passed to the
 * next transform in the chain. A bad index surfaces as an exception, which is handled by the usual
 * failure path: a stored message and a null result, or a RuntimeException.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class CharsAt extends BaseTransform implements Transformation {

  /**
   * Raw comma-separated tokens from the parameter, used only while prepare builds indexes.
   */
  private String[] indexTokens = null;
  /**
   * Zero-based character positions, kept in parameter order; the same position may appear more
   * than once.
   */
  private int indexes[];

  public CharsAt(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String str = entry.getString(inputPos[0]);
      StringBuilder result = new StringBuilder();
      // Example: indexes 2,0,0 on "abc" give "caa". An index that is negative or not less than the
      // string length makes charAt throw, and the catch block turns that into a failure for this
      // record.
      for(int i = 0; i < indexes.length; i++) {
        result.append(str.charAt(indexes[i]));
      }
      Tuple newTuples = null;
      str = result.toString();
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(str);
      } else {
        // The chained step receives only the picked characters, not the full field.
        newTuples = nextTransform.transform(str, entry, inputPos, 
                inputType, outPos, outType);
        // A null from the next step is its failure signal, so its message is copied here.
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      e.printStackTrace();
      setSuccess(false);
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
      String str = comp.toString();
      StringBuilder result = new StringBuilder();
      // The Comparable overload picks characters from the text form of the value an earlier step
      // produced.
      for(int i = 0; i < indexes.length; i++) {
        result.append(str.charAt(indexes[i]));
      }
      Tuple newTuples = null;
      str = result.toString();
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
    // An empty parameter splits to one empty token, and parseInt then throws, so prepare needs at
    // least one integer. Spaces around a token also make parseInt fail.
    indexTokens = parameter.split(",");
    indexes = new int[indexTokens.length];
    for(int i = 0; i < indexes.length; i++) {
      indexes[i] = Integer.parseInt(indexTokens[i]);
    }
  }
  
}
