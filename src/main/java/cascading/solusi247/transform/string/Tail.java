/*
 * Returns the part of a delimited string from a configured field position to its end, rejoined
 * with a delimiter, as a one-field tuple or as input to the next chained transform. prepare must
 * run first, because it sets the splitter, delimiter, startIndex and direction that both transform
 * overloads read. The overloads share one algorithm: the first reads the first lookup field of the
 * tuple, and the second takes a value from an earlier step.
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

import java.util.regex.Pattern;

public class Tail extends BaseTransform implements Transformation {
	/**
	 * Compiled from the first separator passed to getPattern and reused for every later call,
	 * whatever separator is passed then.
	 */
	private Pattern pattern;
	/**
	 * Zero or positive counts fields from the start, so zero keeps them all; a negative value
	 * counts back from the end.
	 */
	private int startIndex = 1;
	private int direction = 1;
	private String splitter = "";
	private String delimiter = "";

	public Tail(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple, int[] lookupArray,
			byte[] requiresArray, int[] lookups, byte[] requires,
			String cursor) {
		try {
			String value = currentTuple.getString(lookupArray[0]);
			String[] values = getPattern(splitter).split(value);
			String tail = "";
			if (direction > 0) {
				// A start at or past the field count yields null, e.g. "a,b" with startIndex 2.
				if (startIndex >= values.length) {
					tail = null;
				} else {
					// Rejoins fields from startIndex onward: "a,b,c" with startIndex 1 gives
					// "b,c".
					for (int i = startIndex; i < values.length - 1; i++) {
						tail += values[i] + delimiter;
					}
					if(startIndex<values.length){
						tail += values[values.length - 1];						
					}
				}
			} else {
				// String.split drops trailing empty fields, so an empty last field is appended to
				// keep counting from the end aligned: "a,b," with startIndex -1 gives "".
				if (value.endsWith(delimiter)) {
					String[] temp = getPattern(splitter).split(value);
					values = new String[temp.length + 1];
					for (int i = 0; i < temp.length; i++) {
						values[i] = temp[i];
					}
					values[values.length - 1] = "";
				}

				// "a,b,c" with startIndex -2 gives start 1 and the result "b,c"; a start of zero
				// or less returns the whole value.
				int start = startIndex + values.length;

				if (start > 0) {

					for (int i = start; i < values.length - 1; i++) {
						tail += values[i] + delimiter;
					}
					if( start < values.length){
						tail += values[values.length - 1];
					}
				} else {
					tail = value;
				}
			}

			Tuple result;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(tail);
			} else {
				result = nextTransform.transform(tail, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				// A null result from the next step marks this step failed and copies its message.
				if (result == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return result;
		} catch (Exception ex) {
			// With an error stream the message is kept and null is returned; otherwise the error
			// is rethrown.
			setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage(ex.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(ex, currentTuple));
			}
		}
	}

	@Override
	public Tuple transform(Comparable value, TupleEntry currentTuple,
			int[] lookupArray, byte[] requiresArray, int[] lookups,
			byte[] requires) {
		try {
			String val = value.toString();
			String[] values = getPattern(splitter).split(val);
			String tail = "";
			if (direction > 0) {
				if (startIndex >= values.length) {
					tail = null;
				} else {
					for (int i = startIndex; i < values.length - 1; i++) {
						tail += values[i] + delimiter;
					}
					if(startIndex<values.length){
						tail += values[values.length - 1];						
					}
				}
			} else {
				if (val.endsWith(delimiter)) {
					String[] temp = getPattern(splitter).split(val);
					values = new String[temp.length + 1];
					for (int i = 0; i < temp.length; i++) {
						values[i] = temp[i];
					}
					values[values.length - 1] = "";
				}

				int start = startIndex + values.length;

				if (start > 0) {

					for (int i = start; i < values.length - 1; i++) {
						tail += values[i] + delimiter;
					}
					if( start < values.length){
						tail += values[values.length - 1];
					}
				} else {
					tail = val;
				}
			}

			Tuple result;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(tail);
			} else {
				result = nextTransform.transform(tail, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				if (result == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return result;
		} catch (Exception ex) {
			setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage(ex.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(ex));
			}
		}
	}

	/**
	 * Non-numeric text, after trimming, becomes 0.
	 */
	private static int parseIntOrZero(String value) {
		int result = 0;
		try {
			result = Integer.parseInt(value.trim());
		} catch (Exception ex) {
			result = 0;
		}
		return result;
	}

	protected Pattern getPattern(String separator) {
		if (pattern != null)
			return pattern;
		pattern = Pattern.compile(separator);
		return pattern;
	}

	@Override
	public void prepare(FlowProcess process, OperationCall call,
			int[] lookupArray, byte[] requiresArray, int[] lookups,
			byte[] requires) {

		// params[0] is the separator and params[1] the start index; a parameter with no comma
		// throws here.
		String[] params = parameter.split(",");
		splitter = Constanta.decodeSymbool(params[0]);

		if (splitter.equals("\\|"))
			delimiter = "|";
		else if (splitter.equals("\\^"))
			delimiter = "^";
		else if (splitter.equals("\\["))
			delimiter = "[";
		else if (splitter.equals("\\]"))
			delimiter = "]";
		else if (splitter.equals("\\?"))
			delimiter = "?";
		else if (splitter.equals("\\s"))
			delimiter = " ";
		else if (splitter.trim().equals("")) {
			splitter = ",";
			delimiter = ",";
		} else
			delimiter = splitter;

		// The delimiter is finally derived from the splitter by Constanta, replacing the one
		// chosen above.
		splitter = Constanta.getSplitter(splitter);
		delimiter = Constanta.getDelimiter(splitter);

		startIndex = parseIntOrZero(params[1]);

		// Only a negative index switches to counting from the end; prepare never sets direction
		// back to 1.
		if (startIndex < 0)
			direction = -1;
	}
}
