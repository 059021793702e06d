/*
 * Re-decodes a string's bytes with a character set named by the step parameter, then either emits
 * the result as a one-field tuple or passes it to the next chained transform. prepare must run
 * first, since it decodes the parameter into the charset name that both transform overloads use;
 * one overload reads the first lookup field, the other a value handed on by an earlier step.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class ToCharSet extends BaseTransform implements Transformation{

	public ToCharSet(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		try{
			String val = currentTuple.getString(Integer.valueOf(lookupArray[0]));
			

			Tuple result;
			// getBytes uses the platform default charset, and the bytes are then decoded with the
			// charset named in parameter; an unknown charset name throws and lands in the catch
			// below.
			val = new String(val.getBytes(), parameter);
			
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
			// A failure is reported as null with a stored message when an error stream exists,
			// otherwise it is thrown as a RuntimeException.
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
			

			Tuple result;
			val = new String(val.getBytes(), parameter);
			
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
				throw new RuntimeException(getErrorMessage(ex, currentTuple));
			}
		}
	}
	@Override
	public void prepare(FlowProcess process, 
			OperationCall call, int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires) {
		// The raw parameter is replaced by its decoded form, so transform must not run before
		// this.
		parameter = Constanta.decodeSymbool(parameter);
	}
}
