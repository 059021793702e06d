/*
 * Inserts configured text into a string field at a 0-based character offset. The result goes to
 * the next transform in the chain or, at the end of the chain, out as a one-field tuple. prepare
 * reads the offset and text from the comma-separated parameter. On failure, the error is recorded
 * when an error stream exists; otherwise a RuntimeException is thrown.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * Insert string on the field input on specified position
 */
public class InsertText extends BaseTransform implements Transformation {
	private int insertPosition;
	private String insertText;

	public InsertText(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes, String errMsg) {
		try {
			String data = input.getString(inputIndexes[0]);
			String firstString, lastString;
			String newData;

			// An offset at or beyond the string length appends the text, e.g. offset 3 on "abc"
			// gives "abc" plus the text, and offset 0 prepends it. A negative offset throws into
			// the catch below.
			if (data.length() < insertPosition) {
				newData = data + insertText;
			} else {
				firstString = data.substring(0, insertPosition);
				lastString = data.substring(insertPosition, data.length());
				newData = firstString + insertText + lastString;
			}

			Tuple tuple = null;
			// The last transform in a chain builds the output tuple; otherwise the chained
			// transform builds it. A null from the next transform means it failed, so its message
			// is copied and this transform is marked unsuccessful.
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
				// Without an error stream, the failure aborts processing instead of returning
				// null.
				throw new RuntimeException(getErrorMessage(e, input));
			}
		}
		return null;
	}

	/**
	 * Same insertion, applied to the toString of a value from an earlier transform.
	 */
	@Override
	public Tuple transform(Comparable input, TupleEntry inputTuple, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes,
			byte[] outputTypes) {
		try {
			String data = input.toString();
			String firstString, lastString;
			String newData;

			if (data.length() < insertPosition) {
				newData = data + insertText;
			} else {
				firstString = data.substring(0, insertPosition);
				lastString = data.substring(insertPosition, data.length());
				newData = firstString + insertText + lastString;
			}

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

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputIndexes, byte[] inputTypes,
			int[] outputIndexes, byte[] outputTypes) {
		String[] values = parameter.split(",");
		// A non-integer offset makes prepare throw. The inserted text is decoded through Constanta
		// before use.
		insertPosition = Integer.parseInt(values[0]);
		insertText = Constanta.decodeSymbool(values[1]);
	}
}
