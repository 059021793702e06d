/*
 * Converts a value to upper case, either read from the tuple's first lookup field or handed on by
 * an earlier step. The result is emitted as a one-field tuple, or passed to the next chained
 * transform, whose null result marks this step failed.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Upper extends BaseTransform implements Transformation {

	public Upper(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		
		try{
			String param_name = currentTuple.getString(lookupArray[0]);			
			// toUpperCase without arguments follows the default locale, so results for some
			// letters depend on the platform.
			String val = param_name.toUpperCase();
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				result.add(val);
			}else{
				result= nextTransform.transform(val, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				if(result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());		
				}
			}
			return result;
		}catch(Exception ex){
			// A null field or any other error marks the step failed; with an error stream the
			// message is stored and null returned, otherwise a RuntimeException is thrown.
			setSuccess(false);
			
			if(this.isErrorStreamExist())
			{
				this.setErrMessage(ex.getMessage());
				return null;
			}else{
				throw new RuntimeException(getErrorMessage(ex, currentTuple));
			}
		}
	}

	@Override
	public Tuple transform(Comparable value, TupleEntry currentTuple,
			int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, byte[] requires) {
		try{
			String param_name = value.toString();			
			String val = param_name.toUpperCase();
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				result.add(val);
			}else{
				result= nextTransform.transform(val, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				if(result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());		
				}
			}
			return result;
		}catch(Exception ex){
			setSuccess(false);			
			if(this.isErrorStreamExist())
			{
				this.setErrMessage(ex.getMessage());
				return null;
			}else{
				throw new RuntimeException(getErrorMessage(ex));
			}
		}
	}
}
