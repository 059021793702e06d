/*
 * Expands a grok expression into a named-group regular expression and fills output fields from the
 * groups of the first match in one input column. prepare builds a dictionary from the built-in
 * patterns plus an optional file on the Hadoop file system, binds it, compiles the expanded
 * expression and keeps its group names. doTransform then finds one match and formats its groups in
 * that name order as delimited text, JSON or both, depending on outputMode. prepare must run
 * before any transform, since grok and groupNames start out null.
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

import java.util.List;
import java.util.Map;

import org.aicer.grok.dictionary.GrokDictionary;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.json.simple.JSONObject;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

/**
 * Matches the input against a grok expression and outputs its named groups, in the order of the
 * compiled pattern's group names.
 */
public class GrokRegex extends BaseTransform implements Transformation{

	/**
	 * B1: 0 -> tab_separated extracted grok names
	 * B2: 1 -> comma separated extracted grok names
	 * B3: 2 -> JSon formatted extracted grok names
	 */
    private int outputMode=0;
    private GrokDictionary grokDictionary;
    private Pattern grok; 
    /**
     * Group names of the compiled pattern, fixed in prepare. They set the order and the count of
     * the delimited values even when nothing matches.
     */
    private List groupNames;

    public GrokRegex(HGridLabel command) {
        super(command);
    }


    /**
     * There is 2 possible output:
     * 1. extracted grok names separated by by tabs and saved to the first out put field
     * 2, extracted grok names formatted as Json object and saved to the second output field
     */
    @Override
    public Tuple transform(TupleEntry tupleEntry, int[] paramPoses4All,
        byte[] paramTypes4All, int[] paramPoses4Out, byte[] paramTypes4Out,
        String position2Throw) {
        Tuple result = null;

		try {

		    Tuple keyValues = doTransform(tupleEntry.getString(paramPoses4All[0]));
		    if(nextTransform == null) {
				// Without a next step, the whole Tuple from doTransform is the result, with one or
				// two fields depending on outputMode.
				result = keyValues;
			} else {
				// Only the first value, either the delimited text or the JSON, is chained.
				result = nextTransform.transform(keyValues.getObject(0).toString(), tupleEntry, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				
				throw new RuntimeException(this.getErrorMessage(e,tupleEntry));
			}
		}

		return result;

    }

    @Override
    public Tuple transform(Comparable inValue, TupleEntry depTerm,
        int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
        byte[] paramTypes4Out) {
        Tuple result = null;

		try {

		    Tuple keyValues = doTransform(inValue.toString());
		    if(nextTransform == null) {
				result = keyValues;
			} else {
				result = nextTransform.transform(keyValues.getObject(0).toString(), depTerm, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException(this.getErrorMessage(e));
			}
		}

		return result;    	
    	
    }
    
    public Tuple doTransform(String data){
    	Tuple result = new Tuple();
    	StringBuilder sb = new StringBuilder();
    	int i = 0;
    	Matcher matcher = grok.matcher(data);
    	// Only the first match is used; with no match, matchedResult is null.
    	Map<String, String> matchedResult = matcher.find() ? matcher.namedGroups() : null;
        if(outputMode == 0){
        	// With no match only separators are written, so n group names give n-1 tabs, which
        	// reads as n empty values.
        	if(matchedResult == null){ // all keys are null 
        		for(Object obj : groupNames){
        				if(i != 0) sb.append("\t");
        				i++;
        		}
        		
        	}else{
        		for(String key : (List<String>)groupNames){
        			// A group that did not take part in the match is written as an empty string.
        			if(i == 0)
                       sb.append((matchedResult.get(key) != null? matchedResult.get(key) : ""));
        			else 
        			   sb.append("\t").append((matchedResult.get(key) != null? matchedResult.get(key) : ""));
        			i++;
        		}
        		
        		
        	}
        	result.add(sb.toString());
        }
        
        // The else below belongs to this check, so mode 0 also gets the JSON as a second value,
        // mode 1 gets only the comma text, and any other mode, such as 2, gets only the JSON.
        if(outputMode == 1){
        	if(matchedResult == null){ // all keys are null 
        		for(Object obj : groupNames){
        				if(i != 0) sb.append(",");
        				i++;
        		}
        		
        	}else{
        		// Example: names [a, b] with only a matched as x give "x,".
        		for(String key : (List<String>)groupNames){
        			if(i == 0)
                       sb.append((matchedResult.get(key) != null? matchedResult.get(key) : ""));
        			else 
        			   sb.append(",").append((matchedResult.get(key) != null? matchedResult.get(key) : ""));
        			i++;
        		}
            	
        	}
        	result.add(sb.toString());
        }else{
        	result.add(JSONObject.toJSONString(matchedResult));
        }
        
    	
    	return result;
    }
    

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {
		String[] params = parameter.split(",");
		String grokPattern = Constanta.decodeSymbool(params[0]);
		String grokDictPath = "";
		
		try{
			// A missing or non-numeric second value leaves the mode at 0, because the exception is
			// swallowed.
			outputMode = Integer.parseInt(params[1]);
		}catch(Exception e){
			 
		}
		if(params.length > 2) grokDictPath = Constanta.decodeSymbool(params[2]);
		
		grokDictionary = new GrokDictionary();
		grokDictionary.addBuiltInDictionaries();
        if(!grokDictPath.trim().equals("")){
        	
  
        	try{
        		
        		// The file is read from the file system of a default Hadoop Configuration. Any
        		// failure only prints a trace, and the built-in patterns are still used.
        		FSDataInputStream is = FileSystem.get(new Configuration()).open(new Path(grokDictPath.trim()));
                grokDictionary.addDictionary(is);
        	}catch(Exception e){
        		
        		e.printStackTrace();
        	}
        }
        // bind runs after every dictionary has been added and before digestExpression expands the
        // grok names into the regex.
        grokDictionary.bind();
        grok = Pattern.compile(grokDictionary.digestExpression(grokPattern));
        groupNames = grok.groupNames(); //keys
	}
    
    
    
    
}
