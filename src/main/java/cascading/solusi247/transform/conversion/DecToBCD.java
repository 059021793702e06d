/*
 * Packs a string of decimal digits into BCD and returns it as a string of chars, one per packed
 * byte. Both transform overloads call packBcd. They then either return the text in a one-field
 * Tuple or hand it to nextTransform. Errors mark the instance unsuccessful and are recorded or
 * rethrown, depending on whether an error stream exists.
 */
package cascading.solusi247.transform.conversion;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DecToBCD extends BaseTransform implements Transformation
{
	public DecToBCD(HGridLabel hGridLabel)
	{
		super(hGridLabel);
	}

	/**
	 * Packs field posNo[0] of srcRecord; delimiter is unused.
	 */
	@Override
	public Tuple transform(TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut, String delimiter){
		Tuple transformResult = null;
		try
		{
			String input = srcRecord.getString(posNo[0]);
			
			String sval = packBcd(input);
			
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
	 * Chained form that packs the previous transform's value through its toString.
	 */
	@Override
	public Tuple transform(Comparable sval, TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		Tuple transformResult = null;
		try{
			
			String input = sval.toString();
			
			String svalOutput = packBcd(input);
			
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
	 * Only the low nibble of each char is kept, so '0' to '9' map to 0 to 9. Two chars fill one
	 * byte, high nibble first.
	 */
	private static String packBcd(String sval){
		String s = "";
		int length = sval.length();
	    byte  t1; 
		byte t2; 
		int byteCount;
		// Odd lengths round up, so "123" needs two bytes.
		if(length % 2 == 0){
			byteCount = length / 2;
		} else {
			byteCount = (length / 2) + 1;
		}
		byte[] bcd = new byte[byteCount];
		for( int i = 0; i < length; i += 2 ){
		    t1 = (byte) sval.charAt(i);
			if( i < length-1){
				t2 = (byte) sval.charAt(i+1);
			} else { 
				// The last digit of an odd-length input is paired with the 0x0a filler nibble.
				// "123" packs to 0x12 and 0x3A, and BCDToDec's unpackBcd drops that filler again.
				t2 = 0x0a;
			}
			bcd[i/2] = (byte) (((t1 & 0x0f)<<4)|(t2 & 0x0f));
			// Each byte becomes a char from 0 to 255; the bcd array is only an intermediate. Empty
			// input returns "".
			s += (char)(bcd[i/2] & 0xff);
		}
		return s;
	}
}
