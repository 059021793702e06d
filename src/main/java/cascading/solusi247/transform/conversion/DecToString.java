/*
 * Formats a numeric field as text using a java.text.DecimalFormat pattern taken from the
 * parameter. prepare passes the parameter through Constanta.decodeSymbool first, so transform uses
 * whatever prepare leaves there. Both overloads build a new formatter for every value, set
 * success, and then return a one-field Tuple or delegate to nextTransform. Errors are recorded
 * when an error stream exists and rethrown as RuntimeException otherwise.
 */
package cascading.solusi247.transform.conversion;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DecToString extends BaseTransform implements Transformation
{
	public DecToString(HGridLabel hGridLabel)
	{
		super(hGridLabel);
	}

	/**
	 * Reads field posNo[0] of srcRecord as a double; delimiter is unused.
	 */
	@Override
	public Tuple transform(TupleEntry srcRecord, int[] posNo,
			byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut, String delimiter){
		Tuple transformResult = null;
		try
		{
			double input = srcRecord.getDouble(posNo[0]);
			
			// An invalid pattern throws IllegalArgumentException, which the catch handles. Symbols
			// follow the default locale, so "#,##0.00" turns 1234.5 into "1,234.50" only where
			// comma groups and period marks decimals.
			java.text.DecimalFormat nf = new java.text.DecimalFormat(this.parameter);
			String output = nf.format(input);
			// Set before delegating; a null result from nextTransform turns it back to false.
			this.setSuccess(true);
			if(this.nextTransform == null)
			{
				transformResult = new Tuple();
				transformResult.add(output);
			} else
			{
				transformResult = nextTransform.transform(output, srcRecord, posNo, rawRecord, posNoOut, rawRecordOut);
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
	 * Chained form that parses the previous value's text as a double. Non-numeric text throws
	 * NumberFormatException.
	 */
	@Override
	public Tuple transform(Comparable sval, TupleEntry srcRecord, int[] posNo,
			byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		Tuple transformResult = null;
		try{
			
			String input = sval.toString();
			double outDouble = Double.parseDouble(input);
			java.text.DecimalFormat nf = new java.text.DecimalFormat(this.parameter);
			String svalOutput = nf.format(outDouble);
			this.setSuccess(true);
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
	 * Rewrites the parameter in place, so the decoding must happen before any transform call that
	 * formats with it.
	 */
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] posNo, byte[] rawRecord, int[] posNoOut, byte[] rawRecordOut)
	{
		this.parameter = Constanta.decodeSymbool(this.parameter);
	}
	
}
