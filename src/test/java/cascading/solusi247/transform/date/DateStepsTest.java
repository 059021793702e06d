/*
 * Tests the date steps on epoch-millisecond values: arithmetic, setters, getters, differences,
 * time zones, parsing, formatting and Julian days. Most of it runs through Steps tables with one
 * output per step.
 */
package cascading.solusi247.transform.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.tuple.Fields;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Dates are epoch millis in UTC; ts is 2016-07-25 00:00, a Monday. */
public class DateStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("date");
	private static final String TS = "1469404800000";

	@Test
	public void arithmeticAndFieldSteps() throws Exception {
		Fields in = new Fields("ts", "jan31", "later", "ym", "n", "tz");
		// [4] reads the count from field n, which is 5. AddDay 3 gives 1469404800000 + 3 ×
		// 86400000 = 1469664000000.
		Object[][] steps = {
				{ new AddDay(L), "3", 0 }, { new AddDay(L), "[4]", 0 }, { new AddMonth(L), "1", 1 },
				{ new AddYear(L), "1", 0 }, { new Adds(L), "1,1,1", 0 }, { new SetDay(L), "1", 0 },
				{ new SetMonth(L), "[4]", 0 }, { new SetYear(L), "2015", 0 },
				{ new SetToTimeZone7(L), "yyyy-MM-dd HH:mm:ss", 5 }, { new Diff(L), "", new int[] { 2, 0 } },
				{ new GetDay(L), "", 0 }, { new GetMonth(L), "", 0 }, { new GetYear(L), "", 0 },
				{ new GetDayOfWeek(L), "", 0 }, { new GetDayOfYear(L), "", 0 }, { new LastDay(L), "YYYYMM", 3 },
				{ new LastDay(L), "", 1 }, { new CurrentTimestamp(L), "", 0 }, { new CurrentTimestampString(L), "yyyy", 0 } };
		long before = System.currentTimeMillis();
		List<String> out = Steps.run(tmp.getRoot(), in, Steps.of(steps),
				TS + "\t1454198400000\t1469534400000\t201602\t5\t2016-07-25 10:00:00+0800");
		String[] v = out.get(0).split("\t");
		// AddMonth on Jan 31 lands 29 days later, on Feb 29. SetMonth with 5 gives Jun 25, 30 days
		// before ts. Diff is (1469534400000 − 1469404800000) / 86400000 = 1.5 days. GetDayOfWeek
		// gives 0 for this Monday. Day of year is 182 + 25 = 207 in leap-year 2016.
		assertEquals(Arrays.asList("1469664000000", "1469836800000", "1456704000000", "1500940800000", "1503705600000",
				"1467331200000", "1466812800000", "1437782400000", "1469444400000", "1.5", "25", "07", "2016", "0", "207",
				"29", "31"), Arrays.asList(v).subList(0, 17));
		// The current time is checked against a window around the run rather than a fixed value.
		assertTrue(Long.parseLong(v[17]) >= before && Long.parseLong(v[17]) <= System.currentTimeMillis());
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), v[18]);
	}

	@Test
	public void parseAndFormatSteps() throws Exception {
		Fields in = new Fields("day", "stamp", "ts");
		StringToTimestamp chained = new StringToTimestamp(L);
		TimestampToString format = new TimestampToString(L);
		format.setParameter("dd/MM/yyyy");
		chained.setNextTransform(format);
		Object[][] steps = { { new StringToTimestamp(L), "yyyy-MM-dd", 0 }, { new StringToTimestamp(L), "", 1 },
				{ new TimestampToString(L), "yyyy-MM-dd HH:mm", 2 }, { chained, "", 1 } };
		// With no pattern, "25/07/2016 10:30:00" is read as 10.5 hours after ts. The chained pair
		// parses the same text and formats only the date.
		assertEquals(Arrays.asList(TS + "\t1469442600000\t2016-07-25 00:00\t25/07/2016"),
				Steps.run(tmp.getRoot(), in, Steps.of(steps), "2016-07-25\t25/07/2016 10:30:00\t" + TS));
	}

	@Test
	public void julianSteps() throws Exception {
		Fields in = new Fields("ts", "jd");
		Object[][] steps = { { new TimestampToJulian(L), "", 0 }, { new JulianToTimestamp(L), "", 1 } };
		// 2457594.5 is midnight of ts; 2457594.75 is a quarter day, or 6 hours, later, giving ts +
		// 21600000.
		assertEquals(Arrays.asList("2457594.5\t1469426400000"),
				Steps.run(tmp.getRoot(), in, Steps.of(steps), TS + "\t2457594.75"));
		// 10:00:00 as a Julian day comes back as 10:00:00, not 09:59:59.
		assertEquals(Arrays.asList("2457594.5\t1469440800000"),
				Steps.run(tmp.getRoot(), in, Steps.of(steps), TS + "\t2457594.9166666665"));
		// The demo converts Jul 25 2016 to a Julian day and back.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			// main prints to System.out, so its output is captured, and the stream is restored in
			// finally even if main throws.
			JulianConverter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("JD:2457594.5") && buf.toString().contains("ts from julian :" + TS));
	}
}
