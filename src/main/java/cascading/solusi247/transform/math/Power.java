/*
 * Raises the first input field, parsed as a double, to an exponent parsed from the inherited
 * parameter string in prepare. The result is emitted as Double text or passed to nextTransform.
 * For example, 2 with exponent 0.5 gives "1.4142135623730951". Until prepare runs, the exponent is
 * 0.0, and Math.pow(v, 0) makes every output "1.0". Errors are recorded and return null when an
 * error stream exists; otherwise they are rethrown wrapped.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Power extends BaseTransform implements
		Transformation {

	private double exponent;
	
	public Power(HGridLabel lg) {
		super(lg);
		
	}

	@Override
	public Tuple transform(TupleEntry te, int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType, String params) {
		
		try{
			// Parsing as a double accepts both "4" and "4.0". A negative base with a fractional
			// exponent yields NaN, which is passed on as the text "NaN" rather than raised as an
			// error.
			double v = Double.parseDouble(te.getString(inputFieldIndex[0]));
			Tuple s = null;
			if(nextTransform == null){
				s = new Tuple();
				s.add(String.valueOf(Math.pow(v,exponent)));
			
			}else{
				
				
				double ps = Math.pow(v,exponent);
				// Concatenating with "" produces the same text as String.valueOf, so both branches
				// hand on identical strings.
				s = nextTransform.transform(ps+"", te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
				if(s==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
				
			}
			
			return s;
			
		}catch(Exception e){
			setSuccess(false);
			if(isErrorStreamExist()){
				setErrMessage(e.getMessage());
				
				return null;
			}
			
			throw new RuntimeException(getErrorMessage(e, te));
		}
	}

	@Override
	public Tuple transform(Comparable c, TupleEntry te, int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType) {
		try{
			double v = Double.parseDouble(c.toString());
			Tuple s = null;
			if(nextTransform == null){
				
				s = new Tuple();
				s.add(String.valueOf(Math.pow(v,exponent)));
			
			}else{
				
			
				double ps = Math.pow(v,exponent);
				s = nextTransform.transform(ps+"", te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
				if(s==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
				
			}
			
			return s;
			
		}catch(Exception e){
			
			setSuccess(false);
			if(isErrorStreamExist()){
				setErrMessage(e.getMessage());
				
				return null;
			}
			
			// This overload builds its message without the tuple entry, unlike the entry-based
			// overload.
			throw new RuntimeException(getErrorMessage(e));
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType) {
		
		// Any exception from parsing here escapes prepare, because there is no catch.
		exponent = Double.parseDouble(parameter);
		
		
	}
	

}
