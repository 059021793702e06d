/*
 * Replaces every literal occurrence of one text with another in a single string field, with no
 * regular expressions. The '#'-separated parameter is parsed once, on the first transform call,
 * guarded by the init flag. The result then goes to the next chained transform or into a one-field
 * Tuple.
 */
package cascading.solusi247.transform.string;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class ReplaceTextV1 extends BaseTransform implements Transformation{
	/**
	 * Cleared on the first call on either path, so oldText and newText are parsed only once per
	 * instance.
	 */
	private boolean init = true;
	private String params[] = null;
	private String oldText = "";
	private String newText = "";
	
	
	public ReplaceTextV1(HGridLabel transformLabel) {
		super(transformLabel);
	}
	
	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes, String parameter) {

		Tuple tOut;
		String tIn = null;
		try {				
				if (init)
				{
					init = false;
					
					params=parameter.split("#");
					oldText= params[0].trim();
					// oldText is decoded before the backslash-s check, while newText is checked
					// before decoding, so the two parts handle that token in a different order.
					oldText=decodeSparatorChar(oldText);
					if(oldText.equals("\\s"))
					{
						oldText=" ";
					}		
					// With no second part newText stays empty and every occurrence of oldText is
					// deleted.
					if (params.length >1)
					{
						if(params[1].trim().equals("\\s"))
						{
							newText=" ";
						}
						else
						{
							newText= params[1].trim();
							newText=decodeSparatorChar(newText);									
						}
					}
				}
				tIn =  entry.getString(inputIndexes[0]);
				// String.replace is literal and replaces all occurrences; an empty oldText inserts
				// newText around every character, so ab with newText - gives -a-b-.
				tIn = tIn.replace(oldText, newText);

			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(tIn);
			}
			else
			{
				tOut = nextTransform.transform(tIn, entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
	public Tuple transform(Comparable textValue, TupleEntry entry, int[] inputIndexes,
	byte[] inputTypes, int[] outputIndexes,byte[] outputTypes) {
		Tuple tOut;
		String value = null;
		try {				
				if (init)
				{
					init = false;
					
					// This path parses the parameter field rather than a method argument.
					params=parameter.split("#");
					oldText= params[0].trim();
					oldText=decodeSparatorChar(oldText);
					if(oldText.equals("\\s"))
					{
						oldText=" ";
					}		
					if (params.length >1)
					{
						if(params[1].trim().equals("\\s"))
						{
							newText=" ";
						}
						else
						{
							newText= params[1].trim();
							newText=decodeSparatorChar(newText);									
						}
					}
				}
				value = textValue.toString();
				value = value.replace(oldText, newText);

			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add(value);
			}
			else
			{
				tOut = nextTransform.transform(value, entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
}
