/*
 * Computes the difference between two millisecond timestamps in the entry, pos[0] minus pos[1], as
 * a fractional number of days, and emits it as a one-field tuple or as a string for the next
 * transformation.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class Diff extends BaseTransform implements Transformation{
	public Diff(HGridLabel id) {
		super(id);
	}

	@Override
	public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
		try {
			Calendar.getInstance();
			
			long diff = (incoming.getLong(pos[0]) - incoming.getLong(pos[1]));
			// difference in days
			double val = (double)diff / (1000 * 60 * 60 * 24);
			Tuple result = null;
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(val);
			} else {
				result = nextTransform.transform(val + "", incoming, pos, types, outPos, outType);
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
}
