/*
 * Checks whether one field value can be read as a given type and emits 1 or 0. prepare turns the
 * comma-separated parameter into the type and format fields, which both transform overloads then
 * read. The first overload takes the value at pos[0] of the tuple entry, and the second takes a
 * value handed on by an earlier transform. The flag becomes a one-element Tuple, or is passed to
 * nextTransform when one is set. Any exception marks the step failed and is rethrown as a
 * RuntimeException.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This function is to validate a field against its type.
 *<BR>The output is 1 when the value can be read as the field's type, otherwise 0.
 */
public class Valid extends BaseTransform implements Transformation {
    
	/**
	 * Type code set by prepare. 0 means the parameter named no type, so each value is checked
	 * against its field's declared type.
	 */
	public int type;
	/**
	 * Date pattern used only when the parameter contains a comma. prepare replaces it with the
	 * second entry when there is one.
	 */
	public String format = "yyyy-MM-dd";
	
	public Valid(HGridLabel label) {
		super(label);
	}
	
	@Override
	public Tuple transform(TupleEntry te, int[] pos, byte[] types, int[] outpos, byte[] outtypes, String source){
		try {
			Object value;
			value = te.getObject(pos[0]);
			// checkValue for type
			byte type = this.type != 0 ? (byte) this.type : types[pos[0]];
			// The code checked is the type named in the parameter, or the declared type of the
			// input field when none is named. A code outside 1 to 8 counts every value as valid.
			boolean valid = this.checkValueForType(value, type);
			int ret = 0;
			if (valid) {
				ret = 1;
			}
			Tuple out = null;
			// At the end of a chain the flag is the output; otherwise the next transform receives
			// it as its input value.
			if (nextTransform == null) {
				out = new Tuple();
				out.add(Integer.valueOf(ret));
			}
			else {
				out = nextTransform.transform(ret, te, pos, types, outpos, outtypes);
				// A null from the next transform is reported as this step's failure, with that
				// step's message.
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
			// checkValue for type
			byte type = this.type != 0 ? (byte) this.type : types[pos[0]];
			boolean valid = this.checkValueForType(value, type);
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
	 * Each numeric case parses value.toString() and treats any exception as invalid, so a null
	 * value, blank text or an out-of-range number fails; for example 300 fails BYTE but passes
	 * SHORT. TIMESTAMP accepts only whole numbers, not formatted date-times.
	 */
	private boolean checkValueForType(Object value, int type) {
		boolean valid = true;
		switch(type){
			case Constanta.BYTE: // byte
				try {
					Byte.parseByte(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			case Constanta.SHORT: // short
				try {
					Short.parseShort(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			case Constanta.INT: // int
				try {
					Integer.parseInt(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			case Constanta.LONG: // long
				try {
					Long.parseLong(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			// Float and double parsing also accept "NaN", "1e5" and surrounding spaces, and "1e40"
			// reads as float infinity rather than failing.
			case Constanta.FLOAT: // float
				try {
					Float.parseFloat(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			case Constanta.DOUBLE: // double
				try {
					Double.parseDouble(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
			case Constanta.DATE: // date
				try {
					String strValue = value.toString();
					valid = this.isValidDateString(strValue);
				}catch(Exception ex) {
					valid = false;
				}				
				break;
			case Constanta.TIMESTAMP: // timestamp
				try {
					Long.parseLong(value.toString());
				}catch(Exception ex) {
					valid = false;
				}
				break;
		}
		return valid;
	}
	
	/**
	 * A non-blank format given as the second parameter entry, or a parameter that names no type,
	 * is used as a SimpleDateFormat pattern. Its parse is lenient and needs
	 * only a matching prefix, so "2006-09-43" rolls over to October and passes. Years before 1970
	 * in the default time zone are rejected.
	 */
	private boolean isValidDateString(String strValue) {
		// For example "DATE,dd/MM/yyyy" uses dd/MM/yyyy. "DATE," splits to one entry and so uses
		// the default yyyy-MM-dd. Plain "DATE" gives an empty pattern and falls through to the
		// shapes below.
		String pattern = this.parameter.indexOf(',') >= 0 ? this.format : this.type == 0 ? this.parameter : "";
		if(!pattern.trim().equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern.trim());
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
		// Each shape is anchored at both ends, so find() tests the whole string, and only digit
		// positions are checked. "2024-19-39" passes as yyyy-MM-dd, and "20060943" fails yyyyMMdd
		// but passes ddMMyyyy as 20, 06, 0943.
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

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] pos, byte[] types, int[] outpos, byte[] outtypes) {
		// split drops trailing empty entries and does not trim, so a format with surrounding
		// spaces is stored as given and trimmed only when used.
		String[] params = parameter.split(",");
		// Reset on each prepare, so a first entry that matches no name (compared ignoring case)
		// leaves 0.
		type = 0;
		if (params.length > 1) {
			format = params[1];
		}
		if (params[0].equalsIgnoreCase("INT") 
				|| params[0].equalsIgnoreCase("INT")) {
			type = Constanta.INT;
		}
		else if (params[0].equalsIgnoreCase("BYTE")) {
			type = Constanta.BYTE;
		}
		else if (params[0].equalsIgnoreCase("SHORT")) {
			type = Constanta.SHORT;
		}
		else if (params[0].equalsIgnoreCase("FLOAT")) {
			type = Constanta.FLOAT;
		}
		else if (params[0].equalsIgnoreCase("DOUBLE")) {
			type = Constanta.DOUBLE;
		}
		else if (params[0].equalsIgnoreCase("LONG")) {
			type = Constanta.LONG;
		}
		else if (params[0].equalsIgnoreCase("DATE")) {
			type = Constanta.DATE;
		}
		else if (params[0].equalsIgnoreCase("TIMESTAMP")) {
			type = Constanta.TIMESTAMP;
		}
	}
}
