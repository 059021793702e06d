/*
 * Runs Aggregator247 in an Every after a GroupBy on key, over six rows of key, val, tag and seq,
 * and compares the output lines with expected values. The aggregate helper names one output field
 * per requested aggregation and registers each aggregation with its argument position and type
 * code. It then runs the pipe through Flows.run, and the rows come back in key order a, b, c.
 */
package cascading.solusi247.aggregator;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Aggregator247Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Fields FIELDS = new Fields("key", "val", "tag", "seq");
	static final String NAMES = "key,val,tag,seq";
	static final byte[] TYPES = { 0, 3, 0, 3 };
	static final String[] ROWS = { "a\t3\tx1\t1", "a\t4\tx1\t2", "b\t10\ty1\t3", "a\t5\tx2\t4", "b\t2\ty1\t5",
			"c\t7\tz1\t6" };

	/** Groups the rows by key (sorted on tag, seq) and runs the aggregations, one per entry {agg, argPos, type}. */
	private List<String> aggregate(boolean emptyRejected, Object[]... aggs) throws Exception {
		String[] names = new String[aggs.length];
		// Slot 0 stays 0 for the key field, and aggregation i writes to slot i + 1, which is the
		// output position passed to addAggregator.
		byte[] outTypes = new byte[aggs.length + 1];
		for (int i = 0; i < aggs.length; i++) {
			names[i] = "r" + i;
			outTypes[i + 1] = (byte) (int) (Integer) aggs[i][2];
		}
		Aggregator247 agg = new Aggregator247(new Fields(names), outTypes, outTypes, emptyRejected);
		agg.setLabel("AGG_test");
		agg.setOutputFields(new Fields("key").append(new Fields(names)));
		for (int i = 0; i < aggs.length; i++) {
			agg.addAggregator((Aggregation) aggs[i][0], (Integer) aggs[i][1], 0, i + 1, (Integer) aggs[i][2], "A" + i);
		}
		// The secondary sort on tag and then seq fixes the order First and Last see: group a reads
		// x1, x1, x2, so First gives x1 and Last gives x2.
		Pipe group = new GroupBy(new Pipe("in"), new Fields("key"), new Fields("tag", "seq"));
		return Flows.run(tmp.getRoot(), new Every(group, FIELDS, agg, Fields.ALL), FIELDS, ROWS);
	}

	@Test
	public void plainAggregations() throws Exception {
		// For a (val 3, 4, 5) the sum is 12, the count 3 and the mean 4, and the deviation divides
		// the squares 1 + 0 + 1 by n - 1 to give 1.0. For b (10, 2) the squares 16 + 16 over 1
		// give sqrt 32 = 5.657, and the median averages 2 and 10 to 6.0.
		assertEquals(Arrays.asList("a\t12.0\t3\t4.0\t1.0\tx1\tx2\t3\t5\t4\t2", "b\t12.0\t2\t6.0\t5.656854249492381\ty1\ty1\t2\t10\t6.0\t1",
				"c\t7.0\t1\t7.0\t0.0\tz1\tz1\t7\t7\t7\t1"),
				aggregate(false, new Object[] { new Sum(), 1, 6 }, new Object[] { new Count(), 1, 4 },
						new Object[] { new Average(), 1, 6 }, new Object[] { new StandardDeviation(), 1, 6 },
						new Object[] { new First(), 2, 0 }, new Object[] { new Last(), 2, 0 },
						new Object[] { new Min(), 1, 3 }, new Object[] { new Max(), 1, 3 },
						new Object[] { new Median(), 1, 0 }, new Object[] { new CountDistinct(), 2, 0 }));
		// an int deviation takes the mean of seq 1,2,4 untruncated
		assertEquals(Arrays.asList("a\t1.5275252316519465", "b\t1.4142135623730951", "c\t0.0"),
				aggregate(false, new Object[] { new StandardDeviation(), 3, 3 }));
	}

	@Test
	public void conditionAndCalculationAggregations() throws Exception {
		// Only rows with val above 3 pass the condition: a keeps 4 and 5, giving count 2, sum 9
		// and min 4. The calculations apply per row, so a's product sum is 3·1 + 4·2 + 5·4 = 31
		// and its average of 1 + val is 5.
		assertEquals(Arrays.asList("a\t2\t9.0\t4.5\t4.0\t5.0\t31.0\t5.0\t10.0",
				"b\t1\t10.0\t10.0\t10.0\t10.0\t40.0\t7.0\t20.0", "c\t1\t7.0\t7.0\t7.0\t7.0\t42.0\t8.0\t14.0"),
				aggregate(false, new Object[] { new ConditionCount("&(val]3)", NAMES, TYPES, 0), 1, 4 },
						new Object[] { new ConditionSum("&(val]3)", NAMES, TYPES, 0), 1, 6 },
						new Object[] { new ConditionAverage("&(val]3)", NAMES, TYPES, 0), 1, 6 },
						new Object[] { new ConditionMin("&(val]3)", NAMES, TYPES, 0), 1, 6 },
						new Object[] { new ConditionMax("|(val]3 tag=x2)", NAMES, TYPES, 0), 1, 6 },
						new Object[] { new CalculationSum("*(val seq)", NAMES, TYPES, 6), 1, 6 },
						new Object[] { new CalculationAverage("+(1 val)", NAMES, TYPES, 6), 1, 6 },
						new Object[] { new CalculationMax("*(2 val)", NAMES, TYPES, 6), 1, 6 }));
		// a row whose outputs are all empty (zero) is dropped only when empty rows are rejected
		Object[] overSix = { new ConditionSum("&(val]6)", NAMES, TYPES, 0), 1, 6 };
		assertEquals(Arrays.asList("a\t0.0", "b\t10.0", "c\t7.0"), aggregate(false, overSix));
		// Group a has no val above 6, so its only output is 0.0, and that row is dropped once
		// empty rows are rejected.
		assertEquals(Arrays.asList("b\t10.0", "c\t7.0"), aggregate(true, overSix));
	}
}
