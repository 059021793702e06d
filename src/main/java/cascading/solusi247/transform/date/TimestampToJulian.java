/*
 * Reads epoch milliseconds, drops the millisecond part in the default time zone, and converts the
 * resulting Calendar with JulianConverter.toJulian. The returned double is emitted as a one-field
 * Tuple, or passed as decimal text to the next chained transform. The TupleEntry overload reads
 * the millis as a long from the first input position, and the Comparable overload parses the
 * value's string form. Both share the same failure handling.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;
import java.util.Date;

public class TimestampToJulian extends BaseTransform implements Transformation {

	public TimestampToJulian(HGridLabel label) {
		super(label);
	}
	
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {		
		try{
			Date date = new Date();
      		date.setTime(input.getLong(inposition[0]));            
      		
      		// The calendar starts at the current time. The deprecated Date getters give the
      		// input's local fields, which are copied here one by one with milliseconds cleared, so
      		// 1000001234 ms is read as 1000001000 ms.
      		Calendar cal = Calendar.getInstance();
      		cal.set(Calendar.MILLISECOND, 0);      		
      		// getYear counts from 1900, hence the addition, and getMonth is already zero-based
      		// like Calendar.MONTH.
      		cal.set(Calendar.YEAR, date.getYear()+1900);
      		cal.set(Calendar.MONTH, date.getMonth());
      		cal.set(Calendar.DAY_OF_MONTH, date.getDate());
      		cal.set(Calendar.HOUR_OF_DAY, date.getHours());
      		cal.set(Calendar.MINUTE, date.getMinutes());
      		cal.set(Calendar.SECOND, date.getSeconds());
      		
      		
      		double realvalue = JulianConverter.toJulian(cal);
      		Tuple result = null;
      		
      		if (nextTransform == null) {
      			result = new Tuple();
      			result.add(realvalue);
      		}else{
      			// Chained transforms receive Double.toString of the value rather than the double
      			// itself.
      			result = nextTransform.transform(""+realvalue, input, inposition, intype, outposition, outtype);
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
			Calendar cal= Calendar.getInstance();
			
			String value = input.toString();
			Date date = new Date();
			// A value that is not a whole decimal number of millis makes parseLong throw. The
			// catch then turns that into a stored message or a RuntimeException.
			date.setTime(Long.parseLong(value));            
      		
      		cal.set(Calendar.MILLISECOND, 0);      		
      		cal.set(Calendar.YEAR, date.getYear()+1900);
      		cal.set(Calendar.MONTH, date.getMonth());
      		cal.set(Calendar.DAY_OF_MONTH, date.getDate());
      		cal.set(Calendar.HOUR_OF_DAY, date.getHours());
      		cal.set(Calendar.MINUTE, date.getMinutes());
      		cal.set(Calendar.SECOND, date.getSeconds());
      		
      		
      		double realvalue = JulianConverter.toJulian(cal);
      		Tuple result = null;
      		
      		if (nextTransform == null) {
      			result = new Tuple();
      			result.add(realvalue);
      		}else{
      			result = nextTransform.transform(""+realvalue, source, inposition, intype, outposition, outtype);
      			if (result == null){
      				setSuccess(false);
      				setErrMessage(nextTransform.getErrMessage());	
      			}
      		}
      		
      		return result;		
		}catch (Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage (e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e));
		}	
	}

}
