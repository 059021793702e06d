/*
 * Splits one string field into several output fields. prepare reads a '#'-separated parameter: a
 * delimiter, decoded from escape forms or given as char(n), and an optional lenient flag. Each
 * transform call records the output indexes and types in fields before splitToTuple reads them, so
 * that order is required. The full tuple is returned when no next transform exists; otherwise only
 * the first piece is passed on as text.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransformation247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import com.solusi247.util.Helper;

public class StringSplitter extends BaseTransformation247 {
	private String delimiter = ":";
	private boolean isCharDelimiter = false;
	private int charCode = 0;
	private int[] fieldIndexes;
	private byte fieldTypes[];
	/**
	 * When true, a wrong piece count is padded with nulls or truncated instead of failing the row.
	 */
	private boolean lenient = false;
		
	public StringSplitter(HGridLabel transformLabel) {
		super(transformLabel);

	}
	
	
	@Override
	public Tuple transform(TupleEntry entry, int[] inputIndexes,byte[] inputTypes, int[] outputIndexes,byte[] outputTypes, String parameter) {
		Tuple thisOut;
		Tuple result;
		String inputStr = null;
		try {
			fieldIndexes = outputIndexes;
			fieldTypes = outputTypes;
			inputStr = entry.getString(inputIndexes[0]);
			
			/*
			 * splitToTuple method is called to split string using delimiter 
			 * If an error occur, exception will be thrown.
			 */
			try
			{
				thisOut = splitToTuple(inputStr);
			}
			catch (Exception e)
			{
				
				// Any split failure, including the count errors thrown by splitToTuple, is reduced
				// to a one-line message, and null is returned whether or not an error stream
				// exists. Example: java.lang.RuntimeException: too many fields, got :5 expected :3
				// becomes RuntimeException too many fields, got 5 expected 3.
				String tipe = e.toString();
				tipe = tipe.replace(":", "");
				tipe = tipe.replace("\"", "'");
				if (tipe.startsWith("java.lang."))
					tipe = tipe.substring(10);
				this.setErrMessage(tipe);
				this.setSuccess(false);
				return null;
			}
			
			if (nextTransform == null)
			{
				result = new Tuple();
				result.addAll(thisOut);
			}
			else
			{
				// Only the first split value reaches the next transform; the other pieces are not
				// passed on this path.
				result = nextTransform.transform(thisOut.getObject(0).toString(), entry,inputIndexes,inputTypes,outputIndexes, outputTypes);
				if (result == null)
				{
					this.setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}	
			return (result);
		}
		catch(Exception ex) {
			this.setSuccess(false);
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
		Tuple thisOut;
		Tuple result;
		String value = null;
		try {
			fieldIndexes = outputIndexes;
			fieldTypes = outputTypes;
			value = textValue.toString();
			
			/*
			 * splitToTuple method is called to split string using delimiter 
			 * If an error occur, exception will be thrown.
			 */
			try
			{
				thisOut = splitToTuple(value);
			}
			catch (Exception e)
			{
				String tipe = e.toString();
				tipe = tipe.replace(":", "");
				tipe = tipe.replace("\"", "'");
				if (tipe.startsWith("java.lang."))
					tipe = tipe.substring(10);
				this.setErrMessage(tipe);
				this.setSuccess(false);
				return null;
			}
			
			if (nextTransform == null)
			{
				result = new Tuple();
				result.addAll(thisOut);
			}
			else
			{
				result = nextTransform.transform(thisOut.getObject(0).toString(), entry,inputIndexes,inputTypes,outputIndexes, outputTypes);
				if (result == null)
				{
					this.setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}	
			return (result);
		}
		catch(Exception ex) {
			this.setSuccess(false);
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
		String[] params = parameter.split("#");
		delimiter = params[0].replace("bslash_signbslash_sign","bslash_sign");
		delimiter = Constanta.decodeSymbool(delimiter);
		
		delimiter = delimiter.replace("bslash_signbslash_sign","bslash_sign");
		delimiter = delimiter.replace("\\t","\t");
		delimiter = delimiter.replace("\\n","\n");
		delimiter = delimiter.replace("\\r","\r");
		delimiter = delimiter.replace("\\\"","\"");
		// The two-backslash s form is replaced before the one-backslash form; in the other order
		// the longer form would leave a backslash in front of the space.
		delimiter = delimiter.replace("\\\\s"," ");
		delimiter = delimiter.replace("\\s"," ");
		// Example: char(9) takes the text between char( and the last character, 9, as the code
		// given to Helper.split; a non-numeric code makes prepare throw NumberFormatException.
		if ((delimiter.trim()).startsWith("char("))
		{
			delimiter = delimiter.trim();
			String s = ((delimiter.substring(5,delimiter.length()-1)));
			isCharDelimiter=true;
			charCode = Integer.parseInt(s);
		}
		if (params.length >1)
		{
			String temp = params[1].replace("bslash_signbslash_sign","bslash_sign");
			temp = Constanta.decodeSymbool(temp);
			// Only the exact text true turns lenient mode on; anything else, including True, turns
			// it off.
			if (temp.equals("true"))
				lenient = true;						
			else
				lenient = false;
		}
	}
	
	private Tuple splitToTuple(String strInput)
	{
		String val[];
		if (isCharDelimiter==false)
			val = Helper.split(strInput ,delimiter);
		else
			val = Helper.split(strInput ,charCode);
		Tuple tuOut;
		// Strict mode marks the row failed and throws; the caller's catch then replaces the
		// message set here with its own.
		if (fieldIndexes.length != val.length)
		{
			if (lenient == false)
			{
				setSuccess(false);				
				if (fieldIndexes.length < val.length)
				{
					this.setErrMessage(
						"too many fields, got :" + val.length +
						" expected :" + fieldIndexes.length);
					throw new RuntimeException("too many fields, got :" + val.length +
							" expected :" + fieldIndexes.length);
				}
				else
				{
					this.setErrMessage(
							"too few fields, got :" + val.length +
							" expected :" + fieldIndexes.length);
					throw new RuntimeException("to few fields, got :" + val.length +" expected :" + fieldIndexes.length);
				}				
			}
			else
			{
				setSuccess(true);
				tuOut = new Tuple();
				// Each value is converted with the type stored at its output field's index in
				// fieldTypes, not at its position. Example with delimiter : and three fields: a:b
				// gives a, b, null, and a:b:c:d gives a, b, c.
				if (fieldIndexes.length > val.length)
				{
					for (int x=0; x< val.length; x++)
					{
						tuOut.add(transformObject(val[x],fieldTypes[fieldIndexes[x]]));
					}
					for (int x=0; x< (fieldIndexes.length - val.length) ; x++)
					{
						tuOut.add(null);
					}
				}
				else
				{
					for (int x=0; x< (fieldIndexes.length ) ; x++)
					{
						tuOut.add(transformObject(val[x],fieldTypes[fieldIndexes[x]]));
					}	
				}
			}
		}
		else
		{
			setSuccess(true);
			tuOut = new Tuple();
			for (int x=0; x< (fieldIndexes.length ) ; x++)
			{
				tuOut.add(transformObject(val[x],fieldTypes[fieldIndexes[x]]));
			}	
		}
		return tuOut;
	}
}
