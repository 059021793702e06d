/*
 * Holds the shared state and helpers for one step in a chain of row transformations run inside a
 * Cascading operation: a parameter, a label, input and output index arrays, output type codes, and
 * links to the previous and next step. Chaining is done with setNextTransform, which sets the back
 * link and copies the owning operation forward, so the operation must be set on the head before
 * links are added. The base transform call passes its arguments unchanged down the chain; the last
 * step returns a one-element tuple of the info value. Type-code helpers convert, default and parse
 * values, and the error builders describe the step's position in the chain and count each error on
 * the flow process, so flowProcess and the operation must be set before an error is reported.
 */
package cascading.solusi247.transform;

import cascading.solusi247.utility.Constanta;

import java.util.ArrayList;

/**
 * Serializable so an instance can travel with the operation that owns it; its non-transient
 * fields, including the chain links and the next-step list, are written with it.
 */
public class BaseTransform implements java.io.Serializable {
	/**
	 * Tuple entry read by getObjectAt; it stays null until setArguments or the three-argument
	 * constructor supplies it.
	 */
	private cascading.tuple.TupleEntry arguments;
	/**
	 * Type codes read by getObjectAt at the same position as the argument being read, so the array
	 * must be at least as long as any index used.
	 */
	private byte[] outputFieldsType;
	private String errMessage;
	/**
	 * Starts true and changes only through setSuccess.
	 */
	private boolean success = true;
	public cascading.flow.FlowProcess flowProcess;
	/**
	 * Empty by default; getInputFields and getOutputFields treat the empty string as "no
	 * parameter" and call equals on it, so it must not be set to null.
	 */
	public String parameter = "";
	/**
	 * Positions into the tuple's field names that getInputFields(TupleEntry) picks out.
	 */
	private int[] inputIndexes;
	/**
	 * Positions into the operation's declared fields that getOutputFields picks out when this is
	 * the last step.
	 */
	private int[] outputIndexes;
	private String label;
	private String refFile = "";

	public String getRefFile() 
	{
		return refFile;
	}

