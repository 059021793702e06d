/*
 * Computes the tangent of the first input field, or of a value handed over by an earlier step,
 * treating the number as radians. The result is emitted as Double text or passed to nextTransform.
 * Each call first marks success so that earlier failures are cleared. On any exception, the step
 * is marked failed: with an error stream, the message is recorded and null returned; otherwise the
 * error is rethrown as a RuntimeException.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Tan extends BaseTransform implements Transformation {

	public Tan(HGridLabel l) {
		super(l);
		
	}

	@Override
	public Tuple transform(TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType, String params) {
		try{
			setSuccess(true);
			
			double v = Double.parseDouble(te.getString(inputFieldIndex[0]));
			Tuple s = null;
			if(nextTransform == null){
				
				// Tangent works in radians, and results near odd multiples of pi/2 grow very large
				// rather than failing. Infinite or NaN input yields NaN.
				double ta = Math.tan(v);
				
				s = new Tuple();
				s.add(String.valueOf(ta));
			
			}else{
				
			
				double ta = Math.tan(v);
				// The text form is identical to String.valueOf(ta), as used in the other branch.
				String str =new String(""+ta);
				s = nextTransform.transform(str, te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
				// A null from the next step is treated as its failure, and its message is copied
				// here.
				if(s==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
				
			}
			
			return s;
			
		}catch(Exception e){
			
			setSuccess(false);
			if(isErrorStreamExist()){
				String msg = e.getMessage();
				setErrMessage(msg);
				return null;
			}
			
			throw new RuntimeException(getErrorMessage(e, te));
		}
	}

	@Override
	public Tuple transform(Comparable c, TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType) {
		try{
			setSuccess(true);
			double v = Double.parseDouble(c.toString());
			Tuple s = null;
			if(nextTransform == null){
				
				double ta = Math.tan(v);
				
				s = new Tuple();
				s.add(String.valueOf(ta));
			
			}else{
				
			
				double ta = Math.tan(v);
				String str =new String(""+ta);
				s = nextTransform.transform(str, te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
				
				if(s==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
				
			}
			
			return s;
			
		}catch(Exception e){
			
			setSuccess(false);
			if(isErrorStreamExist()){
				
				String msg = e.getMessage();
				setErrMessage(msg);
				
				return null;
			}
			
			// The message is built without the tuple entry, since this overload may run on a value
			// produced by another step.
			throw new RuntimeException(getErrorMessage(e));
		}
	}

	

}
