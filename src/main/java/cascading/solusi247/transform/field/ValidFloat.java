/*
 * Emits 1 when a value's text parses as a float and 0 otherwise, either as a one-element Tuple or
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
 * This function is to validate a float or a String or a String field which contains float
 */
public class ValidFloat extends BaseTransform implements Transformation {

	public ValidFloat(HGridLabel label) {
		super(label);
	}
	
	@Override
	public Tuple transform(TupleEntry te, int[] pos, byte[] types, int[] outpos, byte[] outtypes, String source){
		try {
			Object value = te.getObject(pos[0]);
			boolean valid = this.isValidFloat(value);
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
			// Exceptions from reading the field or from the next transform are rethrown with a
			// message built from the exception and the tuple entry.
			this.setSuccess(false);
			throw new RuntimeException(getErrorMessage(ex, te));
		}		
	}
	
	@Override
	public Tuple transform(Comparable value, TupleEntry inputTupleEntry, int[] pos, byte[] types, int[] outpos,byte[] outtypes) {
		try {
			boolean valid = this.isValidFloat(value);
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
	 * A null value gives false. Float.parseFloat accepts the same forms as double parsing, and
	 * "1e39" exceeds the float range but reads as infinity, so it still passes.
	 */
	private static boolean isValidFloat(Object obj) {
		boolean rtn = false;
		try {
			String str = obj.toString();
			Float.parseFloat(str);
			rtn = true;
		}catch(Exception ex) {
			rtn = false;
		}
		return rtn;
	}
}
