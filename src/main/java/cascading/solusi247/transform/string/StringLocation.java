/*
 * Finds the index of a search text in a string field, or -1. prepare parses a comma-separated
 * parameter of search text, start index and occurrence count. A bracketed first part such as [2]
 * instead names a field whose value becomes the search text on each row. doTransform counts
 * forward from a non-negative start, or backward from the end for a negative one.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class StringLocation extends BaseTransform implements Transformation {
	private String params[] = null;
	private String searchText;
	/**
	 * When non-negative, the search starts at this index; when negative, its magnitude is how many
	 * occurrences to count back from the end.
	 */
	private int startIndex = 0;
	private int occurrence = 1;
	// for searching string position based on other field
	private boolean fromStart = true; 
	private int fieldIndex = 0;
	
	public StringLocation(HGridLabel transformLabel) {
		super(transformLabel);
	}
	
	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes, String parameter) 
	{
		Tuple tOut;
		String tIn = null;
		int pos = 0;
		try {
			tIn = entry.getString(inputIndexes[0]);
			if (!fromStart)
				searchText=entry.getString(fieldIndex);
			pos = doTransform(tIn);
		
			if (nextTransform == null)
			{
				tOut = new Tuple();
				// Without a next transform the position is emitted as an int; the next transform
				// gets it as text.
				tOut.add( pos);
			}
			else
			{
				tOut = nextTransform.transform(pos+ "", entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
		int pos = 0;
		try {
			value = textValue.toString();
			if (!fromStart)
				searchText=entry.getString(fieldIndex);
			pos = doTransform(value);
		
			if (nextTransform == null)
			{
				tOut = new Tuple();
				tOut.add( pos);
			}
			else
			{
				tOut = nextTransform.transform(pos + "", entry,inputIndexes,  inputTypes,outputIndexes, outputTypes);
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
	
	/**
	 * Blank or non-numeric text becomes 0, so [x] selects field 0 and a bad start index searches
	 * from the beginning.
	 */
	private static int toIntOrZero(String text)
	{
		int number = 0;
		try
		{
			number = Integer.parseInt(text.trim());
		}
		catch (Exception ex){}
		return number;
	}
	
	@Override
	public void prepare(FlowProcess flowProcess,OperationCall operationCall,int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes) 
	{
		params= parameter.split(",");
		if (params[0].startsWith("[") && params[0].endsWith("]"))
		{
			fromStart = false;
			fieldIndex =  toIntOrZero(params[0].substring(1, params[0].length() -1));
		}
		else
		{
			searchText= params[0];
		}
		
		if(params.length >= 2) 
		{
			startIndex =  toIntOrZero(params[1]);
		}
		
		if (params.length >= 3) 
		{
			occurrence = toIntOrZero(params[2]);
		}
		// in field mode the search text is only known per row
		if (searchText != null)
			searchText = searchText.replace("\\s", " ");
		
	}
	
	public int doTransform(String str)
	{
		int currentPos = 0;
		String temp = str;
		// The sign is dropped in the field itself, so later rows see the positive value.
		if (occurrence <0)
			occurrence = -occurrence;
		if (startIndex >= 0)
		{
			if (startIndex>0)
				currentPos = temp.indexOf(searchText, startIndex);
			if (currentPos < 0)
				return currentPos;
			
			// The first pass finds the current position again; later passes start one past it, so
			// overlapping matches count. Example: abcabcabc, search bc, start 0, occurrence 2
			// finds 1 then 4 and returns 4. With occurrence 0 the loop is skipped and currentPos
			// is returned as it stands.
			for (int i=0; i < occurrence; i++)
			{
				if(i != 0) currentPos++;
				currentPos = temp.indexOf(searchText, currentPos);
				
				if (currentPos < 0)
					return currentPos;
			}
		}
		else
		{
			// Each pass takes the last occurrence and cuts the text there. Example: abcabcabc, bc,
			// start -2 finds 7 then 4 and returns 4. If fewer occurrences exist, the failing
			// lastIndexOf leaves -1. occurrence is not used here.
			int limit = -startIndex;
			int loop = 0;
			temp = str;
			while (loop < limit && ((currentPos = temp.lastIndexOf(searchText)) >=0))
			{
				temp=temp.substring(0, currentPos);
				loop ++;
			}
		}
		
		return currentPos;
		
	}

}
