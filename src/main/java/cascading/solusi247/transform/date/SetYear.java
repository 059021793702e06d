/*
 * Replaces the year in an epoch-millisecond timestamp and emits the new millis. The result is a
 * one-field Tuple when no transform follows, or decimal text handed to the next one. prepare
 * decodes the parameter with Constanta.decodeSymbool and reads it either as a fixed year or, when
 * wrapped in brackets like "[3]", as the index of an input field that supplies the year for each
 * record. The year and index fields it sets are shared by both transform overloads.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Calendar;

public class SetYear extends BaseTransform implements Transformation {

	private int 			year = 0;
	/**
	 * Kept apart from year because field mode overwrites year with every record's value.
	 */
	private int 			yearPosition = 0;	
	private boolean			fixedValue = true;
		
	public SetYear(HGridLabel label) {
		super(label);		
	}
	
	
	@SuppressWarnings("static-access")
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {		
		try{	
			Tuple result = null;
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(input.getLong(inposition[0]));
			
			if (!fixedValue) {
				// Field mode reads and parses the field on every call. Text that is not an integer
				// throws and is handled by the catch block.
				year =  Integer.parseInt(input.getString(Integer.valueOf(yearPosition)));
			}
			// The lenient Calendar keeps the other fields and rolls invalid dates forward: setting
			// 2021 on 2020-02-29 yields 2021-03-01.
			cal.set(Calendar.YEAR, year);
			
			if (nextTransform == null) {
				result = new Tuple();
				result.add(cal.getTime().getTime());
			}else{
				result = nextTransform.transform(""+cal.getTime().getTime(), input, inposition, intype, outposition, outtype);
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
	
	@SuppressWarnings({ "static-access", "rawtypes" })
	public Tuple transform(Comparable input, TupleEntry source, int[] inposition, byte[] intype, int[] outposition, byte[] outtype) {
		try{	
			Tuple result = null;
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(input.toString()));
						
			if (!fixedValue) {
				year =  Integer.parseInt(source.getString(Integer.valueOf(yearPosition)));
			}
			cal.set(Calendar.YEAR, year);
					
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
		parameter = Constanta.decodeSymbool (parameter);
		// Decoding runs before the bracket test, so the brackets are looked for in the decoded
		// text. "[ 3 ]" gives field 3 because the inner text is trimmed.
		if (parameter.startsWith("[") && parameter.endsWith("]")) {			
			fixedValue = false;
			year = parseIntSafe(parameter.substring(1,parameter.length()-1));
		}else{
			year = parseIntSafe(parameter);
		}
		yearPosition = year;		
	}

}
