/*
 * Converts date text to epoch milliseconds and emits them as a one-field Tuple, or as decimal text
 * to the next chained transform. When prepare finds a non-blank decoded parameter, it becomes a
 * SimpleDateFormat pattern applied to every record. Otherwise parseTimestamp picks among eight
 * fixed layouts. Both transform overloads share this choice and the same failure handling: they
 * return null with a stored message when an error stream exists, and throw otherwise.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringToTimestamp extends BaseTransform implements Transformation {


	/**
	 * Stays null unless prepare sees a non-blank parameter. Null selects the layout detection in
	 * parseTimestamp.
	 */
	private SimpleDateFormat	formatter = null;
	
	public StringToTimestamp(HGridLabel label) {
		super(label);		
	}
	
	
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {
		
		
		try{	
			Tuple result = null;
			
			Long longtimestamp = 0L;
			if(formatter != null) {				
				Date date = formatter.parse(input.getString(Integer.valueOf(inposition[0])));
				longtimestamp = date.getTime();
			}else{				
				longtimestamp = parseTimestamp(input.getString(inposition[0]));
			}
				
			if (nextTransform == null) {
				result = new Tuple();
				result.add(longtimestamp);
			}else{
				// The next transform receives the millis as a decimal string such as
				// "1577836800000", not as a Long.
				result = nextTransform.transform(""+longtimestamp, input, inposition, intype, outposition, outtype);
				if (result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());	
				}
			}
	
			
			return result;
			
		}catch(Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage (e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e, input)); 
		}
	}
	
	@SuppressWarnings("rawtypes")
	public Tuple transform(Comparable input, TupleEntry source, int[] inposition, byte[] intype, int[] outposition, byte[] outtype) {
		try{	
			Tuple result = null;
			
			Long longtimestamp = 0L;
			if(formatter != null) {				
				// The cast requires a String, so any other Comparable raises ClassCastException,
				// which the catch below handles. The no-format branch accepts any value through
				// toString.
				Date date = formatter.parse((String)input);
				longtimestamp = date.getTime();
			}else{				
				longtimestamp = parseTimestamp(input.toString());
			}			
	
			if (nextTransform == null) {
				result = new Tuple();
				result.add(longtimestamp);
			}else{
				result = nextTransform.transform(""+longtimestamp, source, inposition, intype, outposition, outtype);
				if (result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());	
				}
			}
	
			
			return result;
			
		}catch(Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage (e.getMessage());
				return null;
			} else { 
				// Without an error stream, this overload prints the stack trace before the wrapped
				// exception propagates.
				e.printStackTrace();
				throw new RuntimeException(getErrorMessage(e)); 
			}
		}
	}

	public void prepare(FlowProcess flowprocess, OperationCall operationcall, int[] inputposition, byte[] intype, int[] outputposition, byte[] outtype) {		
		parameter = Constanta.decodeSymbool (parameter);
		if (!parameter.trim().equals("")){
			formatter = new SimpleDateFormat(parameter.trim());
		}
		
	}
	
	/**
	 * Tries each regex in order and parses with the layout of the first pattern found. Full
	 * date-times are tested before date-only layouts because a date-only pattern also matches
	 * inside a date-time, and its format would drop the time of day. The layouts are day-first, so
	 * "01/02/2020" is read as 1 February 2020. When nothing matches, the method returns 0, the
	 * epoch, rather than failing.
	 */
	private static long parseTimestamp(String in) throws ParseException{
		
		String 	tsregex = "\\d{4,4}-\\d{2,2}-\\d{2,2} \\d{2,2}:\\d{2,2}:\\d{2,2}";
		String 	tsformat = "yyyy-MM-dd HH:mm:ss";
		
		Pattern p = Pattern.compile(tsregex);
	    Matcher m = p.matcher(in);

	    // find() accepts a match anywhere in the text, but parse starts at the first character.
	    // Leading text before the date therefore makes parse throw ParseException, while text
	    // after a full match is ignored.
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }			   
	    
	    tsregex = "\\d{4,4}/\\d{2,2}/\\d{2,2} \\d{2,2}:\\d{2,2}:\\d{2,2}";
	    tsformat = "yyyy/MM/dd HH:mm:ss";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    tsregex = "\\d{2,2}/\\d{2,2}/\\d{4,4} \\d{2,2}:\\d{2,2}:\\d{2,2}";
	    tsformat = "dd/MM/yyyy HH:mm:ss";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    tsregex = "\\d{2,2}-\\d{2,2}-\\d{4,4} \\d{2,2}:\\d{2,2}:\\d{2,2}";
	    tsformat = "dd-MM-yyyy HH:mm:ss";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    //date only
	    tsregex = "\\d{4,4}-\\d{2,2}-\\d{2,2}";
	    tsformat = "yyyy-MM-dd";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    tsregex = "\\d{4,4}/\\d{2,2}/\\d{2,2}";
	    tsformat = "yyyy/MM/dd";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    tsregex = "\\d{2,2}/\\d{2,2}/\\d{4,4}";
	    tsformat = "dd/MM/yyyy";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    
	    tsregex = "\\d{2,2}-\\d{2,2}-\\d{4,4}";
	    tsformat = "dd-MM-yyyy";
	    
	    p = Pattern.compile(tsregex);
	    m = p.matcher(in);
	    
	    if (m.find()){
	    	SimpleDateFormat formatter = new SimpleDateFormat(tsformat);
			Date date = formatter.parse(in);
			return date.getTime();    	
	    }
	    return 0;
	    
	}

}
