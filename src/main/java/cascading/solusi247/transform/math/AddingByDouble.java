/*
 * Adds a fixed double, parsed from the transform's parameter in prepare, to a number and returns
 * the sum as text. The row entry reads the number from the first input column; the chained entry
 * takes the value passed in by a previous transform. Both entries put the sum in a one-value tuple
 * or hand it to nextTransform, so prepare has to run before either.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class AddingByDouble extends BaseTransform implements Transformation {
    /**
     * Set only by prepare; until then it keeps the Java default of 0.0.
     */
    private double addend;
    public AddingByDouble(HGridLabel hGrid) {
        super(hGrid);
    }

    @Override
    public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {
	try{
	    double auxSum;
	    String colValue;
	    Tuple resultTuple;
	    
	    setSuccess(true);
	    // Only inColSeqs[0] is used and other input columns are ignored; for example "2.5" with
	    // addend 1.5 gives "4.0".
	    colValue = rowTuple.getString(inColSeqs[0]);
	    auxSum = Double.parseDouble(colValue);
	    if (this.nextTransform==null){
		resultTuple=new Tuple();
		resultTuple.add(String.valueOf((auxSum+addend)));
	    }
	    else{
		auxSum = auxSum + addend;
		// A null tuple back from the chained transform marks this one failed and copies its
		// message.
		if (( resultTuple = this.nextTransform.transform(auxSum+"", rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
		    this.setSuccess(false);
		    this.setErrMessage(this.nextTransform.getErrMessage());
		}
	    }

	    return resultTuple;
	}
	catch (Exception e) {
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
     * Chained entry: args is cast to String rather than converted, so any other type throws
     * ClassCastException and is handled like a parse failure.
     */
    @Override
    public Tuple transform(Comparable args, TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes) {
	try {
	    double auxSum;
	    String colValue;
	    Tuple resultTuple;
            setSuccess(true);
	    colValue = (String)args;
	    auxSum = Double.parseDouble(colValue);
	    if (this.nextTransform==null) {
		resultTuple=new Tuple();
		resultTuple.add(String.valueOf(auxSum + addend));
	    }
	    else {
		auxSum = auxSum + addend;
		if (( resultTuple = this.nextTransform.transform(auxSum+"", rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
		    this.setSuccess(false);
		    this.setErrMessage(this.nextTransform.getErrMessage());
		}
	    }

	    return resultTuple;
	}
	catch (Exception e) {
	    setSuccess(false);
	    if (isErrorStreamExist()) {
		setErrMessage(e.getMessage());
		return null;
	    }
	    else {
	        // The message is built from the exception only, without the row.
	        throw new RuntimeException(getErrorMessage(e));
	    }
	}
    }

    @Override
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes) {
	// A parameter that does not parse as a double makes prepare throw.
	addend = Double.parseDouble(parameter);
    }
}
