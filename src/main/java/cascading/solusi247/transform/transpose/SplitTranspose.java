/*
 * Splits one string value into pieces with a regex and passes them on as one array, optionally
 * numbering each piece. prepare must run first, because it reads the comma-separated parameter
 * into the split pattern, the numbering flag and the number delimiter that both transform
 * overloads share. The result goes into a new Tuple or, when another transform is chained, as that
 * Tuple's text to the next transform.
 */
package cascading.solusi247.transform.transpose;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class SplitTranspose extends BaseTransform implements Transformation 
{
		/**
		 * Default regex for a literal pipe; prepare replaces it when the parameter has a first
		 * part.
		 */
		private String splitPattern = "\\|";
		private boolean numbered = false;
		/**
		 * Text placed between the 1-based number and the piece when numbering is on.
		 */
		private String delimiter = "\t";
		
		public SplitTranspose(HGridLabel hgridLabel) {
			super(hgridLabel);
		}
		
	    @Override
		public Tuple transform(TupleEntry entry, int[] argId , byte[] argType , int[] transId , byte[] transType ,String fullName) 
		{
			try
	        {
	        	Tuple tup = new Tuple();
	        	// Only the first argument position is read.
	        	String ss = entry.getString(argId[0]);
	        	
	        	// String.split drops trailing empty pieces, so "a|b|" gives two pieces, not three.
	        	String[] s = ss.split(splitPattern);
	        	Object[] out = new Object[s.length];
	        	//list
	        	if(numbered)
	        	{
	        		// Numbers start at 1, so with a tab delimiter "x|y" becomes "1\tx" and "2\ty".
	        		for(int i=0;i<s.length;i++)
	        		{
	        			if(delimiter.equals("\t"))
	        				out[i] = ((i+1) + "\t" + s[i]);
	        			else
	        				out[i] = ((i+1) + delimiter + s[i]);
	        		}
	        	}
	        	else
	        	{
	        		for(int i=0;i<s.length;i++)	        			
	        			out[i] = s[i];
	        	}
	        	
	            if(nextTransform==null)
	            {
	            	tup = new Tuple();
	            	// The whole array is added as a single element of the tuple, not as one
	            	// element per piece.
	            	tup.add(out);
	            }
				else
					tup = nextTransform.transform(new Tuple(out).toString(),entry , argId , argType , transId , transType); 
	            
	            return tup;
	        }
	        catch (Exception e)
	        {
	        	// With an error stream the method returns null, so callers must check for it;
	        	// otherwise the exception is rethrown with the entry's details.
	        	setSuccess(false);
	        	if(isErrorStreamExist())
	        	{
	        		setErrMessage(e.getMessage());
	        		return null;
	        	}
	        	else
	        	{
	        		throw new RuntimeException(getErrorMessage(e,entry));
	        	}
	        }
		}
		
	    @Override
		public Tuple transform(Comparable key, TupleEntry entry, int[] argId, byte[] argType, int[] transId,	byte[] transType) 
		{
			try
	        {
	        	Tuple tup = new Tuple();
	        	// Reads the grouping key instead of an argument field; the rest of the method
	        	// mirrors the other overload.
	        	String ss = key.toString();
	        	
	        	String[] s = ss.split(splitPattern);
	        	
	        	Object[] out = new Object[s.length];
	        	if(numbered)
	        	{
	        		for(int i=0;i<s.length;i++)
	        		{
	        			if(delimiter.equals("\t"))
	        				out[i] = ((i+1) + "\t" + s[i]);
	        			else
	        				out[i] = ((i+1) + delimiter + s[i]);
	        		}
	        	}
	        	else
	        	{
	        		for(int i=0;i<s.length;i++)
	        			out[i] = s[i];
	        	}
	        	
	            if(nextTransform==null)
	            {
	            	tup = new Tuple();
	            	tup.add(out);
	            }
				else
					tup = nextTransform.transform(new Tuple(out).toString(),entry , argId , argType , transId , transType); 
	            
	            return tup;
	        }	        
	        catch (Exception e)
	        {
	        	setSuccess(false);
	        	if(isErrorStreamExist())
	        	{
	        		setErrMessage(e.getMessage());
	        		return null;
	        	}
	        	else
	        	{
	        		throw new RuntimeException(getErrorMessage(e,entry));
	        	}
	        }
		}
		
	    @Override
		public void prepare(FlowProcess fp, OperationCall oc, int[] argId,byte[] argType, 
				int[] transId, byte[] transType)
		{  
			// The parameter layout is pattern,flag,delimiter, split on plain commas, so a comma
			// inside the pattern must arrive as its encoded token.
			String[] p = parameter.split(",");
			if(p.length>0)
			{
				splitPattern = p[0];
				// Collapses a doubled backslash token to one before decoding, so it becomes a
				// single backslash, which getSplitter then escapes for the regex.
				splitPattern = splitPattern.replace("bslash_signbslash_sign", "bslash_sign");
				splitPattern = Constanta.decodeSymbool(splitPattern);
				splitPattern = Constanta.getSplitter(splitPattern);  
			}			
			if(p.length>=2)
			{
				// Any text other than "true", in any case, turns numbering off.
				if(p[1].equalsIgnoreCase("true"))
					numbered = true;
				else
					numbered = false;
			}
			if(p.length>=3)
			{
				// After decoding, getDelimiter turns an escaped form such as "\\t" back into the
				// literal character.
				delimiter = Constanta.decodeSymbool(p[2]);
				delimiter = Constanta.getDelimiter(delimiter);  
			}
		}
	}
