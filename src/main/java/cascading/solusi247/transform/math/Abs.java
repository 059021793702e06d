/*
 * Computes the absolute value of one numeric value, keeping its boxed type where it can. Both
 * overloads test the value as Long, Integer, Double and Float in turn and negate it when below
 * zero; any other type is parsed from its string form as a double. The result goes into a
 * one-element Tuple or, as the number itself, to nextTransform. The first overload reads the field
 * at FL_ARG_POS[0], the second takes a value chained from a preceding transform. On an exception,
 * an existing error stream gets the message and null is returned; otherwise it is rethrown.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Abs extends BaseTransform implements Transformation {

	public Abs(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] FL_ARG_POS, byte[] FL_ARG_TYPE,
			int[] FL_RESULT_POS, byte[] FL_RESULT_TYPE,String params) {
		Tuple rsTuple = null;
		try {
			// Reset first so a failure from an earlier tuple on this instance does not carry over.
			setSuccess(true);
			Comparable output = null;
			Object number = entry.getObject(FL_ARG_POS[0]);

			// These four types keep their class: Integer -5 becomes Integer 5 and Long -7 becomes
			// Long 7.
			if(number instanceof Long){
				long longValue = (Long)number;
				if(longValue < 0){
					output = -longValue;
				}else{
					output = longValue;
				}
			}else if(number instanceof Integer){
				int intValue = (Integer) number;
				if(intValue < 0){
					output = -intValue;
				}else{
					output = intValue;
				}
			}else if(number instanceof Double){
				double doubleValue = (Double) number;
				if(doubleValue < 0){
					output = -doubleValue;
				}else{
					output = doubleValue;
				}
			}else if(number instanceof Float){
				float floatValue = (Float) number;
				if(floatValue < 0){
					output = -floatValue;
				}else{
					output = floatValue;
				}
			}else{
				// Any other value, such as a Short or a String like "-2.5", becomes a Double:
				// Short -3 yields 3.0 and "-2.5" yields 2.5. A null value throws on toString, and
				// text that is not a number throws in parseDouble.
				double doubleValue = Double.parseDouble(number.toString());
				if(doubleValue < 0){
					output = -doubleValue;
				}else{
					output = doubleValue;
				}
			}

			if (nextTransform == null) {
				rsTuple = new Tuple();
				rsTuple.add(output);
			} else {
				// The chain receives the typed number, not a String, so the next transform sees
				// Long, Integer, Double or Float.
				rsTuple = nextTransform.transform(output,entry,FL_ARG_POS, FL_ARG_TYPE, FL_RESULT_POS, FL_RESULT_TYPE);
				if (rsTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return rsTuple;
		} catch (Exception e) {
			setSuccess(false);
			// In this overload the thrown message also includes the entry.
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

			// Same branching as the first overload, applied to the chained input instead of a
			// field read from the entry.
			if(input instanceof Long){
				long longValue = (Long)input;
				if(longValue < 0){
					output = -longValue;
				}else{
					output = longValue;
				}
			}else if(input instanceof Integer){
				int intValue = (Integer) input;
				if(intValue < 0){
					output = -intValue;
				}else{
					output = intValue;
				}
			}else if(input instanceof Double){
				double doubleValue = (Double) input;
				if(doubleValue < 0){
					output = -doubleValue;
				}else{
					output = doubleValue;
				}
			}else if(input instanceof Float){
				float floatValue = (Float) input;
				if(floatValue < 0){
					output = -floatValue;
				}else{
					output = floatValue;
				}
			}else{
				double doubleValue = Double.parseDouble(input.toString());
				if(doubleValue < 0){
					output = -doubleValue;
				}else{
					output = doubleValue;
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
