/*
 * Shifts a millisecond timestamp by fixed day, month and year offsets, applied in that order, and
 * emits the new millisecond value as a one-field tuple or as a string for the next transformation.
 * prepare must run first to parse the comma-separated parameter into the three offsets, which then
 * stay the same for every entry. The first transform overload reads the timestamp from pos[0] of
 * the entry, and the second parses the value handed on by a previous transformation. Both
 * overloads share the same failure handling: mark the transform unsuccessful, then return null
 * with the message kept or throw.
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

public class Adds extends BaseTransform implements Transformation {

    /**
     * All three offsets default to 0, so any part missing from the parameter leaves that unit
     * unchanged.
     */
    private int dayOffset = 0;
    private int monthOffset = 0;
    private int yearOffset = 0;

    public Adds(HGridLabel id) {
        super(id);
    }

    @Override
    public Tuple transform(TupleEntry incoming, int[] pos, byte[] types, int[] outPos, byte[] outType, String header) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(incoming.getLong(pos[0]));
            // The order matters because adding months clamps the day: from 30 January, "1,1,0"
            // gives 31 January and then 28 or 29 February, whereas adding the month first would
            // end on 1 March or 29 February.
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            cal.add(Calendar.MONTH, monthOffset);
            cal.add(Calendar.YEAR, yearOffset);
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
            // Same day, month, year order as the other overload, so chained and direct use give
            // equal results.
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            cal.add(Calendar.MONTH, monthOffset);
            cal.add(Calendar.YEAR, yearOffset);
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
     * Spaces are trimmed, and null, empty or non-numeric parts all give 0 since every exception is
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
        // parameter is "day,month,year"; each part may be wrapped in brackets
        String[] params = parameter.split(",");
        if (params.length > 0) {

            // Brackets are only stripped; the inner number becomes a fixed offset like an
            // unbracketed part, and no entry field is read.
            if (params[0].startsWith("[") && params[0].endsWith("]")) {
                dayOffset = parseIntOrZero(params[0].substring(1, params[0].length() - 1));
            } else {
                dayOffset = parseIntOrZero(params[0]);
            }
        }
        if (params.length >= 2) {
            if (params[1].startsWith("[") && params[1].endsWith("]")) {
                monthOffset = parseIntOrZero(params[1].substring(1, params[1].length() - 1));
            } else {
                monthOffset = parseIntOrZero(params[1]);
            }

        }
        if (params.length >= 3) {
            if (params[2].startsWith("[") && params[2].endsWith("]")) {
                yearOffset = parseIntOrZero(params[2].substring(1, params[2].length() - 1));
            } else {
                yearOffset = parseIntOrZero(params[2]);
            }

        }


    }
}
