/*
 * Extracts the weekday from a millisecond timestamp, renumbers it so that Monday is 0 and Sunday
 * is 6, and emits it as an int tuple or as a string for the next transformation. One overload
 * reads the timestamp from pos[0] of the entry, and the other parses the value handed on by a
 * previous transformation. Both handle errors the same way: mark failure, then return null with
 * the message kept or throw.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class GetDayOfWeek extends BaseTransform implements Transformation{
	public GetDayOfWeek(HGridLabel id) {
		super(id);
	}

	@Override
	public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(incoming.getLong(pos[0]));
			// The weekday is taken in the JVM default time zone, so a timestamp near midnight can
			// fall on different days on different machines.
			int dayOfWeek = cal.get( Calendar.DAY_OF_WEEK);
			
			//adapting the value between monday - sunday
			switch (dayOfWeek) {
			// Calendar numbers Sunday as 1 through Saturday as 7, so each value drops by two and
			// Sunday wraps to 6; e.g. Wednesday, 4, becomes 2. All seven values are covered, so
			// none passes through unchanged.
			case 1:
				dayOfWeek = 6;
				break;
			case 2:
				dayOfWeek = 0;
				break;
			case 3:
				dayOfWeek = 1;
				break;
			case 4:
				dayOfWeek = 2;
				break;
			case 5:
				dayOfWeek = 3;
				break;
			case 6:
				dayOfWeek = 4;
				break;
			case 7:
				dayOfWeek = 5;
				break;

			}
			
			Tuple result = null;
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(dayOfWeek);
			} else {
				result = nextTransform.transform(dayOfWeek + "", incoming, pos, types, outPos, outType);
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
			cal.setTimeInMillis(Long.parseLong(incoming.toString()));
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			
			//adapting the value between monday - sunday
			switch (dayOfWeek) {
			// Same renumbering as in the other overload; the two must stay in step, or direct and
			// chained use would disagree.
			case 1:
				dayOfWeek = 6;
				break;
			case 2:
				dayOfWeek = 0;
				break;
			case 3:
				dayOfWeek = 1;
				break;
			case 4:
				dayOfWeek = 2;
				break;
			case 5:
				dayOfWeek = 3;
				break;
			case 6:
				dayOfWeek = 4;
				break;
			case 7:
				dayOfWeek = 5;
				break;

			}
			
			Tuple result = null;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(dayOfWeek);
			} else {
				result = nextTransform.transform(dayOfWeek + "", source, cs, types, outPos, outType);
				if (result == null) {
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return result;
		} catch (Exception e) {
			// With an error stream the entry is dropped with its message kept; otherwise the
			// exception ends the flow.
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
