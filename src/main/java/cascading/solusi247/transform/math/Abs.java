package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * Absolute value that keeps Long, Integer, Double and Float in their own type. Anything else is
 * parsed as text and comes out as a Double, so a String "-3" becomes 3.0.
 */
public class Abs extends BaseTransform implements Transformation {

	public Abs(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] FL_ARG_POS, byte[] FL_ARG_TYPE,
			int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE,String params) {
		Tuple rsTuple = null;
		try {
			setSuccess(true);
			Comparable output = null;
			// A null field reaches the last branch, where toString throws and the catch below
			// handles it.
			Object number = entry.getObject(FL_ARG_POS[0]);

			if(number instanceof Long){
				long roundedLong = (Long)number;
				if(roundedLong < 0){
					output = -roundedLong;
				}else{
					output = roundedLong;
				}
			}else if(number instanceof Integer){
				int roundedInt = (Integer) number;
				if(roundedInt < 0){
					output = -roundedInt;
				}else{
					output = roundedInt;
				}
			}else if(number instanceof Double){
				double roundedDouble = (Double) number;
				if(roundedDouble < 0){
					output = -roundedDouble;
				}else{
					output = roundedDouble;
				}
			}else if(number instanceof Float){
				float roundedFloat = (Float) number;
				if(roundedFloat < 0){
					output = -roundedFloat;
				}else{
					output = roundedFloat;
				}
			}else{
				double roundedDouble = Double.parseDouble(number.toString());
				if(roundedDouble < 0){
					output = -roundedDouble;
				}else{
					output = roundedDouble;
				}
			}

			// Unlike the trig transforms, the result stays numeric here rather than being turned
			// into a String.
			if (nextTransform == null) {
				rsTuple = new Tuple();
				rsTuple.add(output);
			} else {
				rsTuple = nextTransform.transform(output,entry,FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			// With an error stream the message is recorded and null returned, so the row is not
			// aborted.
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e, entry));
		}
	}

	@Override
	public Tuple transform(Comparable input, TupleEntry entry, int[] FL_ARG_POS,
			byte[] FL_ARG_TYPE, int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE) {
		Tuple rsTuple = null;
		try {
			setSuccess(true);
			Comparable output = null;

			if(input instanceof Long){
				long roundedLong = (Long)input;
				if(roundedLong < 0){
					output = -roundedLong;
				}else{
					output = roundedLong;
				}
			}else if(input instanceof Integer){
				int roundedInt = (Integer) input;
				if(roundedInt < 0){
					output = -roundedInt;
				}else{
					output = roundedInt;
				}
			}else if(input instanceof Double){
				double roundedDouble = (Double) input;
				if(roundedDouble < 0){
					output = -roundedDouble;
				}else{
					output = roundedDouble;
				}
			}else if(input instanceof Float){
				float roundedFloat = (Float) input;
				if(roundedFloat < 0){
					output = -roundedFloat;
				}else{
					output = roundedFloat;
				}
			}else{
				double roundedDouble = Double.parseDouble(input.toString());
				if(roundedDouble < 0){
					output = -roundedDouble;
				}else{
					output = roundedDouble;
				}
			}
			if (nextTransform == null) {
				rsTuple = new Tuple();
				rsTuple.add(output);
			} else {
				rsTuple = nextTransform.transform(output,entry, FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			// With an error stream the message is recorded and null returned, so a bad chained
			// value does not abort.
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e));
		}
	}

}
