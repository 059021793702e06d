/*
 * Converts a hexadecimal text value into a decimal digit string, zero-padded on the left to a
 * width given by the transform parameter. prepare parses the width once into padLength before
 * records arrive. Both transform overloads strip any prefix up to an 'x', parse the text as base
 * 16, format it in base 10 and pad it. The result either becomes a one-element Tuple or is fed to
 * nextTransform. Failures clear success and are either recorded with a null return or rethrown as
 * a RuntimeException.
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

public class HexaToDec extends BaseTransform implements Transformation {
		
	/**
	 * Minimum digit count of the output, kept at 0 (no padding) unless prepare parses an integer
	 * parameter.
	 */
	private int padLength = 0;
	
	public HexaToDec(HGridLabel transformOptions) {
		super(transformOptions);	
	}
	
	@Override
	public Tuple transform(TupleEntry incomingRecord,
			int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField, String sourceHeader) {
		
		try {
			
			Object obj = null;
			
			String hexaString = incomingRecord.getString(inputField[0]).toString(); 
			// The first 'x' and everything before it are removed, so "0xff" becomes "ff".
			int containx = hexaString.indexOf('x');
			if (containx >= 0) {
				hexaString = hexaString.substring(containx + 1,
						hexaString.length());
			}
			
			BigInteger bigInt = new BigInteger(hexaString,16);
			// Example: "ff" is 255; with padLength 5 the loop prepends two zeros to give "00255".
			// Values already as long as padLength or longer are left as they are.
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
				// When the chained transform returns null, its error message is copied here and
				// the null is passed back to mark the record failed.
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
				// When an error stream exists, the message is wrapped with the record context from
				// getErrorMessage and null is returned instead of throwing.
				setErrMessage(getErrorMessage(e.getMessage(),incomingRecord));
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e,
						incomingRecord));
			}
		}	

	}
	
	/**
	 * Used when this transform follows another one: it converts the value it is handed, so there
	 * is no record context in its error messages.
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
				setErrMessage(getErrorMessage(e.getMessage()));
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
			// Non-integer parameters are silently skipped, so padLength keeps its previous value.
			padLength = Integer.parseInt(parameter.trim());
		} catch (Exception e) {}
	}
	
}