	public void setRefFile(String refFile) 
	{
		this.refFile = refFile;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int[] getInputIndexes() {
		return inputIndexes;
	}

	public void setInputIndexes(int[] inputIndexes) {
		this.inputIndexes = inputIndexes;
	}

	public int[] getOutputIndexes() {
		return outputIndexes;
	}

	public void setOutputIndexes(int[] outputIndexes) {
		this.outputIndexes = outputIndexes;
	}
	
	/**
	 * Sets the operation on this step only; a step linked later with setNextTransform copies
	 * whatever is set here at that moment.
	 */
	public void setBaseOperation(cascading.operation.BaseOperation baseOperation) {
		this.baseOperation = baseOperation;
	}
	
	public cascading.operation.BaseOperation getBaseOperation() {
		return this.baseOperation;
	}
	
	public BaseTransform getNextTransformation() {
		return nextTransform;
	}
	
	public ArrayList getListNextTransform() {
		return listNextTransform;
	}
	
	public void setListNextTransform(ArrayList listNextTransform) {
		this.listNextTransform = listNextTransform;
	}
	
	public BaseTransform getPrevTransformation() {
		return this.prevTransform;
	}
	
	
	/**
	 * Replaces the single forward link, points the new step back at this one and hands it this
	 * step's operation. A null argument throws NullPointerException, and listNextTransform is left
	 * unchanged.
	 */
	public void setNextTransform(BaseTransform nextTransform) {
		this.nextTransform = nextTransform;
		this.nextTransform.prevTransform = this;
		this.nextTransform.setBaseOperation(this.getBaseOperation());
	}
	
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
	public String getParameter() {
		return this.parameter;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public BaseTransform() {
		this.arguments = null;
		this.outputFieldsType = null;
	}

	public BaseTransform(HGridLabel label) 
	{
		this.arguments = null;
		this.outputFieldsType = null;	
		
		this.label = label.getLabel();

	}

	public BaseTransform(HGridLabel label,String refFile) 
	{
		this.arguments = null;
		this.outputFieldsType = null;	
		
		this.label = label.getLabel();
		this.refFile = refFile;

	}
	
	
	public BaseTransform(String parameter) {
		this.arguments = null;
		this.outputFieldsType = null;
		this.parameter = parameter;
	}

	/**
	 * Only the arguments and output types are stored; the input type array is not kept.
	 */
	public BaseTransform(cascading.tuple.TupleEntry arguments, byte[] inputFieldsType,
			byte[] outputFieldsType) {
		this.arguments = arguments;
		this.outputFieldsType = outputFieldsType;
	}

	public BaseTransform(byte[] inputFieldsType, byte[] outputFieldsType) {
		this.outputFieldsType = outputFieldsType;
	}

	public void setArguments(cascading.tuple.TupleEntry arguments) {
		this.arguments = arguments;
	}

	/**
	 * Has no body, so input types reach a step only as arguments to transform and prepare.
	 */
	public void setInputFieldsType(byte[] inputFieldsType) {
	}

	public void setOutputFieldsType(byte[] outputFieldsType) {
		this.outputFieldsType = outputFieldsType;
	}

	public byte[] getOutputFieldsType() {
		return this.outputFieldsType;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public String getErrMessage() {
		return this.errMessage;
	}
	
	public void setFlowProcess(cascading.flow.FlowProcess flowProcess) {
		this.flowProcess = flowProcess;
	}
	
	/**
	 * Casts the operation to BaseOperation247, so a step attached to any other operation type
	 * throws ClassCastException here; rejectStreamExists returns the same value.
	 */
	public boolean isErrorStreamExist() {
		return ((cascading.solusi247.operation.BaseOperation247) this.baseOperation).isSplitted();
	}
	
	public boolean rejectStreamExists() {
		return ((cascading.solusi247.operation.BaseOperation247) this.baseOperation).isSplitted();
	}

	/**
	 * Reads the argument at index and boxes it according to outputFieldsType[index]: DATE and
	 * TIMESTAMP are read as long, and unknown codes fall back to getObject. Both arguments and
	 * outputFieldsType must be set before this is called.
	 */
	public Object getObjectAt(int index) {
		Object obj;
		byte outType = this.outputFieldsType[index];
		switch (outType) {
		default:
			obj = this.arguments.getObject(index);
			break;
		case Constanta.BYTE:
			// The cast keeps only the low eight bits, so a stored 300 comes back as 44 and 200 as
			// -56.
			byte byteValue = (byte) this.arguments.getInteger(index);
			obj = new Byte(byteValue);
			break;
		case Constanta.SHORT:
			short shortValue = this.arguments.getShort(index);
			obj = new Short(shortValue);
			break;
		case Constanta.INT:
			int intValue = this.arguments.getInteger(index);
			obj = new Integer(intValue);
			break;
		case Constanta.LONG:
			long longValue = this.arguments.getLong(index);
			obj = new Long(longValue);
			break;
		case Constanta.FLOAT:
			float floatValue = this.arguments.getFloat(index);
			obj = new Float(floatValue);
			break;
		case Constanta.DOUBLE:
			double doubleValue = this.arguments.getDouble(index);
			obj = new Double(doubleValue);
			break;
		case Constanta.DATE: //date
			longValue = this.arguments.getLong(index);
			obj = new Long(longValue);
			break;
		case Constanta.TIMESTAMP: //timestamp
			longValue = this.arguments.getLong(index);
			obj = new Long(longValue);
			break;
		case Constanta.STRING:
			obj = this.arguments.getString(index);
		}
		return obj;
	}
	
	/**
	 * Converts value to the Java type named by fieldsType[index] by parsing its string form, e.g.
	 * "42" with INT gives Integer 42. A null value returns null for every type, and text that does
	 * not parse throws NumberFormatException to the caller.
	 */
	public Object transformObject(Object value,int index, byte[] fieldsType)
	{
		byte inType = fieldsType[index];
		// This early return comes before the switch, so a null value with STRING yields null here
		// rather than "".
		if (value == null) return null;
		Object retVal;
		switch(inType)
		{
			
			default:
			   retVal = value;
			   break;
			   
			case Constanta.STRING:
				if(value != null)
					retVal = value.toString();
				else 
					retVal = "";
				break;
			case Constanta.BYTE://this is for byte
				// The value is parsed as an int and then narrowed, so "300" becomes byte 44, and
				// "70000" as SHORT below becomes 4464.
				byte byteVal = (byte)Integer.parseInt(value.toString());
				retVal = new Byte(byteVal);
				break;

			case Constanta.SHORT://this is for short
				short shortVal = (short)Integer.parseInt(value.toString());
				retVal = new Short(shortVal);
				break;
		
			case Constanta.INT:
				int intVal = Integer.parseInt(value.toString());
				retVal = new Integer(intVal);
				break;
		
			case Constanta.LONG:
				long longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
		
			case Constanta.FLOAT:
				float floatVal = Float.parseFloat(value.toString());
				retVal = new Float(floatVal);
				break;
			
			case Constanta.DOUBLE:
				double doubleVal = Double.parseDouble(value.toString());
				retVal = new Double(doubleVal);
				break;
			case Constanta.DATE: // date
				longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
			case Constanta.TIMESTAMP: // timestamp
				longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
		
			
		}
		
		return retVal;
	}
	
	/**
	 * Same conversion with the type code passed directly; index is not used. There is no leading
	 * null check, so null becomes "" for STRING, passes through for unknown codes, and throws
	 * NullPointerException from toString for the numeric, DATE and TIMESTAMP types.
	 */
	public Object transformObject(Object value,int index, byte inType)
	{
		Object retVal;
		switch(inType)
		{
			
			default:
			   retVal = value;
			   break;
			case Constanta.STRING:
				if(value!=null)
					retVal = value.toString();
				else
					retVal = "";
				break;
			case Constanta.BYTE://this is for byte
				byte byteVal = (byte)Integer.parseInt(value.toString());
				retVal = new Byte(byteVal);
				break;

			case Constanta.SHORT://this is for short
				short shortVal = (short)Integer.parseInt(value.toString());
				retVal = new Short(shortVal);
				break;
		
			case Constanta.INT:
				int intVal = Integer.parseInt(value.toString());
				retVal = new Integer(intVal);
				break;
		
			case Constanta.LONG:
				long longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
		
			case Constanta.FLOAT:
				float floatVal = Float.parseFloat(value.toString());
				retVal = new Float(floatVal);
				break;
			
			case Constanta.DOUBLE:
				double doubleVal = Double.parseDouble(value.toString());
				retVal = new Double(doubleVal);
				break;
			case Constanta.DATE: // date
				longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
			case Constanta.TIMESTAMP: // timestamp
				longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				break;
		}
		
		return retVal;
	}
	
	/**
	 * Null-aware variant: null becomes "" for STRING, is returned as is for unknown codes, and
	 * raises a RuntimeException naming the target type for the numeric, DATE and TIMESTAMP types.
	 */
	public Object transformObject(Object value, byte inType)
	{
		Object retVal;
		switch(inType)
		{
			
			default:
			   retVal = value;
			   break;
			   
			case Constanta.STRING:
				if(value!=null)
					retVal = value.toString();
				else
					retVal = "";
				break;
			case Constanta.BYTE://this is for byte
				if(value!=null)
				{
					byte byteVal = (byte)Integer.parseInt(value.toString());
					retVal = new Byte(byteVal);
				} else
					throw new RuntimeException("null object can not be converted to byte");
				break;

			case Constanta.SHORT://this is for short
				if(value!=null)
				{
					short shortVal = (short)Integer.parseInt(value.toString());
					retVal = new Short(shortVal);
				}
				else
					throw new RuntimeException("null object can not be converted to short integer");
				break;
		
			case Constanta.INT:
				if(value!=null)
				{
					int intVal = Integer.parseInt(value.toString());
					retVal = new Integer(intVal);
				}
				else
					throw new RuntimeException("null object can not be converted to integer");
				break;
		
			case Constanta.LONG:
				if(value!=null)
				{
					long longVal = Long.parseLong(value.toString());
					retVal = new Long(longVal);
				}
				else
					throw new RuntimeException("null object can not be converted to long");
				break;
		
			case Constanta.FLOAT:
				if(value!=null)
				{
					float floatVal = Float.parseFloat(value.toString());
					retVal = new Float(floatVal);
				}
				else
					throw new RuntimeException("null object can not be converted to float");
					
				break;
			
			case Constanta.DOUBLE:
				if(value!=null)
				{
				double doubleVal = Double.parseDouble(value.toString());
				retVal = new Double(doubleVal);
				}
				else
					throw new RuntimeException("null object can not be converted to double");
				break;
			case Constanta.DATE: //date 
				if(value!=null)
				{
				long longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				}
				else
					throw new RuntimeException("null object can not be converted to date");
				break;
			case Constanta.TIMESTAMP: //timestamp
				if(value!=null)
				{
				long longVal = Long.parseLong(value.toString());
				retVal = new Long(longVal);
				}
				else
					throw new RuntimeException("null object can not be converted to timestamp");
				break;
		
		}
		
		return retVal;
	}

	/**
	 * Gives the empty value for the type at fieldsType[index]: "" for STRING, a boxed zero for the
	 * numeric types, Long 0 for DATE and TIMESTAMP, and null for an unknown code.
	 */
	public Object nullObject(int index, byte[] fieldsType)
	{
		byte inType = fieldsType[index];
		Object retVal = null;
		switch(inType)
		{
			case Constanta.STRING:
			   retVal = "";
			   break;
			case Constanta.BYTE://this is for byte
				retVal = new Byte((byte)0);
				break;
			case Constanta.SHORT://this is for short
				retVal = new Short((short)0);
				break;
		
			case Constanta.INT:
				retVal = new Integer(0);
				break;
		
			case Constanta.LONG:
				retVal = new Long(0);
				break;
		
			case Constanta.FLOAT:
				retVal = new Float(0);
				break;
			
			case Constanta.DOUBLE:
				retVal = new Double(0);
				break;
			case Constanta.DATE: // date 
				retVal = new Long(0);
				break;
			case Constanta.TIMESTAMP: // timestamp
				retVal = new Long(0);
				break;
		}
		return retVal;
	}

	/**
	 * Same defaults with the type code passed directly; index is not used.
	 */
	public Object nullObject(int index, byte inType)
	{
		Object retVal = null;
		switch(inType)
		{
			case Constanta.STRING:
			   retVal = "";
			   break;
			case Constanta.BYTE://this is for byte
				retVal = new Byte((byte)0);
				break;
			case Constanta.SHORT://this is for short
				retVal = new Short((short)0);
				break;
		
			case Constanta.INT:
				retVal = new Integer(0);
				break;
		
			case Constanta.LONG:
				retVal = new Long(0);
				break;
		
			case Constanta.FLOAT:
				retVal = new Float(0);
				break;
			
			case Constanta.DOUBLE:
				retVal = new Double(0);
				break;
			case Constanta.DATE: //date
				retVal = new Long(0);
				break;
			case Constanta.TIMESTAMP: //timestamp
				retVal = new Long(0);
				break;
		}
		return retVal;
	}
	
	/**
	 * Returns obj unless it is null or exactly empty, so NVL("", "x") gives "x" while NVL(" ",
	 * "x") keeps the single space.
	 */
	public String NVL(String obj,String defValue)
	{
		String retVal;
		
		retVal = defValue;
		if (obj != null)
		{
			if (!obj.equals("")) {
				retVal = obj;
			}	
		}
		return retVal;
	}
	
	/**
	 * Clips the end to the string's length and returns "" when pos1 is not less than pos2, e.g.
	 * ("abcdef", 2, 10) gives "cdef". A start past the clipped end, such as ("abc", 5, 8), throws
	 * inside the try, prints a stack trace and yields "". A null obj throws from the length check
	 * before the try.
	 */
	public String substring(String obj,int pos1,int pos2)
	{
		
		String retVal;
		if (pos1<pos2)
		{
			int pos = pos2;
			if (obj.length() < pos2) pos = obj.length();
			 
			try
			{
				retVal = obj.substring(pos1,pos);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				retVal = "";
			}
		}
		else
		retVal = "";
		
		
		return retVal;
		
	}
	
	/**
	 * Returns defValue when obj is null or not a plain decimal integer. Integer.parseInt does not
	 * trim, so getIntValue(" 12", -1) gives -1.
	 */
	public int getIntValue(String obj,int defValue)
	{
		int retVal = defValue;
		try
		{
			retVal = Integer.parseInt(obj);
		}
		catch (Exception e)
		{
			
		}
		
		return retVal;
	}

	/**
	 * Same fallback rule for long; values beyond the long range also yield defValue.
	 */
	public long getLongValue(String obj,long defValue)
	{
		long retVal = defValue;
		try
		{
			retVal = Long.parseLong(obj);
		}
		catch (Exception e)
		{
			
		}
		
		return retVal;
	}

	
	/**
	 * Float.parseFloat trims surrounding whitespace, so " 1.5 " parses to 1.5; null and malformed
	 * text both yield defValue.
	 */
	public float getFloatValue(String obj,float defValue)
	{
		float retVal = defValue;
		try
		{
			retVal = Float.parseFloat(obj);
		}
		catch (Exception e)
		{
			
		}
		
		return retVal;
	}

	
	/**
	 * Same as getFloatValue for double: whitespace is trimmed, and null or bad text gives
	 * defValue.
	 */
	public double getDoubleValue(String obj,double defValue)
	{
		double retVal = defValue;
		try
		{
			retVal = Double.parseDouble(obj);
		}
		catch (Exception e)
		{
			
		}
		
		return retVal;
	}

	/**
	 * Null counts as length 0.
	 */
	public int getLength(String obj)
	{
		int retVal;
		
		retVal = 0;
		
		if(obj!=null)
			retVal = obj.length();
		
		return retVal;
		
	}
	
	/**
	 * A new formatter is built on each call, outside the try, so a bad or null mask throws instead
	 * of returning null. The formatter is lenient by default, so a day of 32 rolls into the next
	 * month, while text the mask cannot match returns null.
	 */
	public java.util.Date str2UtilDate(String text, String mask)
	{
		java.util.Date date;
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(mask);

		try
		{
			date = sdf.parse(text);
		}
		catch(Exception e)
		{
			date = null;
		}
		
		return date;
	}
	
	/**
	 * Reads fixed character positions chosen by the mask, compared without regard to case, and
	 * sends any unknown mask to the day/month/year-with-separators layout. For "YYYYMMDD HH:MI:SS"
	 * the year is characters 0 to 3, month 4 to 5, day 6 to 7, hour 9 to 10, minutes 12 to 13 and
	 * seconds 15 to 16. Text too short for its layout throws inside the try and yields null.
	 */
	public java.sql.Timestamp str2Timestamp(String text, String mask)
	{
		java.sql.Timestamp ts;
		int d;
		int m1;
		int y;
		int hh;
		int mi;
		int ss;
		
		try
		{
		if (mask.toUpperCase().equals("DD/MM/YYYY HH:MI:SS") || mask.toUpperCase().equals("DD-MM-YYYY HH:MI:SS"))
		{
			// Each piece goes through str2Int, so a non-numeric piece becomes 0 instead of failing
			// the whole parse.
			d = str2Int(text.substring(0,2));
			m1 = str2Int(text.substring(3,5));
			y = str2Int(text.substring(6,10));
			hh = str2Int(text.substring(11,13));
			mi = str2Int(text.substring(14, 16));
			ss = str2Int(text.substring(17, 19));
		}
		else if (mask.toUpperCase().equals("YYYY/MM/DD HH:MI:SS") || mask.toUpperCase().equals("YYYY-MM-DD HH:MI:SS"))
		{
			d = str2Int(text.substring(8,10));
			m1 = str2Int(text.substring(5,7));
			y = str2Int(text.substring(0,4));
			hh = str2Int(text.substring(11,13));
			mi = str2Int(text.substring(14, 16));
			ss = str2Int(text.substring(17, 19));
		}
		else if (mask.toUpperCase().equals("YYYYMMDD HH:MI:SS"))
		{
			d = str2Int(text.substring(6,8));
			m1 = str2Int(text.substring(4,6));
			y = str2Int(text.substring(0,4));
			hh = str2Int(text.substring(9, 11));
			mi = str2Int(text.substring(12, 14));
			ss = str2Int(text.substring(15, 17));
		}
		else if (mask.toUpperCase().equals("DDMMYYYY HH:MI:SS"))
		{
			d = str2Int(text.substring(0,2));
			m1 = str2Int(text.substring(2,4));
			y = str2Int(text.substring(4,8));
			hh = str2Int(text.substring(9, 11));
			mi = str2Int(text.substring(12, 14));
			ss = str2Int(text.substring(15, 17));
		}
		else //default  "DD/MM/YYYY HH:MI:SS"
		{
			d = str2Int(text.substring(0,2));
			m1 = str2Int(text.substring(3,5));
			y = str2Int(text.substring(6,10));
			hh = str2Int(text.substring(11,13));
			mi = str2Int(text.substring(14, 16));
			ss = str2Int(text.substring(17, 19));
		}
		
		// This constructor takes the year minus 1900 and a zero-based month, and it normalises
		// out-of-range parts, so month 13 rolls into January of the next year instead of failing.
		ts = new java.sql.Timestamp(y - 1900, m1 - 1, d, hh, mi, ss, 0);
		}
		catch(Exception e)
		{
			ts = null;
		}
		
		return ts;
	}
	
	/**
	 * Any parse failure, including null, gives 0; "08" parses in decimal to 8.
	 */
	public static int str2Int(String v)
	{
		int i;
		try
		{
			i = Integer.parseInt(v);
		}
		catch(Exception e)
		{
			i=0;
		}
		 
		return i;
	}

	
	/**
	 * Recurses down nextTransform and passes every argument through unchanged, so the result
	 * always comes from the last step in the chain, which wraps info in a new one-element tuple.
	 * Recursion depth equals the number of steps after this one.
	 */
	public cascading.tuple.Tuple transform(Comparable info,cascading.tuple.TupleEntry tupleEntry, int[] inputIndexes,byte[] inputFieldsType,
									int[] outputIndexes, byte[] outputFieldsType)
  {
		  cascading.tuple.Tuple outTuple;
		  
		  if (nextTransform == null)
		  {
			  outTuple = new cascading.tuple.Tuple();
			  outTuple.add(info);

		  }
		  else
		  {
				outTuple = nextTransform.transform(info,tupleEntry,inputIndexes, inputFieldsType, outputIndexes, outputFieldsType);
		  }

		  return outTuple;
  }
	
	
	

	/**
	 * Null becomes "", and then the three placeholder words are replaced with '#', ',' and a space
	 * in that order, e.g. "acom_signb" becomes "a,b".
	 */
	public String decodeSparatorChar(String s)
	  {
		String par1;
		if(s == null)
			par1 = "";
		else
			par1 = s;
		return par1.replace("hek_sign", "#").replace("com_sign", ",").replace("sps_sign", " ");
	  }
	
	/**
	 * Turns the tuple's Fields into text, strips both quote kinds and splits on commas, so the
	 * n-th piece is taken as the n-th field name. It then joins the pieces at inputIndexes, e.g.
	 * indexes {2, 0} over names a, b, c give "[c,a]". inputIndexes must be set, and an index
	 * beyond the pieces throws.
	 */
	public String getInputFields(cascading.tuple.TupleEntry tupleEntry) 
	{
		String res = "";
		String s = tupleEntry.getFields().toString();
		s = s.replace("\"", "");
		s = s.replace("'", "");
		String[] splt = s.split(",");

		for (int i=0;i< inputIndexes.length;i++)
		{
			if (res.equals(""))
				res = splt[inputIndexes[i]].trim();
			else
				res = res + "," + splt[inputIndexes[i]].trim();
		}

		res = "["+res+"]";
		return res;
	}
	
	/**
	 * Describes the previous step by its simple class name plus "(parameter)" when the parameter
	 * is non-empty, e.g. "[Upper(3)]". prevTransform must not be null, which is why the error
	 * builders check it first.
	 */
	public String getInputFields() 
	{
		String res = "";
		
		// simple class name of the previous transformation, with its parameter if any
		String[] c = prevTransform.getClass().getName().split("\\.");
		String cName = c[c.length - 1];
		
		String param = prevTransform.getParameter();
		if (!param.equals(""))
			cName = cName + "("+param+")";

		res = cName;
		res = "[" + res + "]";
		
		return res;
	}
	
	/**
	 * On the last step, names the operation's declared fields at outputIndexes the same way as
	 * getInputFields; otherwise it describes the next step by class name and parameter. Any
	 * exception leaves res as "", and then the brackets are not added.
	 */
	public String getOutputFields() 
	{
		String res = "";
		try
		{

			if (nextTransform == null)
			{
				String s = baseOperation.getFieldDeclaration().toString();
				s = s.replace("\"", "");
				s = s.replace("'", "");
				String[] splt = s.split(",");
				for (int i=0;i< outputIndexes.length;i++)
				{
					if (res.equals(""))
						res = splt[outputIndexes[i]].trim();
					else
						res = res + "," + splt[outputIndexes[i]].trim();
  				}
			} 
			else
			{
				String[] c = nextTransform.getClass().getName().split("\\.");
				String cName = c[c.length - 1];
				String param = nextTransform.getParameter();
				if (!param.equals(""))
					cName = cName + "("+param+")";
				
				res = cName;
			}
			

			res = "["+res+"]";
			
		}
		catch (Exception e) {}
		return res;
	}
	
	
	/**
	 * Builds "message of transformation [prev]->label->[next] at assembly 'name'", turns double
	 * quotes into single quotes and passes the text through Constanta.decodeSymbool. Each call
	 * then adds 1 to a counter whose group is "Error." plus the assembly name and whose name is
	 * the full message, so identical messages add to one counter.
	 */
	public String getErrorMessage(Exception ex) 
	{
		String s = ex.getMessage() + " ";
		
		String sTrans = getLabel();
		s += "of transformation ";
		 
		if (prevTransform != null)
			s += getInputFields()+"->";

		s = s+sTrans+"->"+getOutputFields();
		
		// strip the "TRA_" prefix and "_Reject" suffix from the assembly label
		String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
		// substring(0,4) needs an assembly label of at least four characters or it throws.
		// "TRA_Load_Reject" and "TRA_Load" both become "Load", while "Load_Reject" stays as is
		// because the prefix is missing.
		if (assemblyLabel.substring(0,4).equals("TRA_"))
		{
			assemblyLabel = assemblyLabel.substring(4);
			if (assemblyLabel.endsWith("_Reject"))
				assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
			
		}
			
		s = s + " at assembly '"+assemblyLabel+"'";
		String s1 = s.replace("\"", "'");
		s1 = Constanta.decodeSymbool(s1);
		flowProcess.increment("Error."+assemblyLabel, s1, 1);
		
		return s1;
	}
	
	/**
	 * Same as the Exception form, but the message is joined without a space, so the caller
	 * supplies any separator. Every step is inside the try, so any failure returns "" and may skip
	 * the counter.
	 */
	public String getErrorMessage(String message) 
	{
		
		String res = "";
		try 
		{
			String sTrans = getLabel();
			String s = message + "of transformation ";
			  
			if (prevTransform != null)
				s += getInputFields()+"->";
	
			s = s+sTrans+"->"+getOutputFields();
			
			String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
			if (assemblyLabel.substring(0,4).equals("TRA_"))
			{
				assemblyLabel = assemblyLabel.substring(4);
				if (assemblyLabel.endsWith("_Reject"))
					assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
				
			}
				
			s = s + " at assembly '"+assemblyLabel+"'";
			res = s.replace("\"", "'");
			res = Constanta.decodeSymbool(res);
			flowProcess.increment("Error."+assemblyLabel, res, 1);
		}
		catch (Exception e) {}
		return res;
	}
	
	/**
	 * With no previous step, the input part names the fields of tupleEntry picked by inputIndexes
	 * instead of a class name. Unlike the String-only form, failures propagate.
	 */
	public String getErrorMessage(Exception ex, cascading.tuple.TupleEntry tupleEntry) 
	{
		String s = ex.getMessage() + " ";
		
		String sTrans = getLabel();
		s += " of transformation ";
		 
		// without a previous transformation the input fields come from the tuple entry
		if (prevTransform!=null)
			s += getInputFields()+"->";
		else
			s += getInputFields(tupleEntry)+"->";

		s = s+sTrans+"->"+getOutputFields();
		
		String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
		if (assemblyLabel.substring(0,4).equals("TRA_"))
		{
			assemblyLabel = assemblyLabel.substring(4);
			if (assemblyLabel.endsWith("_Reject"))
				assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
			
		}
			
		s = s + " at assembly '"+assemblyLabel+"'";
		String s1 = s.replace("\"", "'");
		s1 = Constanta.decodeSymbool(s1);
		flowProcess.increment("Error."+assemblyLabel, s1, 1);
		
		return s1;
	}
	
	
	/**
	 * String form of the tuple-aware builder; the same counter is incremented once per call.
	 */
	public String getErrorMessage(String message, cascading.tuple.TupleEntry tupleEntry) 
	{
		
		String s = message;
		
		String sTrans = getLabel();
		s += " of transformation ";
		 
		if (prevTransform!=null)
			s += getInputFields()+"->";
		else
			s += getInputFields(tupleEntry)+"->";

		s = s+sTrans+"->"+getOutputFields();
		
		String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
		if (assemblyLabel.substring(0,4).equals("TRA_"))
		{
			assemblyLabel = assemblyLabel.substring(4);
			if (assemblyLabel.endsWith("_Reject"))
				assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
			
		}
			
		s = s + " at assembly '"+assemblyLabel+"'";
		String s1 = s.replace("\"", "'");
		s1 = Constanta.decodeSymbool(s1);
		flowProcess.increment("Error."+assemblyLabel, s1, 1);
		
		return s1;
	}
	
	
	/**
	 * Shorter text that names only this step's label and the assembly, without neighbouring steps;
	 * tupleEntry is not read. It still counts the error on flowProcess.
	 */
	public String getErrorText(String message, cascading.tuple.TupleEntry tupleEntry) 
	{
		
		String s = message;
		
		String sTrans = getLabel();
		s += " of transformation ";
		 
		s += sTrans;
		
		String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
		if (assemblyLabel.substring(0,4).equals("TRA_"))
		{
			assemblyLabel = assemblyLabel.substring(4);
			if (assemblyLabel.endsWith("_Reject"))
				assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
			
		}
			
		s = s + " at assembly '"+assemblyLabel+"'";
		String s1 = s.replace("\"", "'");
		s1 = Constanta.decodeSymbool(s1);
		flowProcess.increment("Error."+assemblyLabel, s1, 1);
		
		return s1;
	}
	
	
	/**
	 * As above, but the message is joined to "of transformation" without a space.
	 */
	public String getErrorText(String message) 
	{
		
		String s = message;
		
		String sTrans = getLabel();
		s += "of transformation ";
		 
		s += sTrans;
		
		String assemblyLabel = ((cascading.solusi247.operation.BaseOperation247) getBaseOperation()).getLabel();
		if (assemblyLabel.substring(0,4).equals("TRA_"))
		{
			assemblyLabel = assemblyLabel.substring(4);
			if (assemblyLabel.endsWith("_Reject"))
				assemblyLabel = assemblyLabel.substring(0,assemblyLabel.length() - 7);
			
		}
			
		s = s + " at assembly '"+assemblyLabel+"'";
		String s1 = s.replace("\"", "'");
		s1 = Constanta.decodeSymbool(s1);
		flowProcess.increment("Error."+assemblyLabel, s1, 1);
		
		return s1;
	}
	
	/**
	 * True only while a forward link is set; listNextTransform is not consulted.
	 */
	public boolean hasNextTransformation()
	{
		boolean res = false;
		if (this.nextTransform!=null) res = true;
		return res;
	}
	
	public boolean hasPrevTransformation()
	{
		boolean res = false;
		if (this.prevTransform!=null) res = true;
		return res;
	}
	
	/**
	 * Has no body here, so calling it on a base instance does nothing.
	 */
	public void cleanup()
	{
		
	}
	
	public static final String version = "2.3.5 (last modified : 2017-01-13)";
	
	/* decodes encoded symbols in the parameter before use */
	public void prepare(cascading.flow.FlowProcess flowProcess, cascading.operation.OperationCall operationCall, int[] inputIndexes,byte[] inputFieldsType,
								int[] outputIndexes, byte[] outputFieldsType)
    {
		// Rewrites parameter in place, so calling prepare a second time applies decodeSymbool to
		// text that has already been decoded.
		parameter = Constanta.decodeSymbool(parameter);
    }
	
	/**
	 * Kept apart from nextTransform; setNextTransform does not add to it, and in this class it is
	 * only read and replaced through its getter and setter.
	 */
	public java.util.ArrayList listNextTransform = new java.util.ArrayList();
	/**
	 * Null marks the last step, which is where transform builds the output tuple and
	 * getOutputFields reads the declared fields.
	 */
	public BaseTransform nextTransform = null;
	/**
	 * Set only by the preceding step's setNextTransform; null on the head of a chain.
	 */
	public BaseTransform prevTransform = null;
	
	/**
	 * Package-private and shared along a chain by setNextTransform; the error builders cast it to
	 * BaseOperation247 to read its label.
	 */
	cascading.operation.BaseOperation baseOperation;

}
