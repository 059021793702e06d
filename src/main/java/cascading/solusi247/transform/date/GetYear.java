/*
 * Extracts the calendar year of an epoch-millisecond value through a Calendar in the default time
 * zone, so an instant close to a year boundary can fall in different years depending on that zone.
 * The value comes from the long field at inPos[0] or, in the second overload, from the text of
 * data. The year is returned as an int in a one-element tuple, or passed as a string to
 * nextTransform, whose null reply marks this step failed.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class GetYear extends BaseTransform implements Transformation{

	public GetYear(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	

	@Override
	public Tuple transform(TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType, String condition) {
		try{
			Tuple  o   = null;
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(input.getLong(inPos[0]));				
			
			int year = calendar.get(Calendar.YEAR);
						
			if (nextTransform==null) {
				o = new Tuple();
				o.add(year);
			} else {
				o = nextTransform.transform(year+"", input, inPos, inType, outPos, outType);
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
			throw new RuntimeException(getErrorMessage(e,input));
			
		}
		
	}

	@Override
	public Tuple transform(Comparable data,TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType) {
		
		try{
			Tuple  o   = null;
			
			Calendar calendar = Calendar.getInstance();
			// Long.parseLong accepts only whole decimal text, so a value such as "1.5E12" throws
			// and is handled by the catch below.
			calendar.setTimeInMillis(Long.parseLong(data.toString()));				
			
			int year = calendar.get(Calendar.YEAR);
						
			if (nextTransform==null) {
				o = new Tuple();
				o.add(year);
			} else {
				o = nextTransform.transform(year+"", input, inPos, inType, outPos, outType);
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
