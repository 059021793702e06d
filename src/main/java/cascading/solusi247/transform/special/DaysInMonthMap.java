/*
 * Reads the first line of a file on the Hadoop default FileSystem as a date in the configured
 * format and reports how many days its month has. The constructor parses once into a Calendar;
 * daysInMonth then reads the year and month back from it and applies the leap-year rule from
 * isLeapYear. A line whose month cannot be parsed makes the constructor throw
 * IllegalArgumentException.
 */
package cascading.solusi247.transform.special;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class DaysInMonthMap implements Serializable {
	private String filePath = null;
	/**
	 * Null when the file cannot be opened or reading fails.
	 */
	private Calendar calendar;
	private String format; // YYYYMM, YYYY-MM, YYYY/MM, YYYYMMDD, YYYY-MM-DD, YYYY/MM/DD
	
	DaysInMonthMap(String path, String format) {
		filePath = path;
		this.format = format;
		loadFile();
	}

	private void loadFile() {
		FSDataInputStream fr = null;
		Configuration conf = new Configuration();
		try {
			fr = FileSystem.get(conf).open(new Path(filePath));
			// The Calendar starts at the current date, so an empty file leaves the current month
			// in place.
			calendar = Calendar.getInstance();
		} catch (IOException ioe) {
			Logger.getLogger(DaysInMonthMap.class.getName()).log(Level.SEVERE, null, ioe);
		}
		if (fr == null)
			return;

		try {
			String record;
			// Only the first line is read; later lines are ignored.
			if ((record = fr.readLine()) != null) {
				int year = 1;
				// A month that fails to parse stays 0, and the record is then rejected.
				int month = 0;
				int day = 1;
				// Normalised so that "yyyy-mm" matches "YYYY-MM".
				format = format.trim().toUpperCase();
				// Example: format YYYYMM and record "202402" parse year 2024 and month 2, stored
				// as Calendar month 1 because Calendar months are zero-based.
				if (format.equals("YYYYMM")) {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(4, 6));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, 1);
				} else if (format.equals("YYYY-MM")) {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(5, 7));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, 1);
				} else if (format.equals("YYYY/MM")) {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(5, 7));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, 1);
				} else if (format.equals("YYYYMMDD")) {
					// If the record is too short for the day, e.g. "202402" under YYYYMMDD, the
					// day parse throws after year and month succeed, so day stays 1 and the record
					// is accepted.
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(4, 6));
						day = Integer.parseInt(record.substring(6, 8));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, day);
				} else if (format.equals("YYYY-MM-DD")) {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(5, 7));
						day = Integer.parseInt(record.substring(8, 10));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, day);
				} else if (format.equals("YYYY/MM/DD")) {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(5, 7));
						day = Integer.parseInt(record.substring(8, 10));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, day);
				} else {
					try {
						year = Integer.parseInt(record.substring(0, 4));
						month = Integer.parseInt(record.substring(5, 7));
					} catch (Exception e) {
						e.printStackTrace();
					}
					calendar.set(year, month - 1, 1);
				}
				// Only the month is checked; a failed year parse leaves year 1 and is not
				// rejected.
				if (month < 1)
					throw new IllegalArgumentException("Unparseable date: " + record);
			}
		} catch (IOException ioe) {
			Logger.getLogger(DaysInMonthMap.class.getName()).log(Level.SEVERE, null, ioe);
			calendar = null;
		} finally {
			try {
				fr.close();
			} catch (IOException ioe) {
				Logger.getLogger(DaysInMonthMap.class.getName()).log(Level.WARNING, null, ioe);
			}
		}
	}

	public int daysInMonth() {
		// Example: February 2024 gives 28 + 1 = 29 days, and February 2023 gives 28.
		int year = calendar.get(Calendar.YEAR);
		int[] daysInMonths = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };
		daysInMonths[1] += isLeapYear(year) ? 1 : 0;
		// Calendar.MONTH is zero-based, which matches the array index directly.
		return daysInMonths[calendar.get(Calendar.MONTH)];
	}

	/**
	 * Gregorian rule: divisible by 4, except centuries, which must also be divisible by 400; 2000
	 * is a leap year, 1900 is not.
	 */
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
