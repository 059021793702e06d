/*
 * Works out how many days the month of a date string has, after choosing a parsing mode once from
 * a pattern. The constructor maps a few fixed year/month layouts to modes that slice digits at set
 * positions, an empty pattern to epoch milliseconds, and anything else to a SimpleDateFormat.
 * getLastDay then builds a Calendar from the input, and daysInMonth reads the month length, adding
 * a leap day to February through isLeapYear.
 */
package cascading.solusi247.transform.date;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LastDayMap implements Serializable {
	public static final int NO_PARAM = 0;
	public static final int PARAM_YYYYMM = 1;
	public static final int PARAM_YYYYmMM = 2;
	public static final int PARAM_YYYYgMM = 3;
	public static final int PARAM_MMYYYY = 4;
	public static final int PARAM_DDMMYYYY = 5;
	public static final int PARAM_MMmYYYY = 6;
	public static final int PARAM_MMgYYYY = 7;
	public static final int PARAM_OTHERS = 8;
	
	private int mode = NO_PARAM;
	
	private String pattern;
	
	private SimpleDateFormat formatter;
	
	LastDayMap(String pattern){
		this.pattern = pattern;
		
		this.pattern = this.pattern.trim();
		
		// Patterns are compared ignoring case, so "yyyy-mm" picks the fixed layout rather than
		// SimpleDateFormat. Only unmatched text reaches SimpleDateFormat, where letter case
		// matters.
		if (this.pattern.equals("")){
			this.mode = NO_PARAM;
		} else if (this.pattern.equalsIgnoreCase("YYYYMM")){
			this.mode = PARAM_YYYYMM;
		} else if (this.pattern.equalsIgnoreCase("YYYY-MM")){
			this.mode = PARAM_YYYYmMM;		
		} else if (this.pattern.equalsIgnoreCase("YYYY MM")){
			this.mode = PARAM_YYYYmMM;
		} else if (this.pattern.equalsIgnoreCase("YYYY/MM")){
			this.mode = PARAM_YYYYgMM;
		} else if (this.pattern.equalsIgnoreCase("MM YYYY")){
			this.mode = PARAM_MMmYYYY;
		} else if (this.pattern.equalsIgnoreCase("MMYYYY")){
			this.mode = PARAM_MMYYYY;
		} else if (this.pattern.equalsIgnoreCase("MM-YYYY")){
			this.mode = PARAM_MMmYYYY;
		} else if (this.pattern.equalsIgnoreCase("MM/YYYY")){
			this.mode = PARAM_MMmYYYY;
		} else {
			this.mode = PARAM_OTHERS;
			formatter = new SimpleDateFormat(this.pattern);
		}
		
	}
	
	
	public int getLastDay(String input) throws ParseException{
		Calendar cal = Calendar.getInstance();
		int lastDay = 0;
		switch(this.mode){		
		
			case NO_PARAM: 
			 	cal.setTimeInMillis(Long.parseLong(input));					
				lastDay = daysInMonth(cal);
				break;
			
			case PARAM_YYYYMM:
				// Day 1 is set together with year and month so the current day of the month cannot
				// overflow a shorter month. For example, "201602" gives year 2016, month index 1
				// and a result of 29.
				cal.set(Integer.parseInt(input.substring(0, 4)),Integer.parseInt(input.substring(4, 6))-1, 1);					
				lastDay = daysInMonth(cal);						
				break;
			
			case PARAM_YYYYmMM:
				cal.set(Integer.parseInt(input.substring(0, 4)),Integer.parseInt(input.substring(5, 7))-1, 1);					
				lastDay = daysInMonth(cal);	
				break;
			
			case PARAM_YYYYgMM:
				cal.set(Integer.parseInt(input.substring(0, 4)),Integer.parseInt(input.substring(5, 7))-1, 1);					
				lastDay = daysInMonth(cal);	
				break;
			
			case PARAM_MMYYYY:
				cal.set(Integer.parseInt(input.substring(2, 6)),Integer.parseInt(input.substring(0, 2))-1, 1);					
				lastDay = daysInMonth(cal);	
				break;
			
			case PARAM_MMmYYYY:				
				// Digits are taken by position: for "02-2016" the month is characters 0-1 and the
				// year is characters 3-6, whatever separator sits between them. Shorter input
				// throws StringIndexOutOfBoundsException.
				cal.set(Integer.parseInt(input.substring(3, 7)),Integer.parseInt(input.substring(0, 2))-1, 1);					
				lastDay = daysInMonth(cal);	
					
				break;
			
			case PARAM_OTHERS:
				cal.setTime(formatter.parse(input));				
				lastDay = daysInMonth(cal);	
				break;
			
			default: 
				cal.setTimeInMillis(Long.parseLong(input));					
				lastDay = daysInMonth(cal);		
		}
		
		return lastDay;
	}

	public int daysInMonth(Calendar cal) {
		int year = cal.get(Calendar.YEAR);		
		
		// A fresh table on each call keeps the February adjustment from piling up across calls.
		int daysInMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		daysInMonth[1] += isLeapYear(year) ? 1 : 0;		
		return daysInMonth[cal.get(Calendar.MONTH)];
	}


	public static boolean isLeapYear(int year) {
		if (year % 4 == 0) {
			if (year % 100 == 0) {
				if (year % 400 == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
}
