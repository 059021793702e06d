/*
 * Wraps one string value between a prefix and a suffix, both taken from a single comma-separated
 * parameter, then returns it as a one-field tuple or hands it to the next transform. prepare
 * splits and decodes the two affixes into the affixes field, which both transform overloads read,
 * so prepare must run before any transform call. Errors either set a message and return null, or
 * throw when no error stream exists.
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

public class AddPrefixPostfix extends BaseTransform implements Transformation {

  /**
   * Holds the decoded prefix at index 0 and the decoded suffix at index 1, as filled by prepare.
   */
  private String[] affixes;

  public AddPrefixPostfix(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String str = entry.getString(inputPos[0]);
      // Example: parameter "[,]" gives affixes "[" and "]", so value "abc" becomes "[abc]".
      str = affixes[0] + str + affixes[1];
      Tuple newTuples = null;
      if(nextTransform == null) {
        newTuples = new Tuple();
        newTuples.add(str);
      } else {
        // The chained step gets the already wrapped string.
        newTuples = nextTransform.transform(str, entry, inputPos, 
                inputType, outPos, outType);
        // A null from the next step counts as failure, and its message is carried up to this step.
        if(newTuples == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      // When an error stream is present, the failure is returned as null with a message instead of
      // being thrown.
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
      str = affixes[0] + str + affixes[1];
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
    // The parameter needs a comma with text after it. String.split keeps a leading empty piece, so
    // ",>" gives an empty prefix, but it drops trailing empty pieces, so "<," gives one element
    // and affixes[1] is out of range. Any pieces after the second are ignored.
    affixes = parameter.trim().split(",");
    affixes[0] = Constanta.decodeSymbool(affixes[0]);
    affixes[1] = Constanta.decodeSymbool(affixes[1]);
  }
  
}
