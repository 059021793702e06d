/*
 * Turns a fractional Julian day into epoch milliseconds with JulianConverter.toTimestamp. The
 * value is read as text from the input field at inPos[0], or from data passed on by an earlier
 * step. The result is returned as a long in a one-element tuple, or handed as a decimal string to
 * nextTransform; a null reply marks this step failed with that step's message.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class JulianToTimestamp extends BaseTransform implements Transformation{

	public JulianToTimestamp(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	

	@Override
	public Tuple transform(TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType, String condition) {
		try{
			Tuple  o   = null;		
			
			// The field is read through toString, so either a numeric or a string field parses,
			// for example "2457594.5". A null field or non-numeric text throws into the catch.
			double jd = Double.parseDouble(input.getObject(inPos[0]).toString());
			
			long ts = JulianConverter.toTimestamp(jd);
			
			if (nextTransform==null) {
				o = new Tuple();
				o.add(ts);
			} else {
				o = nextTransform.transform(ts+"", input, inPos, inType, outPos, outType);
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
			
			String jdStr = data.toString();
			double jd = Double.parseDouble(jdStr);
			
						
			long ts = JulianConverter.toTimestamp(jd);
							
			if (nextTransform==null) {
				o = new Tuple();
				o.add(ts);
			} else {
				o = nextTransform.transform(ts+"", input, inPos, inType, outPos, outType);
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
