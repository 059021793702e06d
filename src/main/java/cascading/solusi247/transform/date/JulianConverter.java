/*
 * Converts between epoch-millisecond timestamps or Calendar dates and fractional Julian day
 * numbers. toTimestamp splits a Julian day into whole days and a time of day, rebuilds year, month
 * and day arithmetically, and sets them on a Date in the default time zone. dateToJulian and
 * toJulian(Calendar) share one formula, whose output toTimestamp inverts. toJulian(long) uses
 * another formula, which for the midnight traced below lands half a day higher. main runs a round
 * trip on a fixed date and prints each stage.
 */
package cascading.solusi247.transform.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JulianConverter {

	/**
	 * Encodes the Gregorian changeover on the day + 31 * (month + 12 * year) scale that
	 * toJulian(long) compares against. toTimestamp instead compares it with whole Julian day
	 * counts, and those counts for current dates (about 2.45 million) exceed it, so the correction
	 * branch runs.
	 */
	public static int JGREG= (15 + 31*(10+12*1582));
    /**
     * Half a second, added before truncating so that times round to the nearest second instead of
     * down.
     */
    public static double HALFSECOND = 0.5;

	public JulianConverter() {
	
		
    }

	public static long toTimestamp(double julianDate) {

        // A Julian day begins at noon, so half a day is added to count the day and its fraction
        // from midnight, as toJulian(Calendar) does: 2457594.5 is 2016-07-25 00:00.
        julianDate = julianDate + 0.5;
        // The fraction past midnight, rounded to the nearest second, becomes hours, minutes and
        // seconds; 0.25 gives 21600 s, that is 06:00:00.
        double dblJDay = julianDate - ((int) julianDate);

        // The modulo wraps a fraction that rounds up to a full day back to 00:00:00. The day count
        // below gets the same half second, so it moves on to the next day in step.
        double dbHours = (dblJDay * 24 * 60 * 60 + HALFSECOND) % (24 * 60 * 60);
        int iHours = (int) (dbHours / (60 * 60));
        int iMinutes = (int) ((dbHours - (iHours * 60 * 60)) / 60.0);
        int iSeconds = (int) (dbHours - (iHours * 60 * 60) - iMinutes * 60);

        int jalpa;
        int jguer;
        int j2,
                j1,
                year,
                month,
                day;
        j1 = (int) (julianDate + HALFSECOND / (24 * 60 * 60));
        if (j1 >= JGREG) {
            jalpa = (int) (((j1 - 1867216) - 0.25) / 36524.25);
            j2 = j1 + 1 + jalpa - (int) (0.25 * jalpa);
        } else {
            j2 = j1;
        }
        jguer = j2 + 1524;
        // For 2457594.5: j1 is 2457595, jalpa is 16, j2 is 2457608 and jguer is 2459132. That
        // gives year 6732, month 8 and day 25.
        year = (int) (6680.0 + ((jguer - 2439870) - 122.1) / 365.25);
        day = 365 * year + (int) (0.25 * year);
        month = (int) ((jguer - day) / 30.6001);
        day = jguer - day - (int) (30.6001 * month);

        // Values over 12 wrap to January and February, and from March on one more year comes off.
        // For example, month 8 gives months 7 and year 6732 - 4715 - 1 = 2016.
        int months = month - 1;
        if (months > 12) { months=months-12; }
        year = year-4715;
        if (months > 2) { year--; }
        if (year<=0) year=year-1;

        Date date = new Date();
        // setTime(0) zeroes the milliseconds, but in zones behind UTC that instant is December 31.
        // Day 1 is therefore set before the month; otherwise a month with fewer days would roll
        // over.
        date.setTime(0);
        date.setDate(1);
        
        date.setYear(year-1900);
        date.setMonth(months-1);
        date.setDate(day);
        date.setHours(iHours);
        date.setMinutes(iMinutes);
        date.setSeconds(iSeconds);

        return date.getTime();
	}

	public static double dateToJulian(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        month = month + 1;  // Calendar months are zero-based
        int day = cal.get(Calendar.DATE);

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        double hms = (hours + (minutes + seconds / 60.0) / 60.0) / 24.0; // time of day as a fraction of a day
        // gjd is positive from March 1900 on, which makes the sign term -0.5*gjd/|gjd| + 0.5 equal
        // to 0; before that the term is 1.
        double gjd = 100.0 * year + month - 190002.5;
        double jd =
                367.0 * year
                        - Math.floor(7 * (year + Math.floor((month + 9.0) / 12)) / 4.0)
                        + Math.floor(275 * month / 9.0)
                        + day + hms + 1721013.5 - 0.5 * gjd / Math.abs(gjd) + 0.5;
        return jd;        
	}
	
	
	public static double toJulian(Calendar cal) {
				
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		month = month + 1;  
		int day = cal.get(Calendar.DATE);		
		
		int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        
		double hms = (hours + (minutes + seconds / 60.0) / 60.0) / 24.0; // time of day as a fraction of a day
        double gjd = 100.0 * year + month - 190002.5;
        double jd =
                367.0 * year
                        - Math.floor(7 * (year + Math.floor((month + 9.0) / 12)) / 4.0)
                        + Math.floor(275 * month / 9.0)
                        + day + hms + 1721013.5 - 0.5 * gjd / Math.abs(gjd) + 0.5;
        
        return jd;
    }
	
	
	public static double toJulian(long ts) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		 
		int i, j, k;		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DATE);		
				
		int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        
		if (year < 0) i = year + 1;
        else i = year;
        if (month > 2) j = month + 1;
        else {
            i--;
            j = month + 13;
        }
        
        // No half day is added here. For 2016-07-25 00:00 this gives 736344 + 244 + 25 + 1720995 =
        // 2457608, then 2457608 + 2 - 20 + 5 = 2457595.0.
        double jd = (Math.floor(365.25 * i) + Math.floor(30.6001 * j) + day + 1720995.0);
        if (day + 31 * (month + 12 * year) >= JGREG) {
            // change over to Gregorian calendar
            k = (int) (.01 * i);
            jd = jd + 2 - k + (int) (0.25 * k);
        }
        
        double dhour = hours + (minutes + seconds / 60.0) / 60.0;
        
        jd = jd + dhour / 24.0;
		
		return jd;
	}
      
    public static void main(String[] args) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");			
			String dateString = "Jul 25 2016";
			Date date = null;
			try {
				date = sdf.parse(dateString);
			} catch (Exception e) { e.printStackTrace();}
			
			System.out.println("date ts:"+date.getTime());
			System.out.println("date year:"+date.getYear());
			System.out.println("date month:"+date.getMonth());
			System.out.println("date date:"+date.getDate());
			
			Calendar calendar = Calendar.getInstance();
			System.out.println("BULAN:"+date.getMonth());
			calendar.set(Calendar.MINUTE,date.getMinutes());
			calendar.set(Calendar.SECOND,date.getSeconds());
			calendar.set(Calendar.YEAR,date.getYear()+1900);		
			calendar.set(Calendar.MONTH,date.getMonth());
			calendar.set(Calendar.DATE,date.getDate());		
			calendar.set(Calendar.HOUR_OF_DAY,date.getHours());		
			// getInstance carries the current milliseconds, so they are cleared to make the
			// printed timestamp match the parsed date.
			calendar.set(Calendar.MILLISECOND,0);
			System.out.println("origin ts :"+calendar.getTimeInMillis());
		
			
			double jd = toJulian(calendar);
			System.out.println("JD:"+jd);
			
			jd = dateToJulian(calendar);
			System.out.println("JD2:"+jd);
			
			System.out.println("ts from julian :"+toTimestamp(jd));
					
			
	}
	
    

}
