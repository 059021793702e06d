/*
 * Reads a signed base-10 string as a BigInteger and writes it as lowercase hexadecimal,
 * zero-padded to padWidth. The sign is stripped before padding and put back afterward. prepare
 * supplies padWidth from the parameter. Both overloads share the conversion. They return a
 * one-field Tuple and set success to true, or they delegate to nextTransform. Exceptions are
 * recorded when an error stream exists and rethrown otherwise.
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

public class DecToHexa extends BaseTransform implements Transformation
{
	/**
	 * Total width including any minus sign; 0 means no padding.
	 */
	private int padWidth = 0;
	public DecToHexa(HGridLabel hGridLabel)
	{
		super(hGridLabel);
	}


	/**
	 * Converts field posNo[0] of srcRecord; delimiter is unused.
	 */
	@Override
	public Tuple transform(TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut, String delimiter){
		Tuple transformResult = null;
		try
		{
			String input = srcRecord.getString(posNo[0]);
			BigInteger intOutput;
			
			intOutput = new BigInteger(input, 10);
			
			String svalOutput = intOutput.toString(16);
			
			// The sign is removed first so zeros land between it and the digits. Example: -255
			// with padWidth 5 gives "-ff". After stripping, "ff" needs 5-2-1 = 2 zeros, which
			// gives "-00ff".
			String sign = intOutput.signum() < 0 ? "-" : "";
			svalOutput = svalOutput.substring(sign.length());
			int padding = padWidth - svalOutput.length() - sign.length();
			for(int i = 0 ; i < padding;i++)
				svalOutput = "0"+ svalOutput;
			svalOutput = sign + svalOutput;
			
			if(this.nextTransform == null){
				transformResult = new Tuple();
				transformResult.add(svalOutput);
				// Success is set explicitly only on the final link; when delegating, it is cleared
				// only if the next link returns null.
				this.setSuccess(true);
			} else {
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
				throw new RuntimeException( this.getErrorMessage(e, srcRecord) );
			}
		}
		return transformResult;
	}
	
	/**
	 * Chained form that casts sval to String, so a non-String value fails with ClassCastException
	 * inside the try block.
	 */
	@Override
	public Tuple transform(Comparable sval, TupleEntry srcRecord, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		Tuple transformResult = null;
		try{
			
			String input = (String) sval;
			BigInteger intOutput;
			
			intOutput = new BigInteger(input, 10);
			
			String svalOutput = intOutput.toString(16);
			
			String sign = intOutput.signum() < 0 ? "-" : "";
			svalOutput = svalOutput.substring(sign.length());
			int padding = padWidth - svalOutput.length() - sign.length();
			for(int i = 0 ; i < padding;i++)
				svalOutput = "0"+ svalOutput;
			svalOutput = sign + svalOutput;
			
			if(this.nextTransform == null)
			{
				transformResult = new Tuple();
				transformResult.add(svalOutput);
				this.setSuccess(true);
			} else
			{
				transformResult = nextTransform.transform(svalOutput, srcRecord, posNo, rawRecord, posNoOut,rawRecordOut);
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
	 * A parse failure is swallowed, leaving padWidth unchanged from its current value.
	 */
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		try
		{
			this.padWidth = Integer.parseInt(this.parameter.trim());	
		} catch(Exception e)
		{
		}
		
	}

}
