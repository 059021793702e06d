/*
 * Rounds the first input field, or a value handed over by an earlier step, to the nearest whole
 * number. The result is either emitted as text or forwarded to nextTransform. Each call first
 * marks itself successful, so a failure recorded for an earlier tuple does not carry over. Parse
 * and chain failures follow the same path as the other math steps: with an error stream, the
 * message is recorded and null returned; otherwise a RuntimeException is thrown.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Round extends BaseTransform implements Transformation {

	public Round(HGridLabel l) {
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
				
				// Math.round rounds halves toward positive infinity, so 2.5 becomes 3 and -2.5
				// becomes -2. NaN becomes 0, and values beyond the long range clamp to the long
				// limits.
				long rs = Math.round(v);
				
				s = new Tuple();
				s.add(String.valueOf(rs));
			
			}else{
				
			
				long rs = Math.round(v);
				// The long is turned into plain digits such as "3", with no decimal part.
				String str =new String(""+rs);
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
			
			// The entry-based overload passes te to getErrorMessage, while the Comparable overload
			// below does not.
			throw new RuntimeException(getErrorMessage(e, te));
		}
	}

	@Override
	public Tuple transform(Comparable c, TupleEntry te, int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType) {
		
		try{
			// Resetting success here matters because the flag is only ever set to false on error
			// paths.
			setSuccess(true);
			double v = Double.parseDouble(c.toString());
			Tuple s = null;
			if(nextTransform == null){
				
				long rs = Math.round(v);
				
				s = new Tuple();
				s.add(String.valueOf(rs));
			
			}else{
				
			
				long rs = Math.round(v);
				String str =new String(""+rs);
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
			
			throw new RuntimeException(getErrorMessage(e));
		}
		
	}

}
