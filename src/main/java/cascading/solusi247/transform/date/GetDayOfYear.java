/*
 * Turns an epoch-millisecond value into its day of the year (1 for January 1st), using a Calendar
 * in the default time zone. The first overload reads the long from the input field at inPos[0];
 * the second parses the text of data passed on by an earlier step. With no nextTransform the day
 * is returned as an int in a one-element tuple. Otherwise its decimal string goes to
 * nextTransform, and a null reply marks this step failed and copies that step's error message.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class GetDayOfYear extends BaseTransform implements Transformation{

	public GetDayOfYear(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	

	@Override
	public Tuple transform(TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType, String condition) {
		try{
			Tuple  o   = null;
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(input.getLong(inPos[0]));				
			
			int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
						
			if (nextTransform==null) {
				o = new Tuple();
				o.add(dayOfYear);
			} else {
				o = nextTransform.transform(dayOfYear+"", input, inPos, inType, outPos, outType);
				if (o==null) {
					super.setSuccess(false);
					super.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return o;
			
		}catch (Exception e) {
			// On any exception the step is marked failed. With an error stream the message is
			// stored and null is returned; otherwise the exception is rethrown wrapped in a
			// RuntimeException.
			setSuccess(false);
			if (super.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			throw new RuntimeException(getErrorMessage(e,input));
			
		}
		
	}

	@Override
	public Tuple transform(Comparable data,TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType) {
		
		try{
			Tuple  o   = null;
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(data.toString()));				
			
			int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
						
			if (nextTransform==null) {
				o = new Tuple();
				o.add(dayOfYear);
			} else {
				o = nextTransform.transform(dayOfYear+"", input, inPos, inType, outPos, outType);
				if (o==null) {
					super.setSuccess(false);
					super.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return o;
			
		}catch (Exception e) {
			setSuccess(false);
			if (super.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			throw new RuntimeException(getErrorMessage(e));
			
		}
	}
	
	
}
