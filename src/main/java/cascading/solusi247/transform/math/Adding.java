/*
 * Adds the values of a row's input columns and returns the sum in a tuple, or hands it to the next
 * transform in the chain. transform reads every input column, converts each through
 * transformObject with its input datatype, and lets addObjects combine them by the datatype code
 * of the output column. With several output columns the whole read-and-add pass runs once per
 * output column, and each result is appended in order. With one output column the result goes to
 * nextTransform when one is set. Failures become an error-stream message with a null return when
 * an error stream exists, and are rethrown as a RuntimeException otherwise.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Adding extends BaseTransform implements Transformation {

    public Adding(HGridLabel hGrid) {
        super(hGrid);
    }

    @Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[]outDatatypes, String params) {
        try{
            setSuccess(true);
            
            Tuple resultTuple=new Tuple();
            Object[] colValues = new Object[inColSeqs.length];
	    
	    Object result = null;
           
	    // Each output column repeats the full read of all input columns, so the same inputs can be
	    // summed differently, for example as a Double and as a Long, when the output datatypes
	    // differ.
	    if (outColSeqs.length>1){
		for (int j=0;j<outColSeqs.length;j++) {
		    
		    for (int i=0;i<inColSeqs.length;i++) {
			colValues[i] = rowTuple.getObject(inColSeqs[i]);
			colValues[i] = transformObject(colValues[i], i, inDatatypes);
		    }
		    
		    result = addObjects(colValues, outDatatypes[outColSeqs[j]]);
		    
		    // A null sum, which addObjects gives for an unrecognised datatype code, replaces the
		    // whole result tuple with null.
		    if(result != null){
			resultTuple.add(result);
		    }else{
			resultTuple =null;
		    }
		}
	    }else{
		
		for (int i=0;i<inColSeqs.length;i++) {
		    colValues[i] = rowTuple.getObject(inColSeqs[i]);
		    colValues[i] = transformObject(colValues[i], i, inDatatypes);
		}
		
		result = addObjects(colValues,outDatatypes[outColSeqs[0]]);
		
		if (nextTransform==null){
		    if (result != null){
			resultTuple=new Tuple();
			resultTuple.add(result);
		    }else{
			resultTuple = null;
		    }
		} else {
		    // The chained call receives the sum as text, or null when no sum was produced; a null
		    // tuple back from it marks this transform failed and copies the chained message.
		    if (result != null){
			resultTuple = nextTransform.transform(result.toString(), rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes);
		    }else{
			resultTuple = nextTransform.transform(null, rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes);
		    }
		    
		    if (resultTuple == null) {
			this.setSuccess(false);
			this.setErrMessage(nextTransform.getErrMessage());
		    }
		}
	    }
	    return resultTuple;
	} 
	catch(Exception e){
	    setSuccess(false);
	    // With an error stream the failure is recorded and the row yields null; otherwise the
	    // exception is wrapped, with the row, in the message of a RuntimeException.
	    if (isErrorStreamExist()) {
		setErrMessage(e.getMessage());
		return null;
	    } else {
		throw new RuntimeException(getErrorMessage(e,rowTuple));
	    }
	}
    }
    /**
     * Combines values left to right by an output datatype code; values[0] is always parsed or
     * read, so an empty array or a null first value throws. Codes 0 and 6 sum as double, 1 to 5 as
     * integer or float types, 7 and 8 join the text with single spaces, and any other code gives
     * null.
     */
    public Object addObjects(Object[] values,byte dataType){
	Object output = null;
	switch (dataType) {
	    
	    case 0:
		double sumValuedb = Double.parseDouble(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    sumValuedb+=Double.parseDouble(values[i].toString());
		}
		output = new Double(sumValuedb);
		break;
	    // Byte and short sums are taken in int and narrowed only at the end, so 100 + 100 = 200
	    // becomes the byte -56.
	    case 1:
		int sumValuebt = Integer.parseInt(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    sumValuebt+=Integer.parseInt(values[i].toString());
		}
		output = new Byte((byte)sumValuebt);
		break;
	    case 2:
		int sumValuesh = Integer.parseInt(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    sumValuesh+=Integer.parseInt(values[i].toString());
		}
		output = new Short((short)sumValuesh);
		break;
	    case 3:
		int sumValuein = Integer.parseInt(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    // For int, long and float, later values that are null or fail to parse are skipped
		    // without error, so 5, null, "x", 2 sums to 7; the first value gets no such leniency.
		    if (values[i] != null){
			try{
			sumValuein+=Integer.parseInt(values[i].toString());
			}catch(Exception e){
			}
		    }
		}
		output = new Integer(sumValuein);
		break;
	    case 4:
		long sumValueln = Long.parseLong(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    if (values[i] != null){
			try{
			sumValueln+=Long.parseLong(values[i].toString());
			}catch(Exception e){
			}
		    }
		}
		output = new Long(sumValueln);
		break;
	    case 5:
		float sumValuefl = Float.parseFloat(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    if (values[i] != null){
			try{
			sumValuefl+=Float.parseFloat(values[i].toString());
			}catch(Exception e){
			}
		    }
		}
		output = new Float(sumValuefl);
		break;
	    case 6:
		double sumValuenm = Double.parseDouble(values[0].toString());
		for (int i=1;i<values.length;i++) {
		    sumValuenm+=Double.parseDouble(values[i].toString());
		}
		output = new Double(sumValuenm);
		break;
	    // Text codes join with a space, so "a", "b", "c" gives "a b c".
	    case 7:
		String strout = values[0].toString();
		for (int i=1;i<values.length;i++) {
		    strout+=" "+values[i].toString();
		}
		output = strout;
		break;
	    case 8:
		String vcstrout = values[0].toString();
		for (int i=1;i<values.length;i++) {
		    vcstrout+=" "+values[i].toString();
		}
		output = vcstrout;
		break;
	}
	return output;
    }
    /**
     * Combines exactly two values by datatype code; unlike addObjects, code 0 joins both as text
     * with a space rather than adding them.
     */
    public Object addObject(Object value1, Object value2,byte dataType){
	Object output = null;
	switch (dataType) {
	    case 0:
		output = value1.toString()+" "+value2.toString();
		break;
	    case 1:
		byte btout = (byte)(Integer.parseInt(value1.toString())+Integer.parseInt(value2.toString()));
		output = new Byte(btout);
		break;
	    case 2:
		short shout = (short)(Integer.parseInt(value1.toString())+Integer.parseInt(value2.toString()));
		output = new Short(shout);
		break;
	    case 3:
		int inValue = Integer.parseInt(value1.toString())+Integer.parseInt(value2.toString());
		output = new Integer(inValue);
		break;
	    case 4:
		long lnValue = Long.parseLong(value1.toString())+Long.parseLong(value2.toString());
		output = new Long(lnValue);
		break;
	    case 5:
		float flout = Float.parseFloat(value1.toString())+Float.parseFloat(value2.toString());
		output = new Float(flout);
		break;
	    case 6:
		double dbout = Double.parseDouble(value1.toString())+Double.parseDouble(value2.toString());
		output = new Double(dbout);
		break;
	    case 7:
		// Both values are read with the dd/MM/yyyy pattern through str2UtilDate, and the string
		// forms of the two Dates are joined with a space.
		String str = value1.toString();
		java.util.Date utilDate = str2UtilDate(str,"dd/MM/yyyy");
		output = utilDate.toString()+" "+str2UtilDate(value2.toString(),"dd/MM/yyyy").toString();
		break;
	    case 8:
		// Both values go through str2Timestamp with the same pattern, and their string forms are
		// joined with a space.
		String timestamp = value1.toString();
		if ((output = str2Timestamp(timestamp,"DD/MM/YYYY HH:MI:SS").toString()+" "+str2Timestamp(value2.toString(), "DD/MM/YYYY HH:MI:SS").toString())==null) {
		    setErrMessage("Can not corvert " + timestamp + " to Timestamp");
		}
		break;
        }
	return output;
    }
}
