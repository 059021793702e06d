/*
 * Rewrites one string field with a regular expression. It either replaces each whole match, or
 * replaces an old text only inside each match. prepare must run first: it compiles the pattern and
 * fixes the old and new texts that replaceMatches reads on every row. Both transform entry points
 * pass the rewritten value to the next chained transform or wrap it in a one-field Tuple.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceTextMatchPattern extends BaseTransform implements Transformation{
	private String params[] = null;
	private String patternText = "";
	private String oldText = "";
	private String newText = "";
	private boolean replaceAllMatches = false;
	private Pattern pattern;
	/**
	 * Reassigned for every value, and replaceMatches builds its own matcher from the pattern, so
	 * no match state carries between rows.
	 */
	private Matcher matcher;
	
	
	public ReplaceTextMatchPattern(HGridLabel transformLabel) {
		super(transformLabel);
	}
	
	/*
	 * parameter = PATTERN#oldText#newText
	 * 
	 * An empty oldText replaces every whole match with newText,
	 * otherwise oldText is replaced by newText inside each match.
	 */

	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes, String parameter) {
		Tuple tOut;
		String tIn = null;
		try {
			tIn = entry.getString(inputIndexes[0]);
			matcher = pattern.matcher(tIn);
			tIn = replaceMatches(tIn);
			
			// With no next transform the result is a one-field Tuple; a null from the next
			// transform marks this step failed and copies that transform's message.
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
			// With an error stream the exception text is recorded and null is returned; otherwise
			// a RuntimeException carrying getErrorMessage's text ends processing.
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
			matcher = pattern.matcher(value);
			value = replaceMatches(value);
			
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
	
	@Override
	public void prepare(FlowProcess flowProcess,OperationCall operationCall,int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes) 
	{
		// A parameter holding only a pattern leaves oldText and newText empty, which selects
		// whole-match replacement with nothing, so every match is deleted.
		params = parameter.split("#");
		patternText= params[0].trim();
		patternText = Constanta.decodeSymbool(patternText);
		pattern = Pattern.compile(patternText);
		
		if (params.length >1)
		{
			// Parts are trimmed, so the literal text backslash-s stands for a single space that
			// trimming would otherwise remove.
			if (params[1].trim().equals("\\s"))
				oldText = " ";
			else
			{
				oldText = params[1].trim();
				oldText = Constanta.decodeSymbool(oldText);
			}
		}					
		if (oldText.equals(""))
		{
			replaceAllMatches = true;
		}		
		
		if (params.length >2)
		{
			if (params[2].trim().equals("\\s"))
				newText = " ";
			else
			{
				newText = params[2].trim();
				newText = Constanta.decodeSymbool(newText);
			}
		}
	}
	
	/**
	 * prevEnd tracks where the last match ended so the gaps between matches are copied unchanged.
	 * Example: pattern [0-9]+, oldText 0, newText 9 on a100b20 finds 100 and 20, keeps a and b,
	 * and yields a199b29. Without any match the input comes back as is.
	 */
	private String replaceMatches(String original)
	{
		String result = original;
		int start, end, prevEnd;
		String match;
		if (replaceAllMatches)
		{
			matcher = pattern.matcher(original);
			if (matcher.find())
			{
				result= matcher.replaceAll(newText);
			}
		}
		else
		{		
			prevEnd = 0;
			matcher = pattern.matcher(original);
			StringBuilder builder= new StringBuilder();		
			while(matcher.find())
			{
				start = matcher.start();
				end = matcher.end();
				match = matcher.group();
				if (start > prevEnd)
				{
					builder.append(original.substring(prevEnd, start));
				}
				builder.append(match.replace(oldText, newText));			
				prevEnd = end;					
			}
			if (prevEnd < original.length())
			{
				builder.append(original.substring(prevEnd, original.length()));
			}
			result = builder.toString();
		}
		return result;
	}
}
