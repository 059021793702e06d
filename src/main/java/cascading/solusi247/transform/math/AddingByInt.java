/*
 * Adds a fixed int, parsed from the parameter in prepare, to an integer and returns the sum as
 * text. The integer is read from the first input column by the row entry, or passed in from a
 * previous transform by the chained entry. The sum goes into a one-value tuple or is handed to
 * nextTransform. Values with a decimal part or outside the int range fail to parse and take the
 * error path.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class AddingByInt extends BaseTransform implements Transformation {

	/**
	 * Set only by prepare; it stays 0 until then.
	 */
	private int addend;
    public AddingByInt(HGridLabel hGrid) {
        super(hGrid);
    }

    @Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {
		try {
			int auxSum;
			String colValue;
			Tuple resultTrans;
			this.setSuccess(true);
			colValue = rowTuple.getString(Integer.valueOf(inColSeqs[0]));
			// Integer.parseInt accepts only whole numbers, so "3.0" throws NumberFormatException
			// here.
			auxSum = Integer.parseInt(colValue);
			// A failure during the addition or the chained call returns null with its
			// message recorded when an error stream exists.
			try {
				if (this.nextTransform==null) {
					resultTrans=new Tuple();
					// int addition wraps on overflow, so Integer.MAX_VALUE plus 1 gives
					// Integer.MIN_VALUE rather than an error.
					auxSum = auxSum + addend;
					resultTrans.add(String.valueOf(auxSum));
				} else {
					auxSum = auxSum + addend;
					if (( resultTrans = this.nextTransform.transform(auxSum+"", rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
						this.setSuccess(false);
						this.setErrMessage(this.nextTransform.getErrMessage());
					}
				} 
			} 
			catch(Exception e) {
				this.setSuccess(false);
				// Without an error stream the original exception is rethrown to the outer catch,
				// which wraps it with the row in a RuntimeException.
				if (!this.isErrorStreamExist()) throw e;
				this.setErrMessage( e.getMessage());
				return null;
			}
			return resultTrans;
		} 
		catch (Exception e) {
			this.setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage( e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e,rowTuple));
			}
		}
	}
	/**
	 * Chained entry: args is cast to String and then handled like the row entry, but inside a
	 * single try block.
	 */
	@Override
	public Tuple transform(Comparable args, TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes) {
		try {
			int auxSum;
			String colValue;
			Tuple resultTrans;
			this.setSuccess(true);
			colValue = (String)args;
			auxSum = Integer.parseInt(colValue);
			if (this.nextTransform==null) {
				resultTrans=new Tuple();
				auxSum = auxSum + addend;
				resultTrans.add(String.valueOf(auxSum));
			} else {
				auxSum = auxSum + addend;
				if (( resultTrans = this.nextTransform.transform(auxSum+"", rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
					this.setSuccess(false);
					this.setErrMessage(this.nextTransform.getErrMessage());
				}
			}
			return resultTrans;
		} 
		catch (Exception e) {
			this.setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage( e.getMessage());
				return null;
			} else {
				// The message is built from the exception only, without the row.
				throw new RuntimeException(getErrorMessage(e));
			}
		}
	}
	@Override
	public void prepare(FlowProcess flowProcess,OperationCall operationCall,int[] inColSeqs,byte[] inDatatypes,int[] outColSeqs,byte[] outDatatypes) {
		// The parameter must parse as an int, or prepare throws.
		addend = Integer.parseInt(this.parameter);
	}
}
