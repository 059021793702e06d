/*
 * Exercises Combiner247, which aggregates rows per key inside an Each before any grouping and
 * emits partial results. The first test traces SUM, a conditional COUNT and AVG on two keys, then
 * reruns the same instance on the local platform. The second shows long-typed aggregates taking
 * decimal text. totals feeds one row set through GroupBy and Aggregator247 with and without the
 * combiner, and the last test requires the same totals from both.
 */
package cascading.solusi247.transform;

import static org.junit.Assert.assertEquals;

import cascading.flow.local.LocalFlowConnector;
import cascading.operation.Insert;
import cascading.pipe.Each;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.aggregator.Aggregation;
import cascading.solusi247.aggregator.Aggregator247;
import cascading.solusi247.aggregator.CntDist;
import cascading.solusi247.aggregator.Max;
import cascading.solusi247.aggregator.PostCountDistinct;
import cascading.solusi247.aggregator.Sum;
import cascading.scheme.local.TextDelimited;
import cascading.tap.local.FileTap;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Combiner247Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void combinerEmitsHeldGroupsAtTheEnd() throws Exception {
		Fields in = new Fields("KOTA", "SALES", "UNIT", "PRICE");
		Fields out = new Fields("KOTA", "SALES", "PRICE", "CNT", "AVG");
		String[] rows = { "BDG\tS1\t20\t1500", "BDG\tS1\t5\t1000", "JKT\tS2\t3\t200" };
		// SUM of PRICE, COUNT of rows with UNIT > 4, AVG of PRICE (held as its running sum)
		Combiner247 combiner = new Combiner247(out, new int[] { 0, 1 }, new int[] { 3, 2, 3 }, new int[] { 2, 8, 4 },
				new byte[] { 0, 0, 6, 3, 6 }, new int[] { 0, 1, 2, 3, 4 }, 100, "-,&(UNIT]4),-", "KOTA,SALES,UNIT,PRICE");
		combiner.setInType(new byte[] { 0, 0, 3, 3 });
		combiner.setLabel("COM_test");
		// BDG/S1 sums 1500 + 1000 = 2500.0 and counts both rows, since UNIT 20 and 5 exceed 4.
		// JKT's only UNIT is 3, so its count is 0.
		assertEquals(Arrays.asList("BDG\tS1\t2500.0\t2\t2500.0", "JKT\tS2\t200.0\t0\t200.0"),
				Flows.sorted(Flows.run(tmp.getRoot(), new Each(new Pipe("in"), in, combiner), in, rows)));
		// the local platform runs this same instance, and its conditions hold again for a second run
		File src = Flows.write(tmp.getRoot(), "local.txt", rows);
		for (int run = 1; run <= 2; run++) {
			// Each run writes a separate output directory, so run 2's lines come only from run 2.
			File dst = new File(tmp.getRoot(), "local-out-" + run);
			new LocalFlowConnector().connect(new FileTap(new TextDelimited(in, "\t"), src.getPath()),
					new FileTap(new TextDelimited(Fields.ALL, "\t"), dst.getPath()), new Each(new Pipe("in"), in, combiner)).complete();
			assertEquals("run " + run, Arrays.asList("BDG\tS1\t2500.0\t2\t2500.0", "JKT\tS2\t200.0\t0\t200.0"), Flows.sorted(Flows.lines(dst)));
		}
	}

	/** Long (type 4) SUM, MAX and MIN take decimal text on every row of a key, as on the first. */
	@Test
	public void longAggregatesTakeDecimalText() throws Exception {
		Fields in = new Fields("KOTA", "PRICE");
		// Codes 2, 0 and 1 give SUM, MAX and MIN in the order of the output names, all on PRICE
		// (field 1).
		Combiner247 combiner = new Combiner247(new Fields("KOTA", "SUM", "MAX", "MIN"), new int[] { 0 }, new int[] { 1, 1, 1 },
				new int[] { 2, 0, 1 }, new byte[] { 0, 4, 4, 4 }, new int[] { 0, 1, 2, 3 }, 100, "-,-,-", "KOTA,PRICE");
		combiner.setInType(new byte[] { 0, 4 });
		// 7.5 and 10.2 are taken as 7 and 10, so SUM is 7 + 10 = 17, MAX 10 and MIN 7.
		assertEquals(Arrays.asList("BDG\t17\t10\t7"),
				Flows.run(tmp.getRoot(), new Each(new Pipe("in"), in, combiner), in, "BDG\t7.5", "BDG\t10.2"));
	}

	/** Combiner247 (flushing at every new key) or not, then GroupBy key and Aggregator247 over the partial results. */
	private List<String> totals(boolean combine) throws Exception {
		Fields in = new Fields("key", "val", "tag");
		Fields part = new Fields("key", "sum", "cnt", "max", "tags");
		String[] rows = { "a\t3\tx1", "a\t4\tx1", "b\t10\ty1", "a\t5\tx2", "b\t2\ty1", "c\t7\tz1" };
		Pipe pipe = new Pipe("in");
		if (combine) {
			// The combiner reads val three times and tag once. Because the b row interrupts key a,
			// a reaches the GroupBy as two partial rows: one for vals 3 and 4, one for val 5. The
			// later Sum, Max and CntDist must merge them.
			Combiner247 combiner = new Combiner247(part, new int[] { 0 }, new int[] { 1, 1, 1, 2 }, new int[] { 2, 3, 0, 9 },
					new byte[] { 0, 6, 4, 6, 0 }, new int[] { 0, 1, 2, 3, 4 }, 1, "-,-,-,-", "key,val,tag");
			combiner.setInType(new byte[] { 0, 3, 0 });
			pipe = new Each(pipe, in, combiner);
		} else {
			// Without the combiner each row gets a constant one, so the cnt column can be a Sum of
			// ones.
			pipe = new Each(pipe, new Insert(new Fields("one"), 1), Fields.ALL);
		}
		Fields results = new Fields("sum", "cnt", "max", "dist", "pdist");
		byte[] types = { 0, 6, 4, 6, 4, 4 };
		Aggregator247 agg = new Aggregator247(results, types, types);
		agg.setOutputFields(new Fields("key").append(results));
		Aggregation[] aggs = { new Sum(), new Sum(), new Max(), new CntDist(), new PostCountDistinct() };
		// Positions index argFields. On the combined path they are sum, cnt, max and tags (1 to 4,
		// tags twice). On the plain path they are val, one, val, tag, tag.
		int[] args = combine ? new int[] { 1, 2, 3, 4, 4 } : new int[] { 1, 3, 1, 2, 2 };
		for (int i = 0; i < aggs.length; i++) {
			// types[i + 1] is the type of aggregator i, because types[0] belongs to key.
			agg.addAggregator(aggs[i], args[i], 0, i + 1, types[i + 1], "A" + i);
		}
		Fields argFields = combine ? part : new Fields("key", "val", "tag", "one");
		Pipe every = new Every(new GroupBy(pipe, new Fields("key")), argFields, agg, Fields.ALL);
		return Flows.run(tmp.getRoot(), every, in, rows);
	}

	@Test
	public void combinerBeforeGroupByGivesTheSameTotals() throws Exception {
		// For a: 3 + 4 + 5 = 12.0, three rows, max 5.0, and tags x1 and x2 give 2 distinct values.
		List<String> expected = Arrays.asList("a\t12.0\t3\t5.0\t2\t2", "b\t12.0\t2\t10.0\t1\t1", "c\t7.0\t1\t7.0\t1\t1");
		assertEquals(expected, totals(false));
		assertEquals(expected, totals(true));
	}
}
