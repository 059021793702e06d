/*
 * Parses the first input field as an int and multiplies it by an integer taken from the inherited
 * parameter string. The product is either wrapped as text in a one-field Tuple or handed to
 * nextTransform for further processing. prepare must run before either transform; until it does,
 * multiplier is 0 and every result is "0". On failure the step is marked unsuccessful. If an error
 * stream exists, the message is recorded and null is returned; otherwise a RuntimeException is
 * thrown.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class MultiplyingByInt extends BaseTransform implements
		Transformation {

	/**
	 * Set only in prepare and reused for every tuple.
	 */
	private int multiplier;
	
	public MultiplyingByInt(HGridLabel lg) {
		super(lg);
	}

	@Override
	public Tuple transform(TupleEntry te,int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType, String params) {
		try{
			// Only the first input field is read, and any further indexes are ignored. Text such
			// as "3.5" makes parseInt throw, which lands in the catch.
			int v = Integer.parseInt(te.getString((Integer) inputFieldIndex[0]));
			Tuple s = null;
			if(nextTransform == null){
			
				// The int multiplication wraps silently on overflow: 100000 times 100000 gives
				// 1410065408.
				int vm = v * multiplier;
				s = new Tuple();
				s.add(String.valueOf(vm));
			
			}else{
				
				int vm = v * multiplier;
				s = nextTransform.transform(""+vm, te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
				// A null from the next step counts as that step's failure, so its message is
				// copied here for the caller to read.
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
			// This overload takes the value produced by an earlier step instead of reading the
			// entry.
			int v = Integer.parseInt(c.toString());
			Tuple s = null;
			if(nextTransform == null){
				
				int cm = v * multiplier;
				s = new Tuple();
				s.add(String.valueOf(cm));
			
			}else{
				
				int cm = v * multiplier;
				s = nextTransform.transform(""+cm, te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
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
			
			throw new RuntimeException(getErrorMessage(e));
		}
		
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldIndex, byte[] inputFieldType, int[] outputFieldIndex, byte[] outputFieldType) {
		
		// This runs outside any catch, so a non-integer parameter makes prepare itself throw
		// NumberFormatException.
		multiplier = Integer.parseInt(parameter);
		
	}

	

}
