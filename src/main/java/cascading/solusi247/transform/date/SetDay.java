/*
 * Replaces the day of the month in an epoch-millisecond timestamp. It emits the new millis either
 * as a one-field Tuple or as a Long handed to the next transform in the chain. prepare must run
 * first: a plain numeric parameter fixes the day, and a bracketed one such as "[4]" names an input
 * field that supplies the day for each record. Both transform overloads share that state and the
 * same failure handling. On failure they either record the message and return null or throw,
 * depending on whether an error stream exists.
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

public class SetDay extends BaseTransform implements Transformation {

	/**
	 * Day to set. In field mode it is overwritten with each record's value, which is why the field
	 * index is kept separately in dayPosition.
	 */
	private int 			day = 0;
	private int 			dayPosition = 0;	
	private boolean			fixedValue = true;
		
	public SetDay(HGridLabel label) {
		super(label);	
	}
	
	
	@SuppressWarnings("static-access")
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {
		
		
		try{	
			Tuple result = null;
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(input.getLong(inposition[0]));
			
			if (!fixedValue) {
				day =  Integer.parseInt(input.getString(Integer.valueOf(dayPosition)));
			}
			// Calendar is lenient by default, so out-of-range days roll over: on 2020-03-15, day 0
			// gives 2020-02-29 and day 32 gives 2020-04-01.
			cal.set(Calendar.DATE, day);

			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			}else{
				result = nextTransform.transform(cal.getTime().getTime(), input, inposition, intype, outposition, outtype);
				// A null from the chained transform marks this step as failed too and copies its
				// message, so the caller sees one result and one error.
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
				day =  Integer.parseInt(source.getString(Integer.valueOf(dayPosition)));
			}
			cal.set(Calendar.DATE, day);
			
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			}else{
				result = nextTransform.transform(cal.getTime().getTime(), source, inposition, intype, outposition, outtype);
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
	
	
	/**
	 * Returns 0 for unparsable or null text because every exception is swallowed, so "[x]" selects
	 * field 0 and "abc" sets day 0.
	 */
	private static int parseIntSafe(String in) {
		int number=0;
		try{
			number = Integer.parseInt(in.trim());
		}catch(Exception e){}
		
		return number;
	}

	public void prepare(FlowProcess flowprocess, OperationCall operationcall, int[] inputposition, byte[] intype, int[] outputposition, byte[] outtype) {

		if (parameter.startsWith("[") && parameter.endsWith("]")) {			
			fixedValue = false;
			day = parseIntSafe(parameter.substring(1,parameter.length()-1));
		}else{
			day = parseIntSafe(parameter);
		}
		// Copied in both modes, but dayPosition is only read when fixedValue is false.
		dayPosition = day;
		
	}

}
