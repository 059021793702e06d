/*
 * Checks whether a value reads as a date and emits 1 or 0. Both transform overloads turn their
 * value into text and test it. When the parameter is not blank it is used as a SimpleDateFormat
 * pattern; otherwise the text is tested against a fixed list of date and date-time shapes. The
 * flag becomes a one-element Tuple or is handed to nextTransform, and a null from that step or any
 * exception marks this step failed.
 */
package cascading.solusi247.transform.field;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This function is to validate a String or a String field which contains date
 *<BR>The parameter is used as the date format; when it is empty, a set of
 *<BR>known date and date-time patterns is tried.
 */
public class ValidDate extends BaseTransform implements Transformation {

	public ValidDate(HGridLabel label) {
		super(label);
	}
	
	@Override
	public Tuple transform(TupleEntry te, int[] pos, byte[] types, int[] outpos, byte[] outtypes, String source){
		try {
			boolean valid = this.isValidDateObject(te.getObject(pos[0]));
			int ret = 0;
			if (valid) {
				ret = 1;
			}
			Tuple out = null;
			// At the end of a chain the flag is the output; otherwise the next transform receives
			// it as its input value.
			if (nextTransform == null) {
				out = new Tuple();
				out.add(new Integer(ret));
			}
			else {
				out = nextTransform.transform(ret, te, pos, types, outpos, outtypes);
				if (out == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return out;
		} catch (Exception ex) {
			this.setSuccess(false);
			throw new RuntimeException(getErrorMessage(ex, te));
		}		
	}
		
	@Override
	public Tuple transform(Comparable value, TupleEntry inputTupleEntry, int[] pos, byte[] types, int[] outpos,byte[] outtypes) {
		try {
			boolean valid = this.isValidDateObject(value);
			int ret = 0;
			if (valid) {
				ret = 1;
			}
			
			Tuple out = null;
			if (nextTransform == null) {
				out = new Tuple();
				out.add(ret);
			}
			else {
				out = nextTransform.transform(ret, inputTupleEntry, pos, types, outpos, outtypes);
				if (out == null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return out;
		}catch(Exception ex) {
			this.setSuccess(false);
			throw new RuntimeException(getErrorMessage(ex));
		}
	}
	
	/**
	 * Any failure to turn the value into text, such as a null value, counts as not a date rather
	 * than as an error.
	 */
	private boolean isValidDateObject(Object obj) {
		boolean rtn = false;
		try {
			String date = obj.toString();
			rtn = this.isValidDateString(date);
		}catch(Exception ex) {
			rtn = false;
		}		
		return rtn;
	}
	
	private boolean isValidDateString(String strValue) {
		// The pattern parse is lenient and needs only a matching prefix, so with "yyyy-MM-dd" the
		// value "2006-09-43" rolls over to October and passes. A year before 1970 in the default
		// time zone fails.
		if(!this.parameter.trim().equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat(this.parameter.trim());
			boolean rtn = false;
			try {
				Date date = sdf.parse(strValue);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(date.getTime());
				int year = cal.get(Calendar.YEAR);
				if(year < 1970)
					rtn = false;
				else
					rtn = true;
			}catch(Exception ex) {
				rtn = false;
			}
			return rtn;
		}
		// Without a pattern only digit shapes are checked, anchored at both ends, so "2024-19-39"
		// still passes as yyyy-MM-dd.
		String rgx1 = "^\\d{4,4}-[01]\\d-[0-3]\\d [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
		String rgx1a = "^\\d{4,4}/[01]\\d/[0-3]\\d [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
		String rgx1b = "^[0-3]\\d/[01]\\d/\\d{4,4} [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
		String rgx1c = "^[0-3]\\d-[01]\\d-\\d{4,4} [0-2]\\d:[0-5][0-9]:[0-5][0-9]$";
		String rgx2 = "^\\d{4}-[01]\\d-[0-3]\\d$";
		String rgx2a = "^\\d{4}/[01]\\d/[0-3]\\d$";
		String rgx2b = "^[0-3]\\d/[01]\\d/\\d{4,4}$";
		String rgx2c = "^[0-3]\\d-[01]\\d-\\d{4,4}$";
		String rgx3 = "^\\d{4}[01]\\d[0-3][0-9]$";
		String rgx3a = "^[0-3]\\d[01]\\d\\d{4,4}$";
		
		Pattern pt = Pattern.compile(rgx1);
		Matcher mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx1a);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx1b);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx1c);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx2);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			// Prints the matched pattern to standard output each time a yyyy-MM-dd value matches.
			System.out.println("patron :" + rgx2);
			return true;
		}
		pt = Pattern.compile(rgx2a);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx2b);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx2c);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx3);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		pt = Pattern.compile(rgx3a);
		mtc = pt.matcher(strValue);
		if (mtc.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * If the label leaves the parameter blank, "20060943" fails yyyyMMdd because the day slot
	 * starts with 4. It then matches ddMMyyyy as 20, 06, 0943, so this prints Valid.
	 */
	public static void main(String[] args) {
		String date = "20060943";
		boolean valid = false;
		ValidDate vd = new ValidDate(new HGridLabel(""));
		valid = vd.isValidDateString(date);
		if (valid) {
			System.out.println("Valid");
		}
		else {
			System.out.println("Not Valid");
		}
	}
}
