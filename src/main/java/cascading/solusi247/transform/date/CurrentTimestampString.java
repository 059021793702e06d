/*
 * Formats the current time with a SimpleDateFormat pattern taken from the decoded parameter and
 * emits the text as a one-field tuple or passes it to the next transformation. prepare must run
 * before transform, because the formatter is built only there.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentTimestampString extends BaseTransform implements Transformation{

	public CurrentTimestampString(HGridLabel id) {
		super(id);
	}

	/**
	 * Built once in prepare and reused for every entry; before that it is null, and a transform
	 * call would fail into the catch block.
	 */
	private SimpleDateFormat dateFormat;
	
	@Override
	public Tuple transform(TupleEntry incoming, int[] c, byte[] types, int[] outPos, byte[] outType, String header) {
		try {
			Date timestamp = new Date();
			String result = dateFormat.format(timestamp);
			Tuple output = null;
			if (nextTransform == null) {
				output = new Tuple();
				output.add(result);
			} else {
				output = nextTransform.transform(result, incoming, c, types, outPos, outType);
				if (output == null) {
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return output;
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
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] headers, byte[] type, int[] outPos, byte[] outType) {
		parameter = Constanta.decodeSymbool(parameter);
		// An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException
		// here, once, rather than per entry.
		dateFormat = new SimpleDateFormat(parameter);
	}

}
