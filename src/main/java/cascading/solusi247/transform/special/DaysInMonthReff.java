/*
 * Outputs the number of days in a month fixed by a date file, the same value for every record.
 * prepare decodes the parameter, splits it into a file path and an optional date format (YYYYMM by
 * default) and builds a DaysInMonthMap once. Both transform overloads ignore their input and emit
 * the count as an int or hand it to nextTransform.
 */
package cascading.solusi247.transform.special;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DaysInMonthReff extends BaseTransform implements Transformation {
	private String filePath = "";
	private String format = "YYYYMM";
	
	/**
	 * Built on the first prepare only; the file is read once, and later prepare calls keep the
	 * first result.
	 */
	private DaysInMonthMap map;
	private String[] parameterParts = null;

	public DaysInMonthReff(HGridLabel h) {
		super(h);
	}

	public Tuple transform(TupleEntry data, int[] inputPos, byte[] inputTypes,
			int[] outputPos, byte[] outputTypes, String special) {
		// Needs prepare to have run and the date file to have loaded; with no catch in this
		// method, any exception reaches the caller.
		int input = map.daysInMonth();
		Tuple result = null;
		if (nextTransform == null) {
			result = new Tuple();
			result.add(input);
		} else {
			result = nextTransform.transform(input, data, inputPos, inputTypes,
					outputPos, outputTypes);
			if (result == null) {
				setSuccess(false);
				setErrMessage(nextTransform.getErrMessage());
			}
		}
		return result;
	}

	public Tuple transform(Comparable obj, TupleEntry data, int[] inputPos,
			byte[] inputTypes, int[] outputPos, byte[] outputTypes) {

		// The chained value obj is ignored; the count always comes from the file.
		int input = map.daysInMonth();
		Tuple result = null;
		if (nextTransform == null) {
			result = new Tuple();
			result.add(input);
		} else {
			// In this overload a null from the chained transform sets the error state as well.
			result = nextTransform.transform(input, data, inputPos, inputTypes,
					outputPos, outputTypes);
			if (result == null) {
				setSuccess(false);
				setErrMessage(nextTransform.getErrMessage());
			}
		}
		return result;
	}

	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] argMap, byte[] argTypes, int[] resultMap, byte[] retTypes) {
		this.parameter = Constanta.decodeSymbool(parameter);
		// Example: "dates.txt,YYYY-MM-DD" gives path dates.txt and that format; neither part is
		// trimmed here, though DaysInMonthMap trims the format.
		parameterParts = parameter.split(",");
		filePath = parameterParts[0];
		if (parameterParts.length >= 2) {
			format = parameterParts[1];
		}
		if (map == null) {
			map = new DaysInMonthMap(filePath, format);
		}
	}
}
