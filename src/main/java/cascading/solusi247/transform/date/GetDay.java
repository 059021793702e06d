/*
 * Extracts the day of the month, 1 to 31, from a millisecond timestamp and emits it as an int
 * tuple or as a string for the next transformation. One overload reads the timestamp from pos[0]
 * of the entry, and the other parses the value produced by a previous transformation, such as one
 * of the Add transforms. Failures mark the transform unsuccessful and then either return null with
 * the message kept or throw.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class GetDay extends BaseTransform implements Transformation{
	public GetDay(HGridLabel id) {
		super(id);
	}

	@Override
	public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(incoming.getLong(pos[0]));
			// Calendar.getInstance uses the JVM default time zone, so the same timestamp can yield
			// a different day on machines set to different zones.
			int day = cal.get( Calendar.DAY_OF_MONTH);
			Tuple result = null;
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(day);
			} else {
				result = nextTransform.transform(day + "", incoming, pos, types, outPos, outType);
				if (result == null) {
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return result;
		} catch (Exception e) {
			this.setSuccess(false);
			if (isErrorStreamExist()) {
				this.setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e, incoming));
			}
		}
	}
	
	@Override
	public Tuple transform(Comparable incoming, TupleEntry source, int[] cs, byte[] types, int[] outPos, byte[] outType) {
		try {
			Calendar cal = Calendar.getInstance();
			// A non-numeric value from the previous transformation throws NumberFormatException
			// here, which the catch below handles.
			cal.setTimeInMillis(Long.parseLong(incoming.toString()));
			int day = cal.get( Calendar.DAY_OF_MONTH);
			Tuple result = null;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(day);
			} else {
				result = nextTransform.transform(day + "", source, cs, types, outPos, outType);
				if (result == null) {
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return result;
		} catch (Exception e) {
			this.setSuccess(false);
			if (isErrorStreamExist()) {
				this.setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}
	}
}
