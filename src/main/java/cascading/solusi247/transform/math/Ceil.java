/*
 * Rounds a number up to the nearest whole value and returns it as long-formatted text. The number
 * is read from the first input column, or taken from a previous transform. The result goes into a
 * one-value tuple, or to nextTransform when one is set; a null tuple back from the chained
 * transform marks this transform failed and copies the chained message.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Ceil extends BaseTransform implements Transformation {

    public Ceil(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	@Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {
    	double value;
    	String strValue;
    	Tuple ceilTuple;
		try{
                        setSuccess(true);
			strValue = rowTuple.getString(inColSeqs[0]);
			// Parsing as double accepts decimals and exponents such as "2.1" or "1e3"; anything
			// else throws NumberFormatException and takes the error path.
			value = Double.parseDouble(strValue);
            if (nextTransform == null) {
	    	   		ceilTuple=new Tuple();
	    	   		value = Math.ceil(value);
	    	   		// Math.ceil rounds toward positive infinity, so 2.1 gives "3" and -2.7 gives
	    	   		// "-2". The long cast turns NaN into 0 and clamps values past the long range
	    	   		// to Long.MIN_VALUE or Long.MAX_VALUE.
	    	   		long longInt = (long)value;
	    	   		ceilTuple.add(String.valueOf(longInt));
	        } else {
					value = Math.ceil(value);
					long longInt = (long)value;
					strValue = longInt+"";
					if ((ceilTuple=nextTransform.transform(strValue, rowTuple,inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
						this.setSuccess(false);
						this.setErrMessage(this.nextTransform.getErrMessage());
					}
			}
             return ceilTuple;
		} catch(Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e, rowTuple));
			}
		}
	}

    /**
     * Chained entry: it reads strValue.toString(), so any Comparable whose text is a number is
     * accepted.
     */
    @Override
    public Tuple transform(Comparable strValue, TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes) {
    	double value;
    	Tuple ceilTuple;
		try {
	     setSuccess(true);
	    value = Double.parseDouble(strValue.toString());
            if (nextTransform == null) {
	    	   		ceilTuple=new Tuple();
	    	   		value = Math.ceil(value);
	    	   		long longInt = (long)value;
	    	   		ceilTuple.add(String.valueOf(longInt));
	        } else {
					value = Math.ceil(value);
					long longInt = (long)value;
					String strlongInt = longInt+"";
					if (( ceilTuple = this.nextTransform.transform(strlongInt, rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
							this.setSuccess(false);
							this.setErrMessage(this.nextTransform.getErrMessage());
					}
			}
	    	return ceilTuple;
		} catch(Exception e) {
                 // As in the row entry, failures go to the error stream when one exists,
                 // otherwise they are rethrown.
                 this.setSuccess(false);
                 if (isErrorStreamExist()) {
                     setErrMessage(e.getMessage());
                     return null;
                 } else {
                     // The message is built from the exception only, without the row.
                     throw new RuntimeException(getErrorMessage(e));
                 }
		}
	}
}
