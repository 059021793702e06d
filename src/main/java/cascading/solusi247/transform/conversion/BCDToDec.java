/*
 * Decodes a packed-BCD string into a string of decimal digits. The result is either the final
 * output or the input to a chained transform. Both transform overloads decode through unpackBcd
 * and then end the same way. With no nextTransform, the digits become a one-field Tuple; otherwise
 * nextTransform's Tuple is returned. On failure the instance is marked unsuccessful. If an error
 * stream exists, the message is recorded and null is returned; otherwise the error is rethrown as
 * a RuntimeException.
 */
package cascading.solusi247.transform.conversion;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class BCDToDec extends BaseTransform implements Transformation
{
	public BCDToDec(HGridLabel hGridLabel)
	{
		super(hGridLabel);
	}

	/**
	 * Reads the encoded value from field posNo[0] of srcRecord; delimiter is not used.
	 */
	@Override
	public Tuple transform(TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut, String delimiter){
		Tuple transformResult = null;
		try
		{
			String input = srcRecord.getString(posNo[0]);

			String sval = unpackBcd(input);
			
			if(this.nextTransform == null){
				transformResult = new Tuple();
				transformResult.add(sval);
			} else {
				transformResult = nextTransform.transform(sval, srcRecord, posNo, rawRecord, posNoOut, rawRecordOut);
				if(transformResult == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
		}
		catch (Exception e)
		{
			this.setSuccess(false);
			if(this.isErrorStreamExist()){
				this.setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException( this.getErrorMessage(e, srcRecord) );
			}
		}
		return transformResult;
	}
	
	/**
	 * Chained form that decodes the previous transform's output through its toString.
	 */
	@Override
	public Tuple transform(Comparable sval, TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		Tuple transformResult = null;
		try{
			
			String input = sval.toString();
			
			String svalOutput = unpackBcd(input);
			
			if(this.nextTransform == null)
			{
				transformResult = new Tuple();
				transformResult.add(svalOutput);
			} else
			{
				transformResult = nextTransform.transform(svalOutput, srcRecord, posNo, rawRecord, posNoOut, rawRecordOut);
				if(transformResult == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
		}
		catch (Exception e)
		{
			this.setSuccess(false);
			if(this.isErrorStreamExist()){
				this.setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException( this.getErrorMessage(e) );
			}
		}
		return transformResult;
	}
	
	/**
	 * Each char gives its low eight bits as two nibbles, high nibble first, and each is appended
	 * as its decimal value. A low nibble of 0x0a is filler and is dropped, so chars 0x12 and 0x3A
	 * decode to "123". An empty input gives "".
	 */
	private static String unpackBcd(String sval){
		String s = "";
		 byte temp;
	    byte t1; 
	    byte t2; 
	    byte b = 0;
	    for(int i = 0; i < sval.length(); i++){
	    	b = (byte)sval.charAt(i);
	    	t1 = (byte)((b) & 0xf0);
	    	t2 = (byte)((b) & 0x0f);
	    	// t1 is a signed byte, so for a char with the high bit set the shift sign-extends. For
	    	// 0x9A, t1 is -112 and the shift gives -7; the next mask brings it back to 9.
	    	temp = (byte)(t1>>4);
	    	temp = (byte)((temp)& 0x0f);
	    	s += temp;
	    	if(t2 != 0x0a){
	    		s += t2;
	    	}
	    }
		return s;
	}
}
