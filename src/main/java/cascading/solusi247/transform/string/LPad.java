/*
 * Left-pads a trimmed string field by prepending padString until it reaches padLength. The result
 * goes to the next transform or is returned as a one-field tuple. prepare reads the length and pad
 * string from the comma-separated parameter.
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
 * Pad input with padString face left. Eg: 123 padded to left with zero will be : 0000000000123 
 */
public class LPad extends BaseTransform implements Transformation {
	private int padLength = 0;
	private String padString;
	private String[] splitParams;

	public LPad(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes, String errMsg) {
		try {
			String data = input.getString(inputIndexes[0]);
			data = data.trim();
			int currentSize = data.length();
			
			// One padString is added per missing character, so a multi-character pad makes the
			// result longer than padLength: "7" padded to length 3 with "ab" gives "abab7". Input
			// already at or above padLength is kept as trimmed and never cut.
			for (int i = currentSize; i < padLength; i++) {
				data = padString + data;
			}

			Tuple tuple = null;
			// With no next transform, the padded value is the output. A null from the next
			// transform marks this one failed and copies its message.
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(data);
			} else {
				tuple = nextTransform.transform(data, input, inputIndexes, inputTypes, outputIndexes, outputTypes);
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
				// Without an error stream, the exception is wrapped in a RuntimeException and
				// thrown instead of returning null.
				throw new RuntimeException(getErrorMessage(e, input));
			}
		}
		return null;
	}

	/**
	 * Same padding, applied to the toString of a value passed on by an earlier transform.
	 */
	@Override
	public Tuple transform(Comparable input, TupleEntry inputTuple, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes,
			byte[] outputTypes) {
		try {
			String data = input.toString();
			data = data.trim();
			int currentSize = data.length();
			
			for (int i = currentSize; i < padLength; i++) {
				data = padString + data;
			}

			Tuple tuple = null;
			if (nextTransform == null) {
				tuple = new Tuple();
				tuple.add(data);
			} else {
				tuple = nextTransform.transform(data, inputTuple, inputIndexes, inputTypes, outputIndexes, outputTypes);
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
		splitParams = parameter.split(",");
		// A non-integer length makes prepare throw. The pad text is trimmed, so a space is given
		// as \s and mapped back to a space after decoding.
		padLength = Integer.parseInt(splitParams[0]);
		padString = splitParams[1].trim();
		padString = Constanta.decodeSymbool(padString);
		if (padString.equals("\\s"))
			padString = " ";
	}
}
