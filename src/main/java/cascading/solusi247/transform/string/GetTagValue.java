/*
 * Pulls the values of named tags out of key/value text such as "a=1 b=2". prepare reads the tag
 * name, an optional key/value separator and an optional value delimiter from the comma-separated
 * parameter. doTransform then scans the string once per tag and fills one tuple slot per tag,
 * using null for a tag it cannot find. Both transform overloads store the output positions before
 * calling doTransform, because the padding step reads them. With no next transform, all extracted
 * values are returned. Otherwise only the first value is handed to the chained step.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransformation247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import com.solusi247.util.Helper;

public class GetTagValue extends BaseTransformation247  {

  /**
   * May name several tags separated by commas; doTransform produces one value per tag, in that
   * order.
   */
  private String tagName = "";
  /**
   * These defaults apply when the parameter gives no second or third element.
   */
  private String keyValueSeparator = "=";
  private String valueDelimiter = " ";
  /**
   * Used only for its length, which sets how many slots the result is padded to; it must be set
   * before doTransform runs.
   */
  private int[] outputSlots;

  public GetTagValue(HGridLabel hgLabel) {
    super(hgLabel);
  }

  @Override
  public Tuple transform(TupleEntry entry, int[] inputPos, byte[] inputType,
          int[] outPos, byte[] outType,String separator) {
    try {
      this.outputSlots = outPos;
      String str = entry.getString(inputPos[0]);
      Tuple newTuples = doTransform(str);
      Tuple outputTuple = null;
      if(nextTransform == null) {
        outputTuple = new Tuple();
        outputTuple.addAll(newTuples);
      } else {
        // Only the first extracted value reaches the next step, so any values for later tags are
        // dropped on this path.
        outputTuple = nextTransform.transform(newTuples.getString(0), entry, inputPos, 
                inputType, outPos, outType);
        // A null from the chained step is its failure signal, and its message is copied to this
        // step.
        if(outputTuple == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return outputTuple;
    } catch(Exception e) {
      setSuccess(false);
      // When an error stream is present, the failure is reported as a null result plus a message
      // instead of an exception.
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
      this.outputSlots = outPos;
      String str = comp.toString();
      Tuple newTuples = doTransform(str);
      Tuple outputTuple = null;
      if(nextTransform == null) {
        outputTuple = new Tuple();
        outputTuple.addAll(newTuples);
      } else {
        outputTuple = nextTransform.transform(newTuples.getString(0), entry, inputPos, 
                inputTypes, outPos, outTypes);
        if(outputTuple == null){
          setSuccess(false);
          setErrMessage(nextTransform.getErrMessage());
        }
      }
      return outputTuple;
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
    String[] params = parameter.split(",");
    tagName = Constanta.decodeSymbool(params[0]);
    if(params.length > 1) {
      // The doubled token is collapsed to a single one before decoding and again after it, and
      // getDelimiter then produces the separator actually used.
      String sep = params[1].replace("bslash_signbslash_sign", "bslash_sign");
      sep = Constanta.decodeSymbool(sep);
      sep = sep.replace("bslash_signbslash_sign", "bslash_sign");
      keyValueSeparator = Constanta.getDelimiter(sep);
    }
    if(params.length > 2) {
      String sep = params[2].replace("bslash_signbslash_sign", "bslash_sign");
      sep = Constanta.decodeSymbool(sep);
      valueDelimiter = Constanta.getDelimiter(sep);
    }
  }
  
  public Tuple doTransform(String str) {
    Tuple tuple = new Tuple();
    String[] tagz = Helper.split(tagName, ",");
    
    for(int a = 0; a < tagz.length; a++)
    {
        String tagName = tagz[a];
        // Searches for the tag immediately followed by the separator, so tag "b" matches "b=" but
        // not a bare "b".
        int tagNamePos = str.indexOf(tagName + keyValueSeparator);
        // A match away from the start of the string counts only if the value delimiter comes just
        // before it. Example: in "ab=1 b=2", tag "b" first matches at 1, is rejected because "a"
        // precedes it, and is accepted at 5.
        while(tagNamePos > 0 && !str.startsWith(valueDelimiter, tagNamePos - valueDelimiter.length()))
            tagNamePos = str.indexOf(tagName + keyValueSeparator, tagNamePos + 1);
        // A null keeps the slot, so each value stays aligned with its tag.
        if(tagNamePos < 0)
            tuple.add(null);
        else
        {
            // valuePos points just past the separator that follows the tag.
            int valuePos = str.indexOf(keyValueSeparator,tagNamePos) + keyValueSeparator.length();
            // The value runs up to the next separator. When none follows, it takes the rest of the
            // string, as for the last pair.
            int nextTag = str.indexOf(keyValueSeparator,valuePos);
            if (nextTag < 0) {
                tuple.add(str.substring(valuePos));
            }
            else {
                String tempStr = str.substring(valuePos,nextTag);
                // The value ends at the last delimiter before the next separator, so values may
                // contain the delimiter. Example: "x=a b c y=1" gives "a b c" for tag x.
                int endValuePos = tempStr.lastIndexOf(valueDelimiter);
                if(endValuePos < 0)
                    tuple.add(tempStr);
                else
                {
                    String value = tempStr.substring(0,endValuePos);
                    tuple.add(value);
                }
            }
        }    
    }
    
    // Example: two tags with five output slots add three nulls, so the tuple size matches the
    // number of outputs.
    if(tagz.length < outputSlots.length)
    {
        for(int i = 0; i < (outputSlots.length-tagz.length); i++)
        {
            tuple.add(null);
        }
    }
    
    return tuple;
  }
  
  /**
   * Sets the output slots directly, so doTransform can run without going through transform.
   */
  public void setarr(int[] outPos)
  {
      this.outputSlots = outPos;
  }
  
  /**
   * A single-tag form of the lookup: it uses the whole tagName, does not require a preceding
   * delimiter, returns "" for a missing tag, and skips exactly one character past the separator.
   */
  public Tuple doTransformBackup(String str) {
    Tuple tuple = new Tuple();
    int tempTagPos = 0;
    int tagPos = str.indexOf(tagName,tempTagPos);
    if(tagPos < 0) {
      tuple.add("");
      return tuple;
    }
    
    tempTagPos = str.indexOf(keyValueSeparator,tagPos) + 1;
    tagPos = str.indexOf(keyValueSeparator,tempTagPos);
    
    if(tagPos < 0) {
      tuple.add(str.substring(tempTagPos));
      return tuple;
    } else {
      str = str.substring(tempTagPos,tagPos);
      tagPos = str.lastIndexOf(valueDelimiter);
      if(tagPos < 0) {
        tuple.add(str);
        return tuple;
      } else {
        str = str.substring(0,tagPos); 
      }
    }
    tuple.add(str);
    return tuple;
  }
  
  /**
   * Runs doTransform on a sample line with four tags and five output slots, so the printed tuple
   * ends with one padding null.
   */
  public static void main(String[] args) {
    String msg = "src=203.0.113.10-src ip suser=TESTER0001 tag1= deviceExternalId=device no src 1 act=Success end=Jul 25 2016 10:26:58.456";
    GetTagValue g = new GetTagValue(new HGridLabel("test"));
    g.tagName = "deviceExternalId,tag1,suser,src";
    g.setarr(new int[5]);
    Tuple tu = g.doTransform(msg);
    System.out.println("tuple :"+tu.toString());
  }
  
}
