/*
 * Computes the arc tangent of one numeric value and yields it as a String. Both overloads parse
 * the value with Double.parseDouble, apply Math.atan, and either return a one-element Tuple or
 * pass the String on to nextTransform, whose null result marks this step failed. The first
 * overload reads the field at FL_ARG_POS[0] from the entry, the second a value chained from a
 * preceding transform. On an exception, an existing error stream gets the message and null is
 * returned; otherwise it is rethrown.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class ATan extends BaseTransform implements Transformation {

	public ATan(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] FL_ARG_POS, byte[] FL_ARG_TYPE,
			int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE,String params) {
		Tuple rsTuple = null;
		try {
			setSuccess(true);
			String value = entry.getString(FL_ARG_POS[0]);
			
			double inNumber = Double.parseDouble(value);
			if (nextTransform == null) {
				rsTuple = new Tuple();
				// atan accepts every double, so only a value parseDouble rejects fails; "1" gives
				// "0.7853981633974483", and "Infinity", which parseDouble accepts, gives pi/2.
				double d = Math.atan(inNumber);
				rsTuple.add(String.valueOf(d));
			} else {
				double d = Math.atan(inNumber);
				String output = d + ""; //casting double to String

				rsTuple = nextTransform.transform(output,entry,FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e, entry));
		}
	}

	@Override
	public Tuple transform(Comparable input, TupleEntry entry, int[] FL_ARG_POS,
			byte[] FL_ARG_TYPE, int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE) {
		Tuple rsTuple = null;
		try {
			setSuccess(true);
			String value = input.toString();
			double inNumber = Double.parseDouble(value);
			if (nextTransform == null) {
				rsTuple = new Tuple();
				double d = Math.atan(inNumber);
				rsTuple.add(String.valueOf(d));
			} else {
				double d = Math.atan(inNumber);
				String output = d + ""; //casting double to String
				rsTuple = nextTransform.transform(output,entry, FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e));
		}
	}

}
