/*
 * Tests that Running, used as an Every buffer after a GroupBy keyed on KEY and sorted on price,
 * adds running aggregate columns to every row of each group. Each test sets the input fields and a
 * list of aggregate items, runs the rows through Flows.run, and compares whole tab-separated
 * output lines, so the expected strings also fix the number formats of each column.
 */
package cascading.solusi247.buffer;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunningTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void emitsRunningValuesPerRowOfEachSortedGroup() throws Exception {
		Running running = new Running(new Fields("SUM", "COUNT", "AVG", "MAX", "RANK"));
		running.setInputField("UNIT,price");
		// Trace for group a, sorted as price 1000 then 1500: SUM:price gives 1000.0 then 2500.0,
		// COUNT gives 1 then 2, and AVG:price*UNIT averages 5*1000=5000 and 20*1500=30000, giving
		// 5000.0 then 17500.0.
		running.setParameter("SUM:price,COUNT,AVG:price*UNIT,MAX:UNIT,RANKING:price");
		// The secondary sort on price puts a's 1000 row first, even though the input lists the
		// 1500 row before it.
		Pipe pipe = new GroupBy(new Pipe("in"), new Fields("KEY"), new Fields("price"));
		pipe = new Every(pipe, new Fields("UNIT", "price"), running, Fields.ALL);

		// Reset between groups: b starts again from its own first row.
		assertEquals(Arrays.asList(
				"a\t5\t1000\t1000.0\t1\t5000.0\t5\t1",
				"a\t20\t1500\t2500.0\t2\t17500.0\t20.0\t2",
				"b\t3\t200\t200.0\t1\t600.0\t3\t1"),
				Flows.run(tmp.getRoot(), pipe, new Fields("KEY", "UNIT", "price"), "b\t3\t200", "a\t20\t1500", "a\t5\t1000"));
	}

	@Test
	public void operandsOutsideTheInputFieldsAreReadByName() throws Exception {
		// price is not listed in the input fields, so every item below is read as an expression.
		Running running = new Running(new Fields("SUM", "AVG", "MAX", "MIN", "MEDIAN", "STD"));
		running.setInputField("UNIT");
		// MIN:price*UNIT stays 5000.0 because 5000 is less than 30000. STD over 1000 and 1500 is
		// sqrt((250²+250²)/1)=353.55…, which is the sample deviation with n-1, and it is 0.0 for
		// the single first row.
		running.setParameter("SUM:price,AVG:price,MAX:price,MIN:price*UNIT,MEDIAN:price,STD:price");
		Pipe pipe = new GroupBy(new Pipe("in"), new Fields("KEY"), new Fields("price"));
		pipe = new Every(pipe, new Fields("UNIT", "price"), running, Fields.ALL);

		assertEquals(Arrays.asList(
				"a\t5\t1000\t1000.0\t1000.0\t1000.0\t5000.0\t1000.0\t0.0",
				"a\t20\t1500\t2500.0\t1250.0\t1500.0\t5000.0\t1250.0\t353.5533905932738"),
				Flows.run(tmp.getRoot(), pipe, new Fields("KEY", "UNIT", "price"), "a\t20\t1500", "a\t5\t1000"));
	}
}
