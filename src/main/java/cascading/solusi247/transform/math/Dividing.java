/*
 * Divides the first input value of a row by each following input value in turn, with the
 * arithmetic chosen by the output column's datatype code. transform reads every input and converts
 * it through transformObject, then divideObjects computes the quotient. With several output
 * columns the pass runs once per output column. With one output column the result is wrapped in a
 * tuple, or handed to nextTransform as text or null. Failures are recorded for the error stream
 * with a null return, or rethrown as a RuntimeException.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Dividing extends BaseTransform implements Transformation {

    public Dividing(HGridLabel hGrid) {
        super(hGrid);
    }

    @Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {

        try{

            Tuple resultTuple=new Tuple();
            Object[] colValues = new Object[inColSeqs.length];

            Object result = null;
			
			// Each output column repeats the full read and division, so a row can yield both a
			// Double and a Long quotient of the same inputs when the output datatypes differ.
			if (outColSeqs.length>1){
					for (int j=0;j<outColSeqs.length;j++) {

						for (int i=0;i<inColSeqs.length;i++) {
							colValues[i] = rowTuple.getObject(inColSeqs[i]);
							colValues[i] = transformObject(colValues[i], i, inDatatypes);
						}
						
						result = divideObjects(colValues, outDatatypes[outColSeqs[j]]);
						
						// A null quotient, from a zero divisor in the floating cases or from an
						// unrecognised datatype code, replaces the whole result tuple with null.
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
					
					result = divideObjects(colValues,outDatatypes[outColSeqs[0]]);
					
					if (nextTransform==null){
						if (result != null){
							resultTuple=new Tuple();
							resultTuple.add(result);
						}else{
							resultTuple = null;
						}
					} else {
						// The chained transform gets the quotient as text, or null when
						// divideObjects returned null; a null tuple back from it marks this
						// transform failed.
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
        }catch(Exception e){
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(e.getMessage());
                return null;
            }else
                throw new RuntimeException(getErrorMessage(e,rowTuple));
        }
	}
	/**
	 * Divides values[0] by each later value, left to right, so 100, 5, 2 gives 10. values[0] is
	 * always read, so an empty array or a null first value throws. Codes 0, 5 and 6 use floating
	 * division, 1 to 4 integer division, 7 and 8 join the text with "/", and any other code gives
	 * null.
	 */
	public Object divideObjects(Object[] values,byte dataType){
		Object output = null;
		switch (dataType) {

	    	case 0:
	    		double quotientdb = Double.parseDouble(values[0].toString());
	    		for (int i=1;i<values.length;i++) {
	    			// A zero divisor returns null with an ArithmeticException-style message
	    			// instead of producing Infinity or NaN.
	    			if (Double.parseDouble(values[i].toString()) == 0) {
	    				setErrMessage("java.lang.ArithmeticException : / by zero");
	    				return null;
	    			}
	    			quotientdb /= Double.parseDouble(values[i].toString());
	    		}
	    		output = new Double(quotientdb);
	    	break;
	    	// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero
	    	// divisor throws ArithmeticException, which the catch in transform handles. The byte
	    	// and short cases narrow the int quotient only at the end.
	    	case 1:
	    		int quotientbt = Integer.parseInt(values[0].toString());
	    		for (int i=1;i<values.length;i++) {
	    			quotientbt /= Integer.parseInt(values[i].toString());
	    		}
	    		output = new Byte((byte)quotientbt);
	    	break;
	    	case 2:
	    		int quotientsh = Integer.parseInt(values[0].toString());
	    		for (int i=1;i<values.length;i++) {
	    			quotientsh /= Integer.parseInt(values[i].toString());
	    		}
	    		output = new Short((short)quotientsh);
	    	break;
	    	case 3:
	    		int quotientin = Integer.parseInt(values[0].toString());
    			for (int i=1;i<values.length;i++) {
    				quotientin /= Integer.parseInt(values[i].toString());
    			}
	    		output = new Integer(quotientin);
	    	break;
	    	case 4:
	    		long quotientln = Long.parseLong(values[0].toString());
	    		for (int i=1;i<values.length;i++) {
	    			quotientln /= Long.parseLong(values[i].toString());
	    		}
	    		output = new Long(quotientln);
	    	break;
	    	case 5:
	    		float quotientfl = Float.parseFloat(values[0].toString());
	    		for (int i=1;i<values.length;i++) {
	    			if (Float.parseFloat(values[i].toString()) == 0) {
	    				setErrMessage("java.lang.ArithmeticException : / by zero");
	    				// Among the zero-divisor checks, only the float case also marks this
	    				// transform failed here.
	    				setSuccess(false);
	    				return null;
	    			}
	    			quotientfl /= Float.parseFloat(values[i].toString());
	    		}
	    		output = new Float(quotientfl);
	    	break;
	    	case 6:
	    		double quotientnm = Double.parseDouble(values[0].toString());
    			for (int i=1;i<values.length;i++) {
    				if (Double.parseDouble(values[i].toString()) == 0) {
    					setErrMessage("java.lang.ArithmeticException : / by zero");
    					return null;
    				}
    				quotientnm /= Double.parseDouble(values[i].toString());
    			}
	    		output = new Double(quotientnm);
	    	break;
	    	// Text codes join with a slash, so "a", "b" gives "a/b".
	    	case 7:
	    		String strout = values[0].toString();
	    		for (int i=1;i<values.length;i++) {
	    			strout+="/"+values[i].toString();
	    		}
	    		output = strout;
	    	break;
	    	case 8:
	    		String vcstrout = values[0].toString();
	    		for (int i=1;i<values.length;i++) {
	    			vcstrout+="/"+values[i].toString();
	    		}
	    		output = vcstrout;
	    	break;
	    	}
		return output;
	}
}
