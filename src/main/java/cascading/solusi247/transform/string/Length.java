/*
 * Computes the character length of a string field, treating a null field as length 0. The Integer
 * goes to the next transform or is returned as a one-field tuple. An error is recorded when an
 * error stream exists; otherwise it is rethrown.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * Get length of a string field
 */
public class Length extends BaseTransform implements Transformation {
	public Length(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes, String errMsg) {
		try {
			String data = input.getString(inputIndexes[0]);

			int length = 0;
			// A null field yields length 0 rather than failing.
			if (data != null) {
				length = data.length();
			}

			Tuple tuple = null;
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(new Integer(length));
			} else {
				// The int is autoboxed to an Integer, which is the Comparable the next transform
				// receives.
				tuple = nextTransform.transform(length, input, inputIndexes, inputTypes, outputIndexes, outputTypes);
				if (tuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return tuple;
		} catch (Exception e) {
			setSuccess(false);
			if (this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				// Without an error stream, the failure is rethrown wrapped in a RuntimeException.
				throw new RuntimeException(getErrorMessage(e, input));
			}
		}
		return null;
	}

	/**
	 * Measures the toString of a value from an earlier transform, so a non-string value is
	 * measured by its text form, e.g. Integer 1234 gives 4.
	 */
	@Override
	public Tuple transform(Comparable input, TupleEntry inputTuple, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes,
			byte[] outputTypes) {
		try {
			String data = input.toString();

			int length = 0;
			if (data != null) {
				length = data.length();
			}

			Tuple tuple = null;
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(new Integer(length));
			} else {
				tuple = nextTransform.transform(length, inputTuple, inputIndexes, inputTypes, outputIndexes, outputTypes);
				if (tuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return tuple;
		} catch (Exception e) {
			// jika gagal, maka berikan status GAGAL
			setSuccess(false);
			if (this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}
		return null;
	}
}
