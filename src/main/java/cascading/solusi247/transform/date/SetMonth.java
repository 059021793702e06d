/*
 * Replaces the month in an epoch-millisecond timestamp. It emits the new millis either as a
 * one-field Tuple or as decimal text passed to the next chained transform. prepare must run before
 * either transform: a plain numeric parameter fixes the month, while a bracketed one like "[2]"
 * makes every record take its month from that input field.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class SetMonth extends BaseTransform implements Transformation {

	private int 			month = 0;
	/**
	 * Field index for the per-record month, kept because month itself is overwritten on each
	 * record in field mode.
	 */
	private int 			monthPosition = 0;	
	private boolean			fixedValue = true;
		
	public SetMonth(HGridLabel label) {
		super(label);		
	}
	
	
	@SuppressWarnings("static-access")
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {		
		try{	
			Tuple result = null;
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(input.getLong(inposition[0]));
			
			if (!fixedValue) {
				month =  Integer.parseInt(input.getString(Integer.valueOf(monthPosition)));
			}
			// Calendar months are zero-based, so 0 is January and 11 is December. Because Calendar
			// is lenient, 12 rolls into January of the next year, and setting February on
			// 2021-01-31 gives 2021-03-03.
			cal.set(Calendar.MONTH, month);
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			}else{
				// The terminal branch adds a long, but the chained value is the millis as decimal
				// text.
				result = nextTransform.transform(""+cal.getTime().getTime(), input, inposition, intype, outposition, outtype);
				if (result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());	
				}
			}
	
			
			return result;
			
		}catch(Exception e){
			// Failure always clears the success flag. With an error stream the message is kept and
			// null is returned; otherwise a RuntimeException built by getErrorMessage is thrown.
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage (e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e, input)); 
		}
	}
	
	@SuppressWarnings("static-access")
	public Tuple transform(@SuppressWarnings("rawtypes") Comparable input, TupleEntry source, int[] inposition, byte[] intype, int[] outposition, byte[] outtype) {
		try{	
			Tuple result = null;
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(input.toString()));
						
			if (!fixedValue) {
				month =  Integer.parseInt(source.getString(Integer.valueOf(monthPosition)));
			}
			cal.set(Calendar.MONTH, month);
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			}else{
				result = nextTransform.transform(""+cal.getTime().getTime(), source, inposition, intype, outposition, outtype);
				if (result == null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());	
				}
			}
	
			
			return result;
			
		}catch(Exception e){
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage (e.getMessage());
				return null;
			} else throw new RuntimeException(getErrorMessage(e)); 
		}
	}
	
	private static int parseIntSafe(String in) {
		int number=0;
		try{
			number = Integer.parseInt(in.trim());
		}catch(Exception e){}
		
		return number;
	}

	public void prepare(FlowProcess flowprocess, OperationCall operationcall, int[] inputposition, byte[] intype, int[] outputposition, byte[] outtype) {
		// Brackets switch to field mode. The number inside is trimmed, parsed and used as the
		// field index, and unparsable text yields 0.
		if (parameter.startsWith("[") && parameter.endsWith("]")) {			
			fixedValue = false;
			month = parseIntSafe(parameter.substring(1,parameter.length()-1));
		}else{
			month = parseIntSafe(parameter);
		}
		monthPosition = month;
	}

}
