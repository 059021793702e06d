/*
 * Keeps the first N pieces of a delimited string, or drops the last |N| pieces when N is negative,
 * and rejoins the kept pieces. prepare reads the delimiter and the count from the parameter and
 * derives the splitting regex and the join string through Constanta. Both transform overloads run
 * the same cut on their input and either wrap the result in a one-field Tuple or pass it to
 * nextTransform. A count that keeps every piece returns the input unchanged; one that keeps none,
 * including a count of 0, yields null.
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

import java.util.regex.Pattern;

/**
 * Transform to extract the first N elements (N>0), or all but the last |N| elements (N<0),
 * of a string split by the given delimiter.
 *
 */
public class Head extends BaseTransform implements Transformation {

	/**
	 * Compiled on the first transform call and reused for the life of the object.
	 */
	private Pattern splitPattern;
	
	//member untuk menyimpan parameter
	private int count = 1;
	
	private int direction = 1; // 1: count positif, -1: count negatif
	private String delimiterRegex = "";
	private String joinString="";
	
	public Head(HGridLabel hgl) {
		super(hgl);
	}	

	@Override
	public Tuple transform(TupleEntry tupleEntry, int[] paramPoses4All,
			byte[] paramTypes4All, int[] paramPoses4Out, byte[] paramTypes4Out,
			String position2Throw) {
		Tuple result=null;
		try{
			String strIn=tupleEntry.getString(paramPoses4All[0]);
			String strOut = null;
			// Pattern.split drops trailing empty pieces, so "a,b,," yields two pieces, and the
			// count refers to those.
			String[] heads = getPattern(delimiterRegex).split(strIn);
			
			String tmp="";
			if(direction>0){
				// Example with "a,b,c,d": count 2 gives "a,b", a count of 4 or more returns the
				// input with its own delimiters, and count 0 gives null.
				if(count>=heads.length){
					strOut=strIn;
				}else if(count>0){
					for(int ih=0; ih<count-1; ih++){
						// Kept pieces are rejoined with joinString, which can differ from the text
						// the regex matched.
						tmp += heads[ih] + joinString;
					}
					tmp += heads[count-1];
					strOut = tmp;
				}else strOut=null;				
			}else{
				// Negative counts drop pieces from the end. With four pieces, -1 gives
				// reverseCount 3 and "a,b,c", and -4 or lower gives null.
				int reverseCount = count + heads.length;
				if(reverseCount>0){
					if(reverseCount>=heads.length){
						strOut=strIn;
					}else{
						for(int ih=0; ih<reverseCount-1; ih++){
							tmp += heads[ih] + joinString;
						}
						tmp += heads[reverseCount-1];
						strOut = tmp;					
					}
				}else strOut=null;					
			}
			
			if(nextTransform == null) {
				result = new Tuple();
				result.add(strOut);
			} else {
				result = nextTransform.transform(strOut, tupleEntry, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
		}catch(Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				
				throw new RuntimeException(this.getErrorMessage(e,tupleEntry));
			}
		}
		return result;
	}

	/**
	 * Same cut applied to a value from a preceding transform; depTerm is only forwarded to the
	 * next step.
	 */
	@Override
	public Tuple transform(Comparable inValue, TupleEntry depTerm,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {
		Tuple result=null;
		try{
			String strIn=inValue.toString();
			String strOut = null;
			String[] heads = getPattern(delimiterRegex).split(strIn);;
			
			String tmp="";
			if(direction>0){
				if(count>=heads.length){
					strOut=strIn;
				}else if(count>0){
					for(int ih=0; ih<count-1; ih++){
						tmp += heads[ih] + joinString;
					}
					tmp += heads[count-1];
					strOut = tmp;
				}else strOut=null;				
			}else{
				int reverseCount = count + heads.length;
				if(reverseCount>0){
					if(reverseCount>=heads.length){
						strOut=strIn;
					}else{
						for(int ih=0; ih<reverseCount-1; ih++){
							tmp += heads[ih] + joinString;
						}
						tmp += heads[reverseCount-1];
						strOut = tmp;					
					}
				}else strOut=null;					
			}
			
			if(nextTransform == null) {
				result = new Tuple();
				result.add(strOut);
			} else {
				result = nextTransform.transform(strOut, depTerm, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}	
		}catch(Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				
				throw new RuntimeException(this.getErrorMessage(e));
			}
			
		}
		return result;
	}

	/**
	 * Returns 0 for null or non-numeric text, which makes the transform output null.
	 */
	private static int parseIntOrZero(String x){
		int result = 0;
		try{
			result = Integer.parseInt(x.trim());
		}catch(Exception e){
		}
		return result;
	}
	
  
	/**
	 * Compiles the splitter pattern once and reuses it afterwards
	 */
	protected Pattern getPattern(String splitterRegex){
		// The argument is used only on the first call. Later calls return the cached pattern even
		// when passed a different regex.
		if (splitPattern!=null) {
			return splitPattern;
		}
		splitPattern = Pattern.compile(splitterRegex);
		return splitPattern;
	}
	
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {
        String[] params = parameter.split(",");
        
		delimiterRegex = Constanta.decodeSymbool(params[0]);	
		
		if(delimiterRegex.equals("\\|")) { joinString="|"; } 
		else if(delimiterRegex.equals("\\^")) {joinString="^"; }
		else if(delimiterRegex.equals("\\[")) joinString="[";
		else if(delimiterRegex.equals("\\]")) joinString="]";
		else if(delimiterRegex.equals("\\?")) joinString="?";
		else if(delimiterRegex.equals("\\s")) joinString=" ";
		else if(delimiterRegex.trim().equals("")){ 
			// A blank delimiter falls back to a comma.
			joinString=","; 
			delimiterRegex=",";
		}
		else joinString=delimiterRegex;
		
        // These two lines set the values that transform uses. Both the splitter regex and the join
        // string come from Constanta, starting from the delimiter after the blank fallback.
        delimiterRegex = Constanta.getSplitter(delimiterRegex);
        joinString = Constanta.getDelimiter(delimiterRegex);
        
        // Only the sign picks the direction; the signed value stays in count, and transform adds a
        // negative count to the number of pieces.
        count = parseIntOrZero(params[1]);
        if(count < 0) {
        	direction = -1;        	
        }
        
	}

	
}
