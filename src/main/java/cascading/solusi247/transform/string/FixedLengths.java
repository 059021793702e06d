/*
 * Cuts one input string into several fixed-position fields. prepare turns a parameter such as
 * "0-3,3" into start/length pairs held in ranges. Each transform overload then calls
 * extractFields, which produces exactly one field per output position. The resulting tuple is
 * returned directly, without calling any next transform. Failures follow the shared pattern: with
 * an error stream present, a message and a null result; otherwise a RuntimeException.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;

public class FixedLengths extends BaseTransform implements Transformation {

  /**
   * Holds one int[2] per comma-separated range, in parameter order: index 0 is the zero-based
   * start and index 1 is the length, where 0 means up to the end of the string.
   */
  private ArrayList ranges = new ArrayList();

  public FixedLengths(HGridLabel hgLabel) {
    super(hgLabel);
  }
  
  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      String str = entry.getString(inputPos[0]);
      // The number of output positions, not the number of ranges, decides how many fields are
      // produced.
      Tuple newTuples = extractFields(str,outPos.length);
      return newTuples;
    } catch(Exception e) {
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
      Tuple newTuples = extractFields(str,outPos.length);
      return newTuples;
    } catch(Exception e) {
      setSuccess(false);
      if(isErrorStreamExist()) {
        setErrMessage(e.getMessage());
        return null;
      } else {
        throw new RuntimeException(getErrorMessage(e,entry));
      }
    }
  }
  
  /**
   * Example: ranges (0,3) and (3,0) with fieldCount 3 on "abcdefg" give "abc", "defg" and "". A
   * start past the end yields "", and a length that runs past the end is cut short at the end of
   * the string.
   */
  private Tuple extractFields(String data, int fieldCount) {
    int range[];
    Tuple fields = new Tuple();
    for(int i = 0; i < fieldCount;i++) {
      if(i < ranges.size()) {
        range = (int[])ranges.get(i);
        // A positive length takes up to that many characters, while a length of 0 or less falls to
        // the branch below and takes the rest of the string.
        if(range[1] > 0) {
          String str = "";
          if(range[0] <= data.length()) {
            if((range[0] + range[1]) <= data.length()) {
              str = data.substring(range[0],range[0] + range[1]);
            } else {
              str = data.substring(range[0]);
            }
          }
          fields.add(str);
        } else {
          String str = "";
          if(range[0] <= data.length()) {
            str = data.substring(range[0]);
          }
          fields.add(str);
        }
      } else {
        // Output positions beyond the configured ranges get empty strings, so the tuple size
        // always matches fieldCount.
        fields.add("");
      }
    }
    return fields;
  }

  @Override
  public void prepare(FlowProcess flowProcess, OperationCall operationCall, 
          int[] inputPos, byte[] inputTypes,int[] outPos, byte[] outTypes) {
    String fieldRanges[] = parameter.split(",");
    for(int i = 0; i < fieldRanges.length;i++) {
      // A token without "-" gets length 0, meaning everything from its start. A non-numeric part
      // makes parseInt throw during prepare.
      String argument[] = fieldRanges[i].split("-");
      int range[] = new int[2];
      range[0] = Integer.parseInt(argument[0]);
      if(argument.length > 1) {
        range[1] = Integer.parseInt(argument[1]);
      } else {
        range[1] = 0;
      }
      ranges.add(range);
    }
    
  }
  
}
