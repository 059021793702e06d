/*
 * Emits 1 when a value's text parses as an int and 0 otherwise, either as a one-element Tuple or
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
 * This function is to validate a Integer or a String or a String field which contains integer
 */
public class ValidInteger extends BaseTransform implements Transformation {

	public ValidInteger(HGridLabel label) {
		super(label);
	}
	
	@Override
	public Tuple transform(TupleEntry te, int[] pos, byte[] types, int[] outpos, byte[] outtypes, String source){
		try {
			Object value = te.getObject(pos[0]);
			boolean valid = this.isValidInteger(value);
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
	
	/**
	 * In a chain the value comes from the previous transform, and pos and types are only passed
	 * on.
	 */
	@Override
	public Tuple transform(Comparable value, TupleEntry inputTupleEntry, int[] pos, byte[] types, int[] outpos,byte[] outtypes) {
		try {
			boolean valid = this.isValidInteger(value);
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
	 * Integer.parseInt allows a leading sign but no spaces or decimals, so " 5", "5.0",
	 * "2147483648" and a null value all give false, while "-7" and "+7" give true.
	 */
	private static boolean isValidInteger(Object obj) {
		boolean rtn = false;
		try {
			String str = obj.toString();
			Integer.parseInt(str);
			rtn = true;
		}catch(Exception ex) {
			rtn = false;
		}
		return rtn;
	}
}
