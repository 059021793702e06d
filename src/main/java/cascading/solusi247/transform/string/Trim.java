/*
 * Strips leading and trailing whitespace from a value, either read from the tuple's first lookup
 * field or handed on by an earlier step. As the last step in a chain it passes the trimmed string
 * through transformObject with the first output lookup and the requires array; otherwise it hands
 * the string on to the next transform.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Trim extends BaseTransform implements Transformation {
	public Trim(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		try{
			String val = currentTuple.getString(lookupArray[0]);			
			// A null field makes trim throw, which is caught below.
			String result = val.trim();

			Tuple tuple;
			if(nextTransform == null){
				tuple = new Tuple();
				// The final step's value goes through transformObject, unlike the Upper and Tail
				// steps, which add their string unchanged.
				tuple.add(this.transformObject(result, lookups[0], requires));
			}else{
				tuple = nextTransform.transform(result, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				// A null tuple from the next step is reported by marking this step failed and
				// copying its message.
				if(tuple == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());		
				}
			}
			return tuple;
		}catch(Exception ex){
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
			String val = value.toString();			
			String result = val.trim();

			Tuple tuple;
			if(nextTransform == null){
				tuple = new Tuple();
				tuple.add(this.transformObject(result, lookups[0], requires));
			}else{
				tuple = nextTransform.transform(result, currentTuple,
						lookupArray, requiresArray, lookups, requires);
				if(tuple == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());	
				}
			}
			return tuple;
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
