/*
 * Parses a JSON object from one string value and emits the values of the configured top-level
 * fields as tuple elements, in the configured order. prepare must run first to set the field names
 * and the separator used to join array items. Both transform overloads then call extractFields on
 * their input and may pass the resulting tuple's text to a chained transform.
 */
package cascading.solusi247.transform.xml;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ParseJSON extends BaseTransform implements Transformation 
{
	/**
	 * Top-level keys to read, in output order; prepare sets them.
	 */
	private String[] fieldNames;
	private String itemSeparator;
	
	
	public ParseJSON(HGridLabel hgridLabel) {
		super(hgridLabel);
	}


	@Override
	public Tuple transform(TupleEntry entry, int[] argId, byte[] argType, int[] transId, byte[] transType,String fullName) 
	{
		// Only the first argument position is read.
		String json = entry.getString(argId[0]);
		Tuple tup;
		try
		{
			tup = extractFields(json);
			if(this.nextTransform!=null)
			{
				tup = nextTransform.transform(tup.toString(),entry , argId , argType , transId , transType);
				// A null from the chained transform is recorded as a failure with that transform's
				// message, but null is still returned.
				if(tup==null)
				{
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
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
        		e.printStackTrace();
        		throw new RuntimeException(getErrorMessage(e,entry));
        	}
		}
	}

	@Override
	public Tuple transform(Comparable key, TupleEntry entry, int[] argId, byte[] argType, int[] transId, byte[] transType) 
	{
		// Uses the key's text instead of an argument field.
		String json = key.toString();
		Tuple tup;
		try
		{
			tup = extractFields(json);
			if(this.nextTransform!=null)
			{
				tup = nextTransform.transform(tup.toString(),entry , argId , argType , transId , transType);
				if(tup==null)
				{
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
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
		// The parameter is split on the same character as Constanta.OPR_ISNUMBER. Before it come
		// comma-separated field names, and after it an optional item separator, which defaults to
		// ";".
		String[] param = parameter.split("\u00d2");
		this.fieldNames = param[0].split(",");
		if(param.length>1)
			itemSeparator = param[1];
		else
			itemSeparator = ";";
	}
	
	
	@Override
	public void cleanup() {}
	
     private Tuple extractFields(String json) 
     {
		Tuple out = new Tuple();
		JSONParser parser = new JSONParser();
		try
		{
			// The root must be a JSON object; otherwise the cast fails, and the error is wrapped
			// and reaches the callers' catch.
			Object obj = parser.parse(json);
			JSONObject jsonObject = (JSONObject)obj;
			for(int i = 0; i<this.fieldNames.length; i++)
			{
				String fieldName = this.fieldNames[i];
				
				Object value = jsonObject.get(fieldName);
				if(value!=null)
				{
					// For example, with fields a,b and {"a":[{"x":1},{"y":2}]}, a gives
					// {"x":1};{"y":2} and the missing b gives an empty string. Every array item
					// must be a JSON object, or the cast throws.
					if(value instanceof JSONArray)
					{
						JSONArray jsonArray = (JSONArray)jsonObject.get(fieldName);
						Iterator k = jsonArray.iterator();
						StringBuilder b = new StringBuilder();
						int n = 0;
						while(k.hasNext())
						{
							JSONObject o = (JSONObject)k.next();
							if(n > 0)
								b.append(itemSeparator);
							String s = o.toJSONString();	
							b.append(s);
							n++;
						}
						out.add(b.toString());
					}
					else
						out.add(value.toString());
				}
				else
					out.add("");
				
			}
			return out;
		}
		catch (Exception e) {
			// Only the message of the original exception is kept.
			throw new RuntimeException(e.getMessage());
		}
		

     }
}
