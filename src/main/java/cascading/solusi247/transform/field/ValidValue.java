/*
 * Checks whether one value can be read as its field's declared type and yields the Integer 1 if
 * so, 0 otherwise. Both overloads look up the type code at FL_ARG_TYPE[FL_ARG_POS[0]] and pass the
 * value to isValidForType. They then either wrap the flag in a one-element Tuple or hand it to
 * nextTransform; the first reads the value from the entry, the second takes the value passed on by
 * a preceding transform. Numbers are checked by trying the matching parse method. Dates go through
 * isValidDate, which uses the inherited parameter as a SimpleDateFormat pattern when non-blank,
 * otherwise ten fixed regular expressions.
 */
package cascading.solusi247.transform.field;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidValue extends BaseTransform implements Transformation {

	public ValidValue(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] FL_ARG_POS, byte[] FL_ARG_TYPE	, int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE,String params) {
		Tuple rsTuple = null;		
		try {
			// The type byte is looked up by the argument's field position, not by index 0, so the
			// type array is keyed by position; an out-of-range position throws and ends in the
			// catch below.
			byte type = FL_ARG_TYPE[FL_ARG_POS[0]];
			boolean isValid = isValidForType(entry.getObject(FL_ARG_POS[0]), type);
			
			int result = 0;
			if(isValid){
				result = 1;
			}
			
			// With no following transform the flag is the whole output, a Tuple holding only 1 or
			// 0.
			if (nextTransform == null) {
				rsTuple= new Tuple();
				rsTuple.add(result);
				return rsTuple;
			} else {
				rsTuple = nextTransform.transform(result, entry, FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				// A null from the next transform means it failed; this transform takes over its
				// failure flag and message and still returns the null.
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			throw new RuntimeException(getErrorMessage(e, entry));
		}
	}	
	
	@Override
	public Tuple transform(Comparable input, TupleEntry entry, int[] FL_ARG_POS, byte[] FL_ARG_TYPE, int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE) {
		Tuple rsTuple = null;		
		try {
			// The value is the chained input, but its type is still taken from the declared
			// argument field, so it is judged against that field's type code.
			boolean isValid = isValidForType(input, FL_ARG_TYPE[FL_ARG_POS[0]]);
			
			int result = 0;
			if(isValid){
				result = 1;
			}

			if (nextTransform == null) {
				rsTuple= new Tuple();
				rsTuple.add(result);
				return rsTuple;
			} else {
				rsTuple = nextTransform.transform(result, entry, FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			throw new RuntimeException(getErrorMessage(e));
		}
	}	
	
	
    /**
     * Starts valid and turns false only if the parse for the type throws; a null input throws on
     * toString and so counts as invalid. Type codes without a case fall to default and stay valid.
     * Example: "2147483648" passes LONG but fails INT because it exceeds Integer.MAX_VALUE, and
     * "40000" fails SHORT.
     */
    private boolean isValidForType(Object input, int type) {
        boolean isValid = true;
		switch (type){
	    case Constanta.INT :
	        try {
	            Integer.parseInt(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }
	    	break;
	    case Constanta.LONG : 
	        try {
	        	Long.parseLong(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }	
	        break;
	    case Constanta.SHORT : 
	        try {
	        	Short.parseShort(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }	
	        break;
	    // parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so these count as
	    // valid here; the same holds for FLOAT.
	    case Constanta.DOUBLE :
	        
	        try {
	        	Double.parseDouble(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }
	        break;
	    case Constanta.FLOAT : 
	        try {
	            Float.parseFloat(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }
	        break;
	    case Constanta.DATE :
	        try {
	        	isValid = isValidDate(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }	
	        break;
	    // A TIMESTAMP only has to be a whole number in long range, such as "1500000000000"; no
	    // date layout is checked.
	    case Constanta.TIMESTAMP :
	        try {
	        	Long.parseLong(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }	
	        break;
	    case Constanta.BYTE : 
	        try {
	        	Byte.parseByte(input.toString());
	        } catch (Exception ex) {
	            isValid = false;            
	        }
	    default : break;
	    }
		return isValid;    	
    }

    private boolean isValidDate(String inDate) {
		/**
		 * Validates a datetime value, either against the format given as
		 * parameter or against a fixed set of date patterns.
		 */
    	// using SimpleDateFormat to check  valid date 
        if (!parameter.trim().equals("")) {
            // The length must equal the pattern's length, because parse may stop before the end of
            // the text; with yyyy-MM-dd, "2020-01-05" has 10 characters and goes on, while
            // "2020-1-5" is rejected here.
            if (inDate.length() != parameter.trim().length()) {
                return false;
            }
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over:
            // "2020-13-01" with yyyy-MM-dd parses as a day in January 2021 and is accepted.
            SimpleDateFormat dateFormat = new SimpleDateFormat(parameter.trim());
            try {
                Date date = dateFormat.parse(inDate);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(date.getTime());
                int year = cal.get(Calendar.YEAR);
                // Only this path has a lower bound: a year before 1970, read in the default time
                // zone, is rejected, e.g. "1969-12-31".
                if (year < 1970) {
                    return false;
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        // else use pattern to check valid date 
        Pattern pattern;
        Matcher matcher;
        
        //DATE_PATTERN_0 : yyyy-mm-dd hh:mm:ss
        final String dbDateTimePattern = "^\\d{4,4}-[01]\\d-[0-3]\\d [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
        pattern = Pattern.compile(dbDateTimePattern);
        matcher = pattern.matcher(inDate);
        // Patterns are tried in order and the first match returns true; each is anchored with ^
        // and $, so the whole string must fit. They check digit shapes only, so "2020-19-39"
        // passes DATE_PATTERN_4 since [01]\d and [0-3]\d allow 19 and 39.
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_1 : yyyy/mm/dd hh:mm:ss
        final String dbDateTimePattern1 = "^\\d{4,4}/[01]\\d/[0-3]\\d [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
        pattern = Pattern.compile(dbDateTimePattern1);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_2 : dd/mm/yyyy hh:mm:ss
        final String dbDateTimePattern2 = "^[0-3]\\d/[01]\\d/\\d{4,4} [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
        pattern = Pattern.compile(dbDateTimePattern2);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_3 : dd-mm-yyyy hh:mm:ss
        final String dbDateTimePattern3 = "^[0-3]\\d-[01]\\d-\\d{4,4} [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
        pattern = Pattern.compile(dbDateTimePattern3);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_4 : yyyy-mm-dd
        final String dbDatePattern = "^\\d{4}-[01]\\d-[0-3]\\d$";
        pattern = Pattern.compile(dbDatePattern);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_5 : yyyy/mm/dd
        final String dbDatePattern1 = "^\\d{4}/[01]\\d/[0-3]\\d$";
        pattern = Pattern.compile(dbDatePattern1);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_6 : dd/mm/yyyy
        final String dbDatePattern2 = "^[0-3]\\d/[01]\\d/\\d{4,4}$";
        pattern = Pattern.compile(dbDatePattern2);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_7 : dd-mm-yyyy
        final String dbDatePattern3 = "^[0-3]\\d-[01]\\d-\\d{4,4}$";
        pattern = Pattern.compile(dbDatePattern3);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_8 : yyyymmdd
        final String dbDatePattern4 = "^\\d{4}[01]\\d[0-3][0-9]$";
        // Eight-digit strings are tried as yyyymmdd before ddmmyyyy: "20200105" matches here,
        // while "01022020" fails at its fifth character and matches the next pattern.
        pattern = Pattern.compile(dbDatePattern4);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        
        //DATE_PATTERN_9 : ddmmyyyy
        final String dbDatePattern5 = "^[0-3]\\d[01]\\d\\d{4,4}$";
        pattern = Pattern.compile(dbDatePattern5);
        matcher = pattern.matcher(inDate);
        if (matcher.find()) {
            return true;
        }
        // Nothing matched, which includes an empty string.
        return false;
    }
    
}
