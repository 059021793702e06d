/*
 * Shifts a millisecond timestamp by a number of months and emits the new millisecond value, as a
 * one-field tuple or as a string for the next transformation. prepare must run first to decode the
 * parameter into either a fixed offset or, when bracketed, a field index whose value supplies the
 * offset for each entry. One transform overload reads the timestamp from pos[0] of the entry, and
 * the other parses the value handed on by a previous transformation. Failures mark the transform
 * unsuccessful and then either return null with the message kept or throw.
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

import java.util.Calendar;

public class AddMonth extends BaseTransform implements Transformation{
	/**
	 * Holds the constant offset, or in field mode the field index until the first entry, after
	 * which each call replaces it with that entry's value.
	 */
	private int monthOffset = 0;
    private int fieldIdx = 0;
    private boolean isConstant = true;
	public AddMonth(HGridLabel id) {
		super(id);
	}
	
	@Override
	public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(incoming.getLong(pos[0]));
			if (!isConstant) {
                // A non-numeric field throws NumberFormatException, handled by the catch below.
                monthOffset = Integer.parseInt(incoming.getString(Integer.valueOf(fieldIdx)));
            }
			// Calendar clamps the day to the target month's length, so the 31st plus one month
			// lands on the 30th of a 30-day month, and a negative offset moves backwards.
			cal.add(Calendar.MONTH, monthOffset);
			Tuple result = null;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			} else {
				result = nextTransform.transform(cal.getTime().getTime() + "", incoming, pos, types, outPos, outType);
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
			if (!isConstant) {
                monthOffset = Integer.parseInt(source.getString(Integer.valueOf(fieldIdx)));
            }
			cal.add(Calendar.MONTH, monthOffset);
			Tuple result = null;
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			} else {
				result = nextTransform.transform(cal.getTime().getTime() + "", source, cs, types, outPos, outType);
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
				throw new RuntimeException(getErrorMessage(e));
			}
		}
	}
	
	/**
	 * Spaces are trimmed, and null, empty or non-numeric input all give 0 since every exception is
	 * swallowed.
	 */
	private static int parseIntOrZero(String str) {
		int retVal = 0;
		try {
			retVal = Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return retVal;
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] headers, byte[] type, int[] outPos, byte[] outType) {
		parameter = Constanta.decodeSymbool(parameter);
        // "[n]" means the offset is read from field n of each entry
        if (parameter.startsWith("[") && parameter.endsWith("]")) {
            isConstant = false;
            monthOffset = parseIntOrZero(parameter.substring(1, parameter.length() - 1));
        } else {
            monthOffset = parseIntOrZero(parameter);
        }
        // In field mode this keeps the index from "[n]"; e.g. "[4]" makes each entry's field 4
        // supply the month offset. In constant mode it is not read.
        fieldIdx = monthOffset;
	}
	
}
