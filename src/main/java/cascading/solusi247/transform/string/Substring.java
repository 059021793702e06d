/*
 * Cuts a piece out of the first input value, with tab characters removed first, and returns it as
 * a one-value tuple or passes it to nextTransform. prepare reads the comma-separated parameter
 * "start[,length]". Each part is either a number or a bracketed column index, whose value is read
 * from the tuple on every call. A non-negative start counts from the left; a negative start counts
 * back from the end. A length of 0, or a missing length, takes the rest of the string, and a
 * length running past the end is cut at the end.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Substring extends BaseTransform implements Transformation {
    /**
     * False when the start is given in brackets; transform then reads start from column
     * startColumn of each tuple.
     */
    private boolean startIsConstant = true;
    private boolean lengthIsConstant = true;
    
    /**
     * Kept from prepare because transform checks how many parts were given.
     */
    private String[] parameters = null;
    private int start = 0;
    private int length = 0;
    /**
     * Column indexes used only when the matching flag is false. prepare copies them from length
     * and start, which at that point hold the bracketed numbers.
     */
    private int lengthColumn=0; 
    private int startColumn=0; 
    
    public Substring(HGridLabel label){
    	super(label);
    }
    
     /**
      * Works on the value at the first input position. Per-row start or length values overwrite
      * the start and length fields, so each call depends on the last values read.
      */
     public Tuple transform(TupleEntry tupleEntry, 
    			int [] inputPosition, byte [] inputTypes, 
    			int [] outputPositions, byte [] outputTypes,
    			String groupKey) { 
	  Tuple result = null;
	  String output = null;
  	try      
    {
  		String momo  = tupleEntry.getString(inputPosition[0]);

  		// Tabs are removed before the length is taken, so positions count only the remaining
  		// characters.
  		if(momo.contains("\t")){
  			momo=momo.replace("\t", "");
  		}

  		
	    int count = momo.length();
	    
	    if (! startIsConstant) {
	    	// The column text must be a whole number. Otherwise parseInt throws, and the catch
	    	// below handles it as a failure.
	    	start=Integer.parseInt(tupleEntry.getString(Integer.valueOf(startColumn)));
	    }
	    if (! lengthIsConstant) {
	    	length=Integer.parseInt(tupleEntry.getString(Integer.valueOf(lengthColumn)));
	    }
	    	    
  		// if nol means length == paramter.lenght-1 substring akan jalan
  		// sampai akhir dari string
  			  		
  		if (start >=0) { // bekerja secara positif
	    	// Example: "abcdef" with start 2 and length 3 gives count 6 > 2, and 2+3 = 5 is within
	    	// 6, so the output is "cde". With start 6 or more the output is the empty string.
	    	if (count>start) {
	    		if (parameters.length == 1) {
	    			output = momo.substring(start);
	    		}else if (length == 0) {
	    			output = momo.substring(start);
	    		}else {
	    			if (count<(start+length)) {
	    				output = momo.substring(start);
	    			}else {
	    				output = momo.substring(start, start+length);
	    			}
	    		}
	    	}else {
	    		output = "";
	    	}
	    } else {
	    	// Example: "abcdef" with start -2 gives newStart 4, so length 0 returns "ef" and
	    	// length 1 returns "e". With start -10, newStart is clamped to 0 and the whole string
	    	// is used.
	    	int newStart = momo.length()+start;
	    	if (newStart<0) newStart=0;
	    	if (length == 0) {
	    		output = momo.substring(newStart);
	    	}else {
	    		int end = newStart+length;
	    		if (end> count) {
	    			output = momo.substring(newStart);
	    		} else {
	    			output = momo.substring(newStart, end);
	    		}
	    	}	    	
	    } // end if weheter it's positive integer or negative values
	    
        if(nextTransform==null){        	
			result=  new Tuple();
			result.add(output);
		}else{
			// The cut text goes on to the next transformation. A null from it makes this step fail
			// with its message.
			result = nextTransform.transform(output, tupleEntry, inputPosition, inputTypes, outputPositions, outputTypes);
			if(result == null){
				setSuccess(false);
				setErrMessage(nextTransform.getErrMessage());
			}
		}
		return result;
      }
      catch (Exception ex)
      {
            ex.printStackTrace();
    		// Any failure, such as a non-numeric column value, is stored and gives null when an
    		// error stream exists, and otherwise stops the job with a RuntimeException.
    		setSuccess(false);
    		if(isErrorStreamExist()){
    			this.setErrMessage(ex.getMessage());
    			return null;
    		}
    		throw new RuntimeException(getErrorMessage(ex,tupleEntry));
      }
     }
    
    /**
     * Same cutting rules applied to the grouping key's text. Start and length columns are still
     * read from the tuple entry.
     */
    public Tuple transform(Comparable keyValue, 
			TupleEntry tupleEntry, 
			int [] inputPosition, byte [] inputTypes, 
			int [] outputPositions, byte [] outputTypes){
    	  Tuple result = null;
    	  String output = null;
      	try      
        {
      		String momo  = keyValue.toString();

      		if(momo.contains("\t")){
      			momo=momo.replace("\t", "");
      		}

      		
    	    int count = momo.length();
    	    
    	    if (! startIsConstant) {
    	    	start=Integer.parseInt(tupleEntry.getString(Integer.valueOf(startColumn)));
    	    }
    	    if (! lengthIsConstant) {
    	    	length=Integer.parseInt(tupleEntry.getString(Integer.valueOf(lengthColumn)));
    	    }
    	    	    
      		// if nol means length == paramter.lenght-1 substring akan jalan
      		// sampai akhir dari string
      			  		
      		if (start >=0) { // bekerja secara positif
    	    	if (count>start) {
    	    		if (parameters.length == 1) {
    	    			output = momo.substring(start);
    	    		}else if (length == 0) {
    	    			output = momo.substring(start);
    	    		}else {
    	    			if (count<(start+length)) {
    	    				output = momo.substring(start);
    	    			}else {
    	    				output = momo.substring(start, start+length);
    	    			}
    	    		}
    	    	}else {
    	    		output = "";
    	    	}
    	    } else {
    	    	int newStart = momo.length()+start;
    	    	if (newStart<0) newStart=0;
    	    	if (length == 0) {
    	    		output = momo.substring(newStart);
    	    	}else {
    	    		int end = newStart+length;
    	    		if (end> count) {
    	    			output = momo.substring(newStart);
    	    		} else {
    	    			output = momo.substring(newStart, end);
    	    		}
    	    	}	    	
    	    } // end if weheter it's positive integer or negative values
    	    
            if(nextTransform==null){        	
    			result=  new Tuple();
    			result.add(output);
    		}else {
    			result = nextTransform.transform(output, 
    					tupleEntry, 
    					inputPosition, inputTypes, 
    					outputPositions, outputTypes);
    			if(result == null){
    				setSuccess(false);
    				setErrMessage(nextTransform.getErrMessage());
    			}
    		}
    		return result;
          }
          catch (Exception ex)
          {
        	  	
        		setSuccess(false);
        		if(isErrorStreamExist()){
        			this.setErrMessage(ex.getMessage());
        			return null;
        		}
        		throw new RuntimeException(getErrorMessage(ex));
          }
    }

	/**
	 * Returns 0 for text that is not a number and for a null input, so a bad parameter means start
	 * 0 or length 0 (the rest of the string).
	 */
	private static int parseIntSafe(String input){
		try{
			return Integer.parseInt(input.trim());
		} catch (Exception e){
			return 0;
		}
	}
	
	@Override
    public void prepare(FlowProcess fp, OperationCall oc, 
			int [] inputPosition, byte [] inputTypes, 
			int [] outputPositions, byte [] outputTypes)
	{
		// Example: "1,[3]" gives start 1 and a length read from column 3 on each call. "-4" alone
		// gives the last four characters.
		parameters = parameter.split(",");

		if (parameters[0].startsWith("[") && parameters[0].endsWith("]")){
			startIsConstant=false;
			start =  parseIntSafe(parameters[0].substring(1, parameters[0].length()-1));
		}else{
			start = parseIntSafe(parameters[0]);
		}

		if (parameters.length >= 2){
			if (parameters[1].startsWith("[") && parameters[1].endsWith("]")){
				lengthIsConstant=false;
				length = parseIntSafe(parameters[1].substring(1, parameters[1].length()-1));
			}else{
				length = parseIntSafe(parameters[1]);
			}
		}

		// Must come after both parts are parsed, so the bracketed numbers are kept as column
		// indexes before transform may overwrite start and length.
		lengthColumn = length;
		startColumn = start;
	}
}
