/*
 * Turns an epoch-millisecond value into its month as a zero-padded two-digit string, computed by a
 * Calendar in the default time zone. The first overload reads the long from the input field at
 * inPos[0]; the second parses the text of data passed on by an earlier step. The string is either
 * returned in a one-element tuple or handed to nextTransform, and a null reply from that step
 * marks this one failed with its error message.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class GetMonth extends BaseTransform implements Transformation{

	public GetMonth(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	

	@Override
	public Tuple transform(TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType, String condition) {
		try{
			Tuple  o   = null;		
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(input.getLong(inPos[0]));				
			
			// Calendar.MONTH counts from 0, so the switch shifts by one: 0 gives "01", 6 (July)
			// gives "07" and 11 gives "12". A value outside 0..11 keeps the "01" default.
			int month = calendar.get(Calendar.MONTH);
			String monthStr = "01";
			switch (month){
				case 0 : monthStr = "01"; break;
				case 1 : monthStr = "02"; break;
				case 2 : monthStr = "03"; break;
				case 3 : monthStr = "04"; break;
				case 4 : monthStr = "05"; break;
				case 5 : monthStr = "06"; break;
				case 6 : monthStr = "07"; break;
				case 7 : monthStr = "08"; break;
				case 8 : monthStr = "09"; break;
				case 9 : monthStr = "10"; break;
				case 10 : monthStr = "11"; break;
				case 11 : monthStr = "12"; break;
			}
						
			if (nextTransform==null) {
				o = new Tuple();
				// Kept as a String so the leading zero survives, unlike the int values that
				// GetYear and GetDayOfYear add.
				o.add(monthStr);
			} else {
				o = nextTransform.transform(monthStr, input, inPos, inType, outPos, outType);
				if (o==null) {
					super.setSuccess(false);
					super.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return o;
			
		}catch (Exception e) {
			setSuccess(false);
			// With an error stream the failure is recorded and null is returned; otherwise the
			// exception is wrapped in a RuntimeException.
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
			
			int month = calendar.get(Calendar.MONTH);
			String monthStr = "01";
			switch (month){
				case 0 : monthStr = "01"; break;
				case 1 : monthStr = "02"; break;
				case 2 : monthStr = "03"; break;
				case 3 : monthStr = "04"; break;
				case 4 : monthStr = "05"; break;
				case 5 : monthStr = "06"; break;
				case 6 : monthStr = "07"; break;
				case 7 : monthStr = "08"; break;
				case 8 : monthStr = "09"; break;
				case 9 : monthStr = "10"; break;
				case 10 : monthStr = "11"; break;
				case 11 : monthStr = "12"; break;
			}
						
			if (nextTransform==null) {
				o = new Tuple();
				o.add(monthStr);
			} else {
				o = nextTransform.transform(monthStr, input, inPos, inType, outPos, outType);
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
