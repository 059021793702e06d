/*
 * Converts a hexadecimal text value into its binary digit string, left-padded with zeros to a
 * width read from the transform parameter. prepare parses that width once into padLength. Each
 * transform call strips any prefix up to an 'x', parses the text as base 16, renders it in base 2
 * and pads it. The result is wrapped in a one-element Tuple or passed on to nextTransform. On any
 * exception success is cleared, and the error is either recorded with a null return or rethrown.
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

public class HexaToBin extends BaseTransform implements Transformation {
	
	/**
	 * Minimum output width. At 0 no padding happens, and it stays 0 when the parameter is not an
	 * integer.
	 */
	private int padLength = 0;
	
	public HexaToBin(HGridLabel transformOptions) {
		super(transformOptions);	
	}
	
	@Override
	public Tuple transform(TupleEntry incomingRecord,
			int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField, String sourceHeader) {
		
		try {
			
			Object obj = null;
			
			String hexaString = incomingRecord.getString(inputField[0]).toString(); 
			// Everything up to and including the first 'x' is dropped, so "0x1F" and "1F" both
			// parse as 1F.
			int containx = hexaString.indexOf('x');
			if (containx >= 0) {
				hexaString = hexaString.substring(containx + 1,
						hexaString.length());
			}
			
			BigInteger bigInt = new BigInteger(hexaString,16);
			// Example: "1F" is 31, which gives "11111"; with padLength 8 the loop below yields
			// "00011111". Longer results are never cut.
			String binaryString = bigInt.toString(2);
			int binLength = binaryString.length();
			for(int i = binLength; i < padLength; i++) {
				binaryString = "0"+binaryString;
			}
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(binaryString);
			} else {
				obj = nextTransform.transform(binaryString, incomingRecord, inputField,
						typeField, parameterField, paramTypeField);
				// A null from the chained transform marks this step failed and copies that
				// transform's message, so the cause is kept.
				if (obj == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return (Tuple) obj;
		} catch (Exception e) {
			// Catch exception
			setSuccess(false);
			// Text that is not hex, including an empty string, reaches here as a
			// NumberFormatException from BigInteger.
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
	 * Chained entry point: the value comes from a preceding transform instead of a record field,
	 * and it then follows the same steps as the record overload.
	 */
	@Override
	public Tuple transform(Comparable incomingValue,
			TupleEntry incomingRecord, int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField) {
		
        try {
			
        	Object obj = null;
			String hexaString = incomingValue.toString();
			int containx = hexaString.indexOf('x');
			if (containx >= 0) {
				hexaString = hexaString.substring(containx + 1,
						hexaString.length());
			}
			
			BigInteger bigInt = new BigInteger(hexaString,16);
			String binaryString = bigInt.toString(2);
			int binLength = binaryString.length();
			for(int i = binLength; i < padLength; i++) {
				binaryString = "0"+binaryString;
			}
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(binaryString);
			} else {
				obj = nextTransform.transform(binaryString, incomingRecord, inputField,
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
			// A missing or non-numeric parameter is ignored, which leaves padLength unchanged.
			padLength = Integer.parseInt(parameter.trim());
		} catch (Exception e) {}
	}
	
}
