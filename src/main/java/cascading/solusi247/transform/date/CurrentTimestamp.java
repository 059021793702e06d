/*
 * Emits the current wall-clock time in epoch milliseconds, ignoring the entry's values, either as
 * a one-field tuple or as a string passed to the next transformation.
 */
package cascading.solusi247.transform.date;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class CurrentTimestamp extends BaseTransform implements Transformation{
	public CurrentTimestamp(HGridLabel id) {
		super(id);
	}
	@Override
	public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
		Tuple result = null;
		if (nextTransform == null) {
			result = new Tuple();
			result.add(System.currentTimeMillis());
		} else {
			// The clock is read on each call, so entries get different values; there is no catch
			// here, so exceptions from the next transformation propagate to the caller.
			result = nextTransform.transform(System.currentTimeMillis() + "", incoming, pos, types, outPos, outType);
			if (result == null) {
				this.setSuccess(false);
				this.setErrMessage(nextTransform.getErrMessage());
			}
		}
		return result;
	}
	
}
