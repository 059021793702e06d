/*
 * Takes the cosine of a number and returns it as text, or hands it to nextTransform. The number is
 * read from the first input column, or passed in by a previous transform. The input is treated as
 * radians, as Math.cos requires.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Cos extends BaseTransform implements Transformation {

    public Cos(HGridLabel hGridLabel) {
		super(hGridLabel);
	}
	
	@Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {
		double cosValue;
		String strValue;
		Tuple cosTuple;
		try{
             this.setSuccess(true);
			 strValue = rowTuple.getString(inColSeqs[0]);
			 // A value that does not parse as a double takes the error path.
			 cosValue = Double.parseDouble(strValue);
	         if (nextTransform == null) {
		    	   cosTuple = new Tuple();
		    	   cosValue = Math.cos(cosValue);
   		    	   // For example "0" gives "1.0" and "3.141592653589793" gives "-1.0"; NaN or
   		    	   // infinite input gives "NaN".
   		    	   cosTuple.add(String.valueOf(cosValue));
	           } else {
					cosValue = Math.cos(cosValue);
					strValue = cosValue+"";
					// A null tuple back from the chained transform marks this one failed and
					// copies its message.
					if ((cosTuple=nextTransform.transform(strValue, rowTuple,inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
						this.setSuccess(false);
						this.setErrMessage(this.nextTransform.getErrMessage());
					}
				}
            	return cosTuple;
			} catch(Exception e) {
			    setSuccess(false);
				if (isErrorStreamExist()) {
				   setErrMessage(e.getMessage());
				   return null;
				} else {
				   throw new RuntimeException(getErrorMessage(e,rowTuple));
				}
			}
	}

    /**
     * Chained entry: the incoming value is read through toString, so any Comparable with numeric
     * text works.
     */
    @Override
    public Tuple transform(Comparable strValue, TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes) {
		double cosValue;
		Tuple cosTuple;
		try {
	     this.setSuccess(true);
	    cosValue = Double.parseDouble(strValue.toString());
	    if (nextTransform == null) {
			cosTuple = new Tuple();
			cosValue = Math.cos(cosValue);
			cosTuple.add(String.valueOf(cosValue));
		} else {
				cosValue = Math.cos(cosValue);
				String strCos = cosValue+"";
				if (( cosTuple = this.nextTransform.transform(strCos, rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
						this.setSuccess(false);
						this.setErrMessage(this.nextTransform.getErrMessage());
				}
		}
	    return cosTuple;
		} catch(Exception e) {
			this.setSuccess(false);
			// Without an error stream the exception is rethrown wrapped, with a message that omits
			// the row.
			if (isErrorStreamExist()) {
				this.setErrMessage( e.getMessage());
				return null;
			}
			else
				throw new RuntimeException(getErrorMessage(e));
		}
	}
}
