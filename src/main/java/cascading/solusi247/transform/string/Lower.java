/*
 * Lower-cases a string field using the default locale. The result goes to the next transform or is
 * returned as a one-field tuple.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * Convert field into lower case
 */
public class Lower extends BaseTransform implements Transformation {
	public Lower(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes, String errMsg) {
		try {
			String data = input.getString(inputIndexes[0]);
			// A null field throws here and ends in the catch below.
			String newData = data.toLowerCase();

			Tuple tuple = null;
			// At the end of the chain, the lower-cased text is the output. A null from the next
			// transform marks this one failed and copies its message.
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(newData);
			} else {
				tuple = nextTransform.transform(newData, input, inputIndexes, inputTypes, outputIndexes, outputTypes);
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
				// With no error stream, the exception is wrapped in a RuntimeException instead of
				// returning null.
				throw new RuntimeException(getErrorMessage(e, input));
			}
		}
		return null;
	}

	/**
	 * Same conversion, applied to the toString of a value passed on by an earlier transform.
	 */
	@Override
	public Tuple transform(Comparable input, TupleEntry inputTuple, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes,
			byte[] outputTypes) {
		try {
			String data = input.toString();
			String newData = data.toLowerCase();

			Tuple tuple = null;
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(newData);
			} else {
				tuple = nextTransform.transform(newData, inputTuple, inputIndexes, inputTypes, outputIndexes, outputTypes);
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
				throw new RuntimeException(getErrorMessage(e));
			}
		}
		return null;
	}
}
