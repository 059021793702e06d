/*
 * Emits 1 when a value's text parses as a double and 0 otherwise, either as a one-element Tuple or
 * passed to nextTransform. The first overload reads the field at pos[0], and the second checks a
 * value handed on by an earlier transform.
 */
package cascading.solusi247.transform.field;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * This function is to validate a double or a String or a String field which contains double
 */
public class ValidDouble extends BaseTransform implements Transformation {

	public ValidDouble(HGridLabel label) {
		super(label);
	}
	
	@Override
	public Tuple transform(TupleEntry te, int[] pos, byte[] types, int[] outpos, byte[] outtypes, String source){
		try {
			Object value = te.getObject(pos[0]);
			boolean valid = this.isValidDouble(value);
			int ret = 0;
			if (valid) {
				ret = 1;
			}
			Tuple out = null;
			if (nextTransform == null) {
				out = new Tuple();
				out.add(new Integer(ret));
			}
			else {
				out = nextTransform.transform(ret, te, pos, types, outpos, outtypes);
				// A null from the next transform becomes this step's failure, with that step's
				// message.
				if (out == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return out;
		} catch (Exception ex) {
			this.setSuccess(false);
			throw new RuntimeException(getErrorMessage(ex, te));
		}		
	}
	
	@Override
	public Tuple transform(Comparable value, TupleEntry inputTupleEntry, int[] pos, byte[] types, int[] outpos,byte[] outtypes) {
		try {
			boolean valid = this.isValidDouble(value);
			int ret = 0;
			if (valid) {
				ret = 1;
			}
			
			Tuple out = null;
			if (nextTransform == null) {
				out = new Tuple();
				out.add(ret);
			}
			else {
				out = nextTransform.transform(ret, inputTupleEntry, pos, types, outpos, outtypes);
				if (out == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return out;
		}catch(Exception ex) {
			this.setSuccess(false);
			throw new RuntimeException(getErrorMessage(ex));
		}
	}
	
	/**
	 * Any exception, including one from a null value, gives false. Double.parseDouble trims
	 * surrounding spaces and accepts forms such as "NaN", "-Infinity", "1e3" and "2.5d". "1e400"
	 * reads as infinity instead of failing.
	 */
	private static boolean isValidDouble(Object obj) {
		boolean rtn = false;
		try {
			String str = obj.toString();
			Double.parseDouble(str);
			rtn = true;
		}catch(Exception ex) {
			rtn = false;
		}
		return rtn;
	}
}
