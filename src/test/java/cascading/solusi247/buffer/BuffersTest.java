/*
 * Checks each buffer by running it in an Every after a GroupBy on key and comparing the output as
 * one string. The input is either six raw rows of key, val, tag and seq or combined pieces of key
 * and val. The run helper sets the buffer's input, group and sort fields, its parameter and its
 * field type codes before building the pipe, so every buffer is configured the same way. The raw
 * groups hold val a: 3, 4, 5; b: 10, 2; c: 7.
 */
package cascading.solusi247.buffer;

import static org.junit.Assert.assertEquals;

import cascading.operation.aggregator.Count;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.topn.ReverseDoubleComp;
import cascading.tuple.Fields;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuffersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Fields ROW = new Fields("key", "val", "tag", "seq");
	static final Fields TYPED = ROW.applyTypes(String.class, Double.class, String.class, Integer.class);
	static final String[] ROWS = { "a\t3\tx1\t1", "a\t4\tx1\t2", "b\t10\ty1\t3", "a\t5\tx2\t4", "b\t2\ty1\t5", "c\t7\tz1\t6" };
	/** Pieces as Combiner247 joins them with Ò: sums a 10, b 5, c 7; pieces a 3, b 2, c 1. */
	static final String[] PIECES = { "a\t2Ò3", "a\t5", "b\t4Ò1", "c\t7" };

	/** Groups the rows by key (sorted by sort), runs the buffer over args; lines joined by "; ", tabs as ",". */
	String run(BaseBuffer247 buffer, String args, String sort, String param, byte type, Fields selector, Fields fields, String... rows) throws Exception {
		buffer.setInputField(args);
		buffer.setGroupField("key");
		buffer.setSortField(sort);
		buffer.setParameter(param);
		buffer.setInputFieldType(new byte[] { type, 3 });
		buffer.setOutputFieldType(new byte[] { 0, 6 });
		// An empty sort gives the GroupBy no secondary sort at all.
		Fields sortFields = sort.isEmpty() ? null : new Fields(sort);
		// Only the exact name val gets this comparator. The Ranking test at limit 1 expects a's
		// row with val 5, so val sorts from high to low.
		if (sort.equals("val"))
			sortFields.setComparator("val", new ReverseDoubleComp());
		Pipe pipe = new GroupBy(new Pipe("in"), new Fields("key"), sortFields);
		// The comma list becomes the argument fields, and the selector decides whether the input
		// fields stay beside the results.
		pipe = new Every(pipe, new Fields(args.split(",")), buffer, selector);
		// Tabs become commas so each case fits on one line, which means a field holding a comma
		// reads the same as two fields.
		return String.join("; ", Flows.run(tmp.getRoot(), pipe, fields, rows)).replace('\t', ',');
	}

	@Test
	public void rankingNumbersSortedRowsUpToTheLimit() throws Exception {
		// Sorted by seq with limit 2, group a ranks seq 1 and 2 and drops seq 4. Groups b and c
		// have at most two rows, so all of theirs are kept.
		assertEquals("a,3,x1,1,1; a,4,x1,2,2; b,10,y1,3,1; b,2,y1,5,2; c,7,z1,6,1",
				run(new Ranking(new Fields("rank")), "val,seq", "seq", "2", (byte) 6, Fields.ALL, ROW, ROWS));
		assertEquals("a,5,x2,4,1; b,10,y1,3,1; c,7,z1,6,1", run(new Ranking(new Fields("rank")), "val", "val", "1", (byte) 6, Fields.ALL, ROW, ROWS));
	}

	@Test
	public void topAndBottomNEmitTheirGroupsAtTheEnd() throws Exception {
		Object[][] cases = { // buffer, parameter, groups kept (sorted by value, descending)
				{ new TopNSum(new Fields("key", "v")), "val,2,Y", "a,12.0; b,12.0" },
				{ new TopNCount(new Fields("key", "v")), "2,Y", "a,3; b,2" },
				{ new TopNAvg(new Fields("key", "v")), "val,2,Y", "c,7.0; b,6.0" },
				{ new TopNMax(new Fields("key", "v")), "val,2,Y", "b,10.0; c,7.0" },
				{ new TopNMin(new Fields("key", "v")), "val,2,Y", "c,7.0; a,3.0" },
				{ new BottomNSum(new Fields("key", "v")), "val,2,Y", "b,12.0; c,7.0" },
				{ new BottomNCount(new Fields("key", "v")), "2,Y", "b,2; c,1" },
				{ new BottomNAvg(new Fields("key", "v")), "val,2,Y", "b,6.0; a,4.0" },
				{ new BottomNMax(new Fields("key", "v")), "val,2,Y", "c,7.0; a,5.0" },
				{ new BottomNMin(new Fields("key", "v")), "val,2,Y", "a,3.0; b,2.0" } };
		// TYPED makes val a Double, RESULTS keeps only key and v, and the class name labels a
		// failing case. For example, sums a 12, b 12, c 7 keep a and b, while averages a 4, b 6, c
		// 7 keep c and b.
		for (Object[] c : cases)
			assertEquals(c[0].getClass().getSimpleName(), c[2], run((BaseBuffer247) c[0], "val", "", (String) c[1], (byte) 6, Fields.RESULTS, TYPED, ROWS));

		// The emitted groups reach a second GroupBy: both sums of 12.0 meet there.
		TopNSum top = new TopNSum(new Fields("key", "sum"));
		top.setInputField("val");
		top.setGroupField("key");
		top.setParameter("val,2");
		top.setOutputFieldType(new byte[] { 0, 6 });
		Pipe pipe = new Every(new GroupBy(new Pipe("in"), new Fields("key")), new Fields("val"), top, Fields.RESULTS);
		pipe = new Every(new GroupBy(pipe, new Fields("sum")), new Count(), Fields.ALL);
		assertEquals("[12.0\t2]", Flows.run(tmp.getRoot(), pipe, ROW, ROWS).toString());
	}

	@Test
	public void groupsWithoutValuesOrWithPipesInTheirKey() throws Exception {
		// Group "b|c" holds the separator "|"; group d has no value.
		String[] rows = { "a\t3\tx1\t1", "a\t5\tx1\t2", "a\t7\tx2\t3", "b|c\t10\ty1\t4", "b|c\t2\ty1\t5", "d\t\tz1\t6" };
		// Group d's empty val adds 0.0 to its sum, yet the row still counts once, so BottomNSum
		// and BottomNCount both keep d; the key b|c comes through whole.
		Object[][] cases = {
				{ new TopNSum(new Fields("key", "v")), "val,2,Y", "a,15.0; b|c,12.0" },
				{ new TopNCount(new Fields("key", "v")), "2,Y", "a,3; b|c,2" },
				{ new TopNAvg(new Fields("key", "v")), "val,2,Y", "b|c,6.0; a,5.0" },
				{ new TopNMax(new Fields("key", "v")), "val,2,Y", "b|c,10.0; a,7.0" },
				{ new TopNMin(new Fields("key", "v")), "val,2,Y", "a,3.0; b|c,2.0" },
				{ new BottomNSum(new Fields("key", "v")), "val,2,Y", "b|c,12.0; d,0.0" },
				{ new BottomNCount(new Fields("key", "v")), "2,Y", "b|c,2; d,1" },
				{ new BottomNMax(new Fields("key", "v")), "val,2,Y", "b|c,10.0; a,7.0" },
				{ new BottomNMin(new Fields("key", "v")), "val,2,Y", "a,3.0; b|c,2.0" } };
		for (Object[] c : cases)
			assertEquals(c[0].getClass().getSimpleName(), c[2], run((BaseBuffer247) c[0], "val", "", (String) c[1], (byte) 6, Fields.RESULTS, TYPED, rows));

		// Piece values are a: 2, 3, 4 (sum 9, mean 3), b|c: 6, 1 (sum 7, mean 3.5) and d: none.
		// Unlike BottomNCount on the raw empty row, PostBottomNCount counts d as 0.
		String[] pieces = { "a\t2Ò3Ò4", "b|c\t6Ò1", "d\t" };
		Object[][] post = {
				{ new PostTopNSum(new Fields("key", "v")), "a,9.0; b|c,7.0" },
				{ new PostTopNCount(new Fields("key", "v")), "a,3; b|c,2" },
				{ new PostTopNAvg(new Fields("key", "v")), "b|c,3.5; a,3.0" },
				{ new PostTopNMax(new Fields("key", "v")), "b|c,6.0; a,4.0" },
				{ new PostTopNMin(new Fields("key", "v")), "a,2.0; b|c,1.0" },
				{ new PostBottomNSum(new Fields("key", "v")), "b|c,7.0; d,0.0" },
				{ new PostBottomNCount(new Fields("key", "v")), "b|c,2; d,0" },
				{ new PostBottomNAvg(new Fields("key", "v")), "b|c,3.5; a,3.0" },
				{ new PostBottomNMax(new Fields("key", "v")), "b|c,6.0; a,4.0" },
				{ new PostBottomNMin(new Fields("key", "v")), "a,2.0; b|c,1.0" } };
		for (Object[] c : post)
			assertEquals(c[0].getClass().getSimpleName(), c[1], run((BaseBuffer247) c[0], "val", "", "val,2,Y", (byte) 6, Fields.RESULTS, new Fields("key", "val"), pieces));
	}

	@Test
	public void postBuffersMergeCombinerPieces() throws Exception {
		// A row's pieces merge with the other rows of its group: a's pieces 2, 3 and 5 give mean
		// 10 / 3 and min 2, and b's pieces 4 and 1 give mean 2.5.
		Object[][] cases = {
				{ new PostTopNSum(new Fields("key", "v")), "a,10.0; c,7.0" },
				{ new PostTopNCount(new Fields("key", "v")), "a,3; b,2" },
				{ new PostTopNAvg(new Fields("key", "v")), "c,7.0; a,3.3333333333333335" },
				{ new PostTopNMax(new Fields("key", "v")), "c,7.0; a,5.0" },
				{ new PostTopNMin(new Fields("key", "v")), "c,7.0; a,2.0" },
				{ new PostBottomNSum(new Fields("key", "v")), "c,7.0; b,5.0" },
				{ new PostBottomNCount(new Fields("key", "v")), "b,2; c,1" },
				{ new PostBottomNAvg(new Fields("key", "v")), "a,3.3333333333333335; b,2.5" },
				{ new PostBottomNMax(new Fields("key", "v")), "a,5.0; b,4.0" },
				{ new PostBottomNMin(new Fields("key", "v")), "a,2.0; b,1.0" } };
		Fields kv = new Fields("key", "val");
		for (Object[] c : cases)
			assertEquals(c[0].getClass().getSimpleName(), c[1], run((BaseBuffer247) c[0], "val", "", "val,2,Y", (byte) 6, Fields.RESULTS, kv, PIECES));

		// Pieces "value|payload": one rank per payload, ascending or descending (limit 2) by value.
		String[] ranked = { "a\t3|p1Ò5|p2", "a\t3|p3", "b\t1" };
		Fields out = new Fields("key", "p", "v", "r");
		assertEquals("a,p1,3,1; a,p3,3,2; a,p2,5,3; b,1,1,1", run(new PostRanking(new Fields("p", "v", "r")), "val", "", "val", (byte) 3, out, kv, ranked));
		assertEquals("a,p2,5,1; a,p1,3,2; b,1,1,1", run(new PostRankingDesc(new Fields("p", "v", "r")), "val", "", "val,,2", (byte) 3, out, kv, ranked));
		// A piece whose value does not parse as the field's type ranks after the numbers.
		String[] unparsed = { "a\t3|p1Ò|p2", "a\t5|p3" };
		assertEquals("a,p1,3,1; a,p3,5,2; a,p2,,3", run(new PostRanking(new Fields("p", "v", "r")), "val", "", "val", (byte) 3, out, kv, unparsed));
		assertEquals("a,p3,5,1; a,p1,3,2; a,p2,,3", run(new PostRankingDesc(new Fields("p", "v", "r")), "val", "", "val", (byte) 3, out, kv, unparsed));
		// Pieces "name|x|y": running totals of x and y over the names in order.
		assertEquals("a,m,1|2,1,2; a,m,3|4,4,6; a,n,5|5,9,11", run(new PostAccumulation(new Fields("n", "p", "x", "y")), "val", "", "val", (byte) 3,
				new Fields("key", "n", "p", "x", "y"), kv, "a\tm|1|2Òn|5|5", "a\tm|3|4"));
	}

	@Test
	public void accumulationsCountsRoutesAndDimensions() throws Exception {
		Fields keyed = new Fields("key", "r");
		// These are running totals of val in seq order: for a, 3, then 3 + 4 = 7, then 7 + 5 = 12.
		// Accumulations adds a second total, of seq, which for a runs 1, 3, 7.
		assertEquals("a,3.0; a,7.0; a,12.0; b,10.0; b,12.0; c,7.0", run(new Accumulation(new Fields("r")), "val,seq", "seq", "val", (byte) 6, keyed, ROW, ROWS));
		assertEquals("a,3.0,1.0; a,7.0,3.0; a,12.0,7.0; b,10.0,3.0; b,12.0,8.0; c,7.0,6.0",
				run(new Accumulations(new Fields("r", "s")), "val,seq", "seq", "val,seq", (byte) 6, new Fields("key", "r", "s"), ROW, ROWS));
		assertEquals("a,3; b,2; c,1", run(new HavingCount(new Fields("r")), "val", "", "", (byte) 6, keyed, ROW, ROWS));
		// With y in the parameter, each tag change also carries its seq: a's tags x1 (seq 1), x1,
		// x2 (seq 4) give 1-x1 and 4-x2. Without y, only the tags remain.
		assertEquals("a,1-x1,4-x2; b,3-y1; c,6-z1", run(new Route(new Fields("r")), "tag,seq", "seq", "tag,y", (byte) 0, keyed, ROW, ROWS));
		assertEquals("a,x1,x2; b,y1; c,z1", run(new Route(new Fields("r")), "tag,seq", "seq", "tag", (byte) 0, keyed, ROW, ROWS));
		// Each tag version runs from its first seq to the next version's first seq, so a's x1
		// spans 1 to 4, and each latest version has an empty end.
		assertEquals("a,x1|1,1,4; a,x2|2,4,; b,y1|3,3,; c,z1|6,6,", run(new SlowlyChangeDimension(new Fields("r", "from", "to")), "tag,seq", "seq", "tag",
				(byte) 0, new Fields("key", "r", "from", "to"), ROW, ROWS));

		// Sort keys of two fields whose first value is empty (read as null) keep their separator.
		Route route = new Route(new Fields("r"));
		route.setInputField("tag,seq");
		route.setSortField("tag,seq");
		route.setParameter("seq,y");
		Pipe pipe = new Every(new GroupBy(new Pipe("in"), new Fields("key"), new Fields("tag", "seq")), new Fields("tag", "seq"), route, keyed);
		assertEquals("[a\tnull:1-1,x1:2-2]", Flows.run(tmp.getRoot(), pipe, ROW, "a\t3\t\t1", "a\t4\tx1\t2").toString());
	}
}
