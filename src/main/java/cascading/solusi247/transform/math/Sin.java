/*
 * Computes the sine of the first input field, or of a value passed from an earlier step, treating
 * the number as radians. The result is emitted as Double text or handed to nextTransform. Each
 * call starts by marking success. Non-numeric input goes to the catch, where it is either recorded
 * with null returned or rethrown as a RuntimeException, depending on whether an error stream
 * exists.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Sin extends BaseTransform implements Transformation {

	public Sin(HGridLabel l) {
		super(l);
		
	}

	@Override
	public Tuple transform(TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType, String params) {
		try {
			setSuccess(true);

			double v = Double.parseDouble(te.getString(inputFieldIndex[0]));
			Tuple s = null;
			if (nextTransform == null) {

				// Radians are expected: 1.5707963267948966 gives "1.0". Infinite or NaN input
				// gives NaN instead of throwing.
				double si = Math.sin(v);

				s = new Tuple();
				s.add(String.valueOf(si));

			} else {

				double si = Math.sin(v);
				// This builds the same text that String.valueOf produces in the other branch.
				String str = new String("" + si);
				s = nextTransform.transform(str, te, inputFieldIndex,
						inputFieldType, outputFieldIndex, outputFieldType);
				// A null from the chained step marks this step failed and copies that step's
				// message.
				if (s == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}

			}

			return s;

		} catch (Exception e) {

			setSuccess(false);
			if (isErrorStreamExist()) {
				String msg = e.getMessage();
				setErrMessage(msg);
				return null;
			}

			throw new RuntimeException(getErrorMessage(e, te));
		}

	}

	@Override
	public Tuple transform(Comparable c, TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType) {
		try {
			setSuccess(true);

			// The value comes from the previous step's output instead of from the tuple entry.
			double v = Double.parseDouble(c.toString());
			Tuple s = null;
			if (nextTransform == null) {

				double si = Math.sin(v);
				s = new Tuple();
				s.add(String.valueOf(si));

			} else {

				double si = Math.sin(v);
				String str = new String("" + si);
				s = nextTransform.transform(str, te, inputFieldIndex,
						inputFieldType, outputFieldIndex, outputFieldType);
				if (s == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}

			}

			return s;

		} catch (Exception e) {

			setSuccess(false);
			if (isErrorStreamExist()) {

				String msg = e.getMessage();
				setErrMessage(msg);

				return null;
			}

			throw new RuntimeException(getErrorMessage(e));
		}
	}

}
