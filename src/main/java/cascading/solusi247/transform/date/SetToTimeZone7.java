/*
 * Parses a timestamp string that may carry a "+offset" suffix, shifts it by the offset minus seven
 * hours, and returns epoch milliseconds. Both transform overloads route their input text through
 * doTransform. They then either wrap the long in a new Tuple or pass it to the next chained
 * transform. prepare may replace the default yyyyMMddHHmmss pattern with the decoded parameter, so
 * it must run before the first record.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetToTimeZone7 extends BaseTransform implements Transformation {

	/**
	 * Shared parser for the text before "+". It is replaced only when the decoded parameter is not
	 * blank.
	 */
	private SimpleDateFormat	formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	public SetToTimeZone7(HGridLabel label) {
		super(label);		
	}
	
	
	public Tuple transform(TupleEntry input, int[] inposition, byte[] intype, int[] outposition, byte[] outtype, String logid) {
		
		
		try{	
			Tuple result = null;
			Comparable res = doTransform(input.getString(inposition[0]));
 
			if (nextTransform == null) {
				result = new Tuple();
				result.add(res);
			}else{
				result = nextTransform.transform(res, input, inposition, intype, outposition, outtype);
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
	
	@SuppressWarnings("rawtypes")
	public Tuple transform(Comparable input, TupleEntry source, int[] inposition, byte[] intype, int[] outposition, byte[] outtype) {
		try{	
			Tuple result = null;
			Comparable res = doTransform(input.toString());

 
			if (nextTransform == null) {
				result = new Tuple();
				result.add(res);
			}else{
				result = nextTransform.transform(res, source, inposition, intype, outposition, outtype);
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
		
		
	public void prepare(FlowProcess flowprocess, OperationCall operationcall, int[] inputposition, byte[] intype, int[] outputposition, byte[] outtype) {
		parameter = Constanta.decodeSymbool (parameter);
		if (!parameter.trim().equals("")){
			formatter = new SimpleDateFormat(parameter.trim());
		}
		
	}
	

	
	public Comparable doTransform(String input) throws ParseException {

		String tstamp 	= "";
		int	   tzone	= 0;

		// The split is on a literal plus: "20200101120000+0900" gives the timestamp
		// "20200101120000" and the offset text "0900".
		String[] sTstmpTzone = input.split("\\+");

		tstamp = sTstmpTzone[0];

		if (sTstmpTzone.length >1){
			// Every zero character is removed before parsing, so "0900" becomes 9 and the shift is
			// 9 - 7 = 2 hours, while "0700" becomes 7 and leaves the time unchanged.
			tzone = Integer.parseInt(sTstmpTzone[1].replace("0", ""))-7;
		}


		Date date 	= formatter.parse(tstamp);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());
		// Continuing the example, 12:00:00 becomes 14:00:00. Without a "+" part, tzone stays 0 and
		// the parsed time is returned unchanged.
		cal.add(Calendar.HOUR_OF_DAY, (tzone));
		long longtimestamp = cal.getTimeInMillis();

		return longtimestamp;
	}

}
