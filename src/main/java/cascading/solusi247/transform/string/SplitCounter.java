/*
 * Counts the pieces a string field splits into, using a separator set in prepare. The count goes
 * to the next chained transform as an int. With no next transform, transformObject converts it for
 * the first output field and the result is wrapped in a Tuple.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class SplitCounter extends BaseTransform implements Transformation{
	/**
	 * A regular expression for a literal pipe; prepare replaces it, and String.split always treats
	 * the splitter as a regex.
	 */
	private String splitter = "\\|";
	
	public SplitCounter(HGridLabel transformLabel) {
		super(transformLabel);
	}
	
	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes, String parameter) {
		String val[];
		Tuple tOut;
		String tIn = null;
		try {
				tIn =  entry.getString(inputIndexes[0]);
				// String.split drops trailing empty pieces: a|b|c counts 3, a|b|| counts 2, and an
				// empty value counts 1.
				val = tIn.split(splitter);


			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(transformObject(val.length, outputIndexes[0],  outputTypes));
			}
			else
			{
				// The next transform gets the raw count boxed as a Comparable, not converted to
				// the output type.
				tOut = nextTransform.transform(val.length, entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
		String val[];
		Tuple tOut;
		String value = null;
		try {
				value = textValue.toString();
				val = value.split(splitter);


			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(transformObject(val.length, outputIndexes[0],  outputTypes));
			}
			else
			{
				tOut = nextTransform.transform(val.length, entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
		splitter= parameter;
		// Constanta.getSplitter turns the raw parameter into the pattern that split receives.
		splitter = Constanta.getSplitter(splitter);
	}
}
