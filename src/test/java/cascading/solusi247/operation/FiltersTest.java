/*
 * Checks the condition filters on six rows of key, val and tag. Most tests pass one filter through
 * an Each pipe and compare the survivors in input order. Conditions are built from seven parallel
 * arrays (opening parenthesis, Not, column, operator, value, closing parenthesis, connector) plus
 * an optional byte array of column types: with the types, val compares as a number, and without
 * them, as text. The last two tests build flows with several tails. One checks the accepted and
 * rejected rows and the counters under a label; the other checks that the splitter tails pass
 * every row through unchanged.
 */
package cascading.solusi247.operation;

import static org.junit.Assert.assertEquals;

import cascading.flow.Flow;
import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.operation.Filter;
import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextDelimited;
import cascading.solusi247.Flows;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FiltersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Fields FIELDS = new Fields("key", "val", "tag");
	private static final String[] ROWS = { "a\t3\tx1", "a\t4\tx1", "b\t10\ty1", "a\t5\tx2", "b\t2\ty1", "c\t7\tz1" };
	/**
	 * One entry per field; the 3 on val makes its comparisons numeric, as the first test's lone
	 * condition shows.
	 */
	private static final byte[] TYPES = { 0, 3, 0 };

	/** (val > 3) AND NOT (tag Start With y), optionally typed. */
	private static String[][] valOverThreeNotY() {
		// Column i across the rows forms condition i, giving ( VAL > 3 ) AND ( Not tag Start With
		// y ); VAL in upper case still finds the val field.
		return new String[][] { { "(", "(" }, { "", "Not" }, { "VAL", "tag" }, { ">", "Start With" }, { "3", "y" },
				{ ")", ")" }, { "AND", "" } };
	}

	/**
	 * Runs the filter over ROWS with the temporary root as working folder and returns the
	 * surviving lines.
	 */
	private List<String> filter(Filter filter) throws Exception {
		return Flows.run(tmp.getRoot(), new Each(new Pipe("in"), FIELDS, filter), FIELDS, ROWS);
	}

	@Test
	public void keepAndRemoveEvaluateConditionsTypedAndAsText() throws Exception {
		String[][] c = valOverThreeNotY();
		// Traced typed: a,4 and a,5 pass on val and tag, as does c,7; a,3 fails 3 > 3, and both b
		// rows have tags starting with y.
		List<String> kept = Arrays.asList("a\t4\tx1", "a\t5\tx2", "c\t7\tz1");
		List<String> removed = Arrays.asList("a\t3\tx1", "b\t10\ty1", "b\t2\ty1");
		// Keep and remove split the six rows into two groups of three, each in input order.
		assertEquals(kept, filter(new KeepFilter247(c[0], c[1], c[2], c[3], c[4], c[5], c[6], TYPES)));
		assertEquals(removed, filter(new RemoveFilter247(c[0], c[1], c[2], c[3], c[4], c[5], c[6], TYPES)));
		// a lone val > 3: typed, 10 > 3; as text, "10" < "3"
		String[] none = { "" };
		assertEquals(Arrays.asList("a\t4\tx1", "b\t10\ty1", "a\t5\tx2", "c\t7\tz1"), filter(new KeepFilter247(none, none,
				new String[] { "val" }, new String[] { ">" }, new String[] { "3" }, none, none, TYPES)));
		// Without types, the lone val > 3 drops "10" as text and happens to give the same three
		// rows as the typed compound condition.
		assertEquals(kept, filter(new KeepFilter247(none, none, new String[] { "val" }, new String[] { ">" },
				new String[] { "3" }, none, none)));
	}

	@Test
	public void fourArgumentConstructorsAndTextOperatorsOnTypedColumns() throws Exception {
		String[] val = { "val" }, none = { "" };
		// without parentheses or Not, as text: "4", "5" and "7" are above "3", "10" is not
		assertEquals(Arrays.asList("a\t4\tx1", "a\t5\tx2", "c\t7\tz1"),
				filter(new KeepFilter247(val, new String[] { ">" }, new String[] { "3" }, none)));
		assertEquals(Arrays.asList("a\t3\tx1", "b\t10\ty1", "b\t2\ty1"),
				filter(new RemoveFilter247(val, new String[] { ">" }, new String[] { "3" }, none)));
		// val is typed int: Start With and Is Number read its text
		String[] startsWithOne = { "Start With" }, one = { "1" };
		// Read as text, only 10 starts with 1.
		assertEquals(Arrays.asList("b\t10\ty1"),
				filter(new KeepFilter247(none, none, val, startsWithOne, one, none, none, TYPES)));
		assertEquals(Arrays.asList("a\t3\tx1", "a\t4\tx1", "a\t5\tx2", "b\t2\ty1", "c\t7\tz1"),
				filter(new RemoveFilter247(none, none, val, startsWithOne, one, none, none, TYPES)));
		// Every val is numeric, so all six rows are kept.
		assertEquals(Arrays.asList(ROWS),
				filter(new KeepFilter247(none, none, val, new String[] { "Is Number" }, none, none, none, TYPES)));
		// Is Date: month 13 is no date, it does not roll over into the next year
		String[] isDate = { "Is Date" }, pattern = { "yyyyMMdd" };
		String[] dates = { "d\t20240131\tx", "d\t20241301\tx" };
		// In the four-argument form the date pattern goes in the value slot.
		assertEquals(Arrays.asList(dates[0]), Flows.run(tmp.getRoot(),
				new Each(new Pipe("in"), FIELDS, new KeepFilter247(val, isDate, pattern, none)), FIELDS, dates));
		assertEquals(Arrays.asList(dates[1]), Flows.run(tmp.getRoot(),
				new Each(new Pipe("in"), FIELDS, new RemoveFilter247(val, isDate, pattern, none)), FIELDS, dates));
	}

	@Test
	public void parenthesisedOrBindsBeforeAnd() throws Exception {
		// key = c AND (val < 3 OR tag = y1) keeps nothing of c; (key = c OR val < 3) AND tag In List z1,y1
		String[] open = { "(", "", "" };
		String[] not = { "", "", "" };
		String[] names = { "key", "val", "tag" };
		String[] ops = { "=", "<", "In List" };
		String[] values = { "c", "3", "z1,y1" };
		String[] close = { "", ")", "" };
		String[] conn = { "OR", "AND", "" };
		// Trace: b,2,y1 passes on val < 3 and on y1 being listed, and c,7,z1 passes on key = c and
		// z1; a,3,x1 fails because 3 < 3 is false and x1 is not listed.
		assertEquals(Arrays.asList("b\t2\ty1", "c\t7\tz1"),
				filter(new KeepFilter247(open, not, names, ops, values, close, conn, TYPES)));
	}

	@Test
	public void notFilterInvertsItsFilter() throws Exception {
		Filter inList = new KeepFilter247(new String[] { "" }, new String[] { "" }, new String[] { "key" },
				new String[] { "In List" }, new String[] { "a,c" }, new String[] { "" }, new String[] { "" });
		// NotFilter passes exactly what its inner filter drops: keys a and c are listed, so only
		// the two b rows remain.
		assertEquals(Arrays.asList("b\t10\ty1", "b\t2\ty1"), filter(new NotFilter(inList)));
	}

	@Test
	public void splitFilterTailsHoldEveryRowOnceAndCountUnderTheirLabels() throws Exception {
		String[][] c = valOverThreeNotY();
		KeepFilter247 keep = new KeepFilter247(c[0], c[1], c[2], c[3], c[4], c[5], c[6], TYPES);
		// The label names the counter group read at the end, with _Reject appended.
		keep.setLabel("FIL_Keep");
		SplitFilter split = new SplitFilter(new Pipe("in"), FIELDS, keep);
		// Per the sink assertions, tails[0] receives the rows that meet the condition and tails[1]
		// receives the rest.
		Pipe[] tails = split.getTails();

		Map<String, Tap> sources = new HashMap<String, Tap>();
		sources.put("in", Flows.source(tmp.getRoot(), FIELDS, ROWS));
		File accept = new File(tmp.getRoot(), "accept");
		File reject = new File(tmp.getRoot(), "reject");
		FlowDef def = FlowDef.flowDef().addSources(sources)
				.addTailSink(tails[0], new Hfs(new TextDelimited(Fields.ALL, "\t"), accept.getPath(), SinkMode.REPLACE))
				.addTailSink(tails[1], new Hfs(new TextDelimited(Fields.ALL, "\t"), reject.getPath(), SinkMode.REPLACE));
		Flow flow = new HadoopFlowConnector().connect(def);
		flow.complete();

		assertEquals(Arrays.asList("a\t4\tx1", "a\t5\tx2", "c\t7\tz1"), Flows.lines(accept));
		assertEquals(Arrays.asList("a\t3\tx1", "b\t10\ty1", "b\t2\ty1"), Flows.lines(reject));
		// The reject branch counts all six rows in and three out.
		assertEquals(6, flow.getFlowStats().getCounterValue("FIL_Keep_Reject", "InputRecord"));
		assertEquals(3, flow.getFlowStats().getCounterValue("FIL_Keep_Reject", "OutputRecord"));
	}

	@Test
	public void pipeSplitterAndDebugSplitterCopyEveryRow() throws Exception {
		// The input is copied into three tails, and only the third is wired to a sink here.
		Pipe[] tails = new PipeSplitter(new Pipe("in"), 3, "SPL_1").getTails();
		Pipe[] debug = new HGridDebug(new Pipe("in"), "DBG").getTails();
		DummyFunction dummy = new DummyFunction();
		dummy.setLabel("DUM_1");
		// DummyFunction, with its label set, must pass the rows unchanged.
		Pipe copy = new Each(tails[2], dummy);
		assertEquals(Arrays.asList(ROWS), Flows.run(tmp.getRoot(), copy, FIELDS, ROWS));
		// A new pipe over debug[1] gives that tail its own name before it is run.
		assertEquals(Arrays.asList(ROWS), Flows.run(tmp.getRoot(), new Pipe("copy", debug[1]), FIELDS, ROWS));
	}
}
