/*
 * Converts an octal text value into a decimal digit string, zero-padded on the left to the width
 * given as the transform parameter. prepare parses the width once into padLength. Each transform
 * call parses the text as base 8, formats it in base 10, pads it, and either wraps it in a Tuple
 * or passes it to nextTransform. Any exception clears success and is either recorded with a null
 * return or rethrown.
 */
package cascading.solusi247.transform.conversion;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.math.BigInteger;

public class OctaToDec extends BaseTransform implements Transformation {
	
	/**
	 * Target width for zero padding. It is 0, meaning no padding, until prepare parses an integer
	 * parameter.
	 */
	private int padLength = 0;
	
	public OctaToDec(HGridLabel transformOptions) {
		super(transformOptions);	
	}
	
	@Override
	public Tuple transform(TupleEntry incomingRecord,
			int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField, String sourceHeader) {
		
		try {
			
			Object obj = null;
			
			String str = incomingRecord.getString(inputField[0]).toString();
			
			sourceHeader.trim().equals("");
			
			// There is no prefix handling, so the text must be plain octal digits: "017" parses as
			// 15, while "0o17" or any digit 8 or 9 throws a NumberFormatException.
			BigInteger bigInt = new BigInteger(str,8);
			String decimalString = bigInt.toString(10);
			int decLength = decimalString.length();
			// Example: 15 with padLength 4 becomes "0015". A longer result is never truncated.
			for(int i = decLength; i < padLength; i++) {
				decimalString = "0"+decimalString;
			}
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(decimalString);
			} else {
				obj = nextTransform.transform(decimalString, incomingRecord, inputField,
						typeField, parameterField, paramTypeField);
				// A null from the next transform in the chain is propagated, and that transform's
				// message is recorded as this step's error.
				if (obj == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return (Tuple) obj;
		} catch (Exception e) {
			// Catch exception
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e,
						incomingRecord));
			}
		}	

	}
	
	/**
	 * Chained entry point that converts the value passed on by a preceding transform instead of
	 * reading a record field.
	 */
	@Override
	public Tuple transform(Comparable incomingValue,
			TupleEntry incomingRecord, int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField) {
		
        try {
			
        	Object obj = null;
        	String str = incomingValue.toString();
			
			parameter.trim().equals("");
			
			BigInteger bigInt = new BigInteger(str,8);
			String decimalString = bigInt.toString(10);
			int decLength = decimalString.length();
			for(int i = decLength; i < padLength; i++) {
				decimalString = "0"+decimalString;
			}
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(decimalString);
			} else {
				obj = nextTransform.transform(decimalString, incomingRecord, inputField,
						typeField, parameterField, paramTypeField);
				if (obj == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return (Tuple) obj;
			
		} catch (Exception e) {
			// Catch exception
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}	
		
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall OperationCall,
			int[] inputFields, byte[] inputFieldType, int[] parameterFields,
			byte[] parameterFieldType) {
		
		try {
			// An empty or non-numeric parameter throws here and is ignored, which leaves padLength
			// unchanged.
			padLength = Integer.parseInt(parameter.trim());
		} catch (Exception e) {}
		
	}
	
}
