/*
 * Replaces a string field with its Soundex code from Apache Commons Codec, such as R163 for
 * Robert. prepare creates the encoder, so it must run before either transform; otherwise the null
 * encoder raises an exception that takes the usual error path. The code goes to the next chained
 * transform or into a one-field Tuple.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Soundex extends BaseTransform implements Transformation{
	/**
	 * Created in prepare and reused for every row.
	 */
	private org.apache.commons.codec.language.Soundex encoder;
	
	
	public Soundex(HGridLabel transformLabel) {
		super(transformLabel);
	}
	
	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes, String parameter) {
		Tuple tOut;
		String tIn = null;
		try {
			tIn = entry.getString(inputIndexes[0]);
			// Commons Codec returns null for a null input and an empty string when the input holds
			// no letters.
			tIn = encoder.soundex(tIn);
		
			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(tIn);
			}
			else
			{
				// The next transform receives the code, not the original value.
				tOut = nextTransform.transform(tIn, entry,inputIndexes,inputTypes,outputIndexes, outputTypes);
				if (tOut == null)
				{
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}	
			return (tOut);
		}
		catch(Exception ex) {
			setSuccess(false);
			if (isErrorStreamExist())
			{
				String msg= ex.getMessage();
				setErrMessage(msg);
				return null;
			}
			else
			{
				String err=getErrorMessage(ex,entry);
				throw new RuntimeException(err);
			}
		}
		
	}

	@Override
	public Tuple transform(Comparable textValue, TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes) {
		Tuple tOut;
		String value = null;
		try {
			value = textValue.toString();
			value = encoder.soundex(value);
		
			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(value);
			}
			else
			{
				tOut = nextTransform.transform(value, entry,inputIndexes,inputTypes,outputIndexes, outputTypes);
				if (tOut == null)
				{
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}	
			return (tOut);
		}
		catch(Exception ex) {
			setSuccess(false);
			if (isErrorStreamExist())
			{
				String msg= ex.getMessage();
				setErrMessage(msg);
				return null;
			}
			else
			{
				String err=getErrorMessage(ex);
				throw new RuntimeException(err);
			}
		}
		
	}
	
	@Override
	public void prepare(FlowProcess flowProcess,OperationCall operationCall,int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes) 
	{
		// The default constructor uses the US English letter mapping.
		encoder = new org.apache.commons.codec.language.Soundex();
	}
}
