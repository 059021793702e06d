/*
 * Exercises TopN and the sort comparators used on GroupBy sort fields over the same six
 * tab-separated rows. TopN keeps a bounded number of rows per key before grouping. In both tests
 * Buffer247 appends a per-group running number n after the grouping.
 */
package cascading.solusi247.topn;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Each;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.aggregator.Buffer247;
import cascading.tuple.Fields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopNTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Fields ROW = new Fields("key", "val", "tag", "seq");
	static final String[] ROWS = { "a\t3\tx1\t1", "a\t4\tx1\t2", "b\t10\ty1\t3", "a\t5\tx2\t4", "b\t2\ty1\t5", "c\t7\tz1\t6" };

	@Test
	public void keepsTheTopRowsOfEachGroupForALaterGroupBy() throws Exception {
		// Top 2 rows per key by val (numeric, descending), numbered again per key by Buffer247.
		Pipe pipe = new Each(new Pipe("in"), new TopN(ROW, new int[] { 0 }, new int[] { 1 }, new byte[] { 0, 1, 0, 0 }, 2, new int[] { 0 }), Fields.RESULTS);
		// Sorting each group by seq restores input order. Key a keeps vals 4 and 5, dropping 3 as
		// the smallest of 3, 4 and 5. n restarts at 1 for each key.
		pipe = new Every(new GroupBy(pipe, new Fields("key"), new Fields("seq")), new Fields("val"), new Buffer247(new Fields("n")), Fields.ALL);
		assertEquals("[a\t4\tx1\t2\t1, a\t5\tx2\t4\t2, b\t10\ty1\t3\t1, b\t2\ty1\t5\t2, c\t7\tz1\t6\t1]", Flows.run(tmp.getRoot(), pipe, ROW, ROWS).toString());
	}

	@Test
	public void comparatorsOrderGroupBySortFields() throws Exception {
		// Groups come out as a, b, c. The numeric comparators put b's 2 before 10, while
		// ObjectComp and StringComp compare text, where "10" sorts before "2".
		Object[][] cases = { // comparator, val in output order
				{ new DoubleComp(), "3 4 5 2 10 7" },
				{ new ReverseDoubleComp(), "5 4 3 10 2 7" },
				{ new ObjectComp(), "3 4 5 10 2 7" },
				{ new ReverseObjectComp(), "5 4 3 2 10 7" },
				{ new StringComp(), "3 4 5 10 2 7" } };
		for (Object[] c : cases) {
			Fields sort = new Fields("val");
			sort.setComparator("val", (Comparator) c[0]);
			Pipe pipe = new Every(new GroupBy(new Pipe("in"), new Fields("key"), sort), new Fields("val"), new Buffer247(new Fields("n")), Fields.ALL);
			List<String> vals = new ArrayList<String>();
			for (String line : Flows.run(tmp.getRoot(), pipe, ROW, ROWS))
				vals.add(line.split("\t")[1]);
			assertEquals(c[0].getClass().getSimpleName(), c[1], String.join(" ", vals));
		}
	}
}
