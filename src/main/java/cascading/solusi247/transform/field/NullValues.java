/*
 * Replaces empty parts inside a delimited text value and rebuilds the text with the same
 * delimiter. prepare turns the parameter into a regex splitPattern, a literal joinSeparator and a
 * nullReplacement. Both transform methods then split the input on the regex, swap each part that
 * is "" or "null" for the replacement and join with the separator. The result goes to
 * nextTransform when one is chained, otherwise it becomes a one-value tuple.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * Just like NVL, this provides the ability to replace a null value with a configurable value. 
 * However, this will keep the split format inserted when replacing the null value,
 *  the default output for null is the splitter format as well when the source string has
 *  the splitter ending at the last of the string.
 */
public class NullValues extends BaseTransform implements Transformation{

	/**
	 * Regex passed to String.split, as returned by Constanta.getSplitter in prepare.
	 */
	private String splitPattern = "";
	/**
	 * Literal text placed between rebuilt parts; it differs from splitPattern only for the escaped
	 * forms mapped in prepare.
	 */
	private String joinSeparator = "";
	/**
	 * Written in place of each empty part; stays "" when the parameter has no second item.
	 */
	private String nullReplacement = "";
	
	public NullValues (HGridLabel gridLabel){
		super(gridLabel);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes,
			String constantaWords) {
		try
		{
			// Only the first input column is read; a null value makes split throw
			// NullPointerException, which the catch rethrows as a RuntimeException.
			String subject = entry.getString( inputs[ 0 ] );
			
			// String.split drops trailing empty strings, so trailing separators yield no last
			// fields; the loop below puts them back. With "\\|" and replacement X, "a||b|"
			// splits to [a, , b], joins to "a|X|b" and ends as "a|X|b|X".
			String[] fields = subject.split(this.splitPattern);
			// An empty subject gives one empty part in both splits, so trailingEmpty is 0 and the
			// result is the replacement alone.
			int trailingEmpty = subject.split(this.splitPattern, -1).length - fields.length;
			
			StringBuilder stringBuilder = new StringBuilder();
			
			for (int i = 0; i < fields.length; i++) 
			{
				
				String field = fields[i];
				
				if (i != 0) stringBuilder.append(this.joinSeparator);
				
				if ( (field.equals("")) || (field.equals("null")) ) {
					stringBuilder.append(this.nullReplacement);
				}
				else
				{
					stringBuilder.append(field);
				}
				
			}
			
			for (int t = 0; t < trailingEmpty; t++)
			{
				// Skips the separator before the first piece when split kept no fields: with "\\|"
				// and replacement X, "||" gives no fields and three trailing empties, so the
				// result is "X|X|X".
				if (fields.length + t != 0) stringBuilder.append(this.joinSeparator);
				stringBuilder.append(this.nullReplacement);
			}
			
			Tuple tx;
			
			if (nextTransform == null)
			{
				tx = new Tuple();
				tx.add(stringBuilder.toString());
			}
			else
			{
				tx = nextTransform.transform(stringBuilder.toString(), entry, inputs,  inputsTypes, outputs, outputsTypes );
				if (tx == null) 
				{
					this.setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			
			return tx;			
			
		} 
		catch (Exception e) {
           setSuccess(false);
           throw new RuntimeException(getErrorMessage(e, entry));           
       }
	}

	
	@Override
	public Tuple transform(Comparable value, TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes) {
		
		try 
		{
			String subject = null;
			if (value != null)
				subject = (String) value;
			
			// Same steps as the entry-based transform on the chained value; a null value fails at
			// split and is rethrown from the catch.
			String[] fields = subject.split(this.splitPattern);
			int trailingEmpty = subject.split(this.splitPattern, -1).length - fields.length;
			
			StringBuilder stringBuilder = new StringBuilder();
			
			for (int i = 0; i < fields.length; i++) 
			{
				
				String field = fields[i];
				
				if (i != 0) stringBuilder.append(this.joinSeparator);
				
				if ( (field.equals("")) || (field.equals("null")) ) {
					stringBuilder.append(this.nullReplacement);
				}
				else
				{
					stringBuilder.append(field);
				}
				
			}
			
			for (int t = 0; t < trailingEmpty; t++)
			{
				if (fields.length + t != 0) stringBuilder.append(this.joinSeparator);
				stringBuilder.append(this.nullReplacement);
			}
			
			Tuple tx;
									
			if (nextTransform == null)
			{
				tx = new Tuple();
				tx.add(stringBuilder.toString());
			}
			else
			{
				tx = nextTransform.transform(stringBuilder.toString(), entry, inputs,  inputsTypes, outputs, outputsTypes );
				if (tx == null) 
				{
					this.setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return tx;
						
		} catch (Exception e) {
				setSuccess(false);
				throw new RuntimeException(getErrorMessage(e));
		}
	}
	
	
	@Override
	public void prepare(FlowProcess process, OperationCall call,
			int[] inputs, byte[] inputsTypes, int[] outputs, byte[] outputsTypes ) {
		this.parameter = Constanta.decodeSymbool(this.parameter);
		
		// The decoded parameter is split on commas: the first item is the split pattern, the
		// second the replacement, each decoded again; further items are ignored.
		String arrPar[] = this.parameter.split(",");
		
		// A parameter made only of commas splits to no items, leaving splitPattern as "" when it
		// reaches getSplitter.
		if (arrPar.length > 0)
			this.splitPattern = Constanta.decodeSymbool(arrPar[0]);
			
		if (arrPar.length >= 2)
			this.nullReplacement =  Constanta.decodeSymbool(arrPar[1]);

		this.splitPattern = Constanta.getSplitter(splitPattern);
		
		String delim = this.splitPattern;
		
		// Maps these escaped regex forms back to the plain character for joining, so parts split
		// on "\\|" are rejoined with "|"; any other pattern is used as the separator unchanged.
		if (delim.equals("\\|"))
			delim = "|";
		else if (delim.equals("\\^"))
			delim = "^";
		else if (delim.equals("\\["))
			delim = "[";
		else if (delim.equals("\\]"))
			delim = "]";
		else if (delim.equals("\\?"))
			delim = "?";
		else if (delim.equals("\\s"))
			delim = " ";
		else if (delim.equals("\\."))
			delim = ".";
		else if (delim.trim().equals("\\t"))
			delim = "\t";

		this.joinSeparator = delim;
		
	}

}
