/*
 * Runs labelled steps in Transformation247 in two ways: a step chained with setNextTransform, and
 * a row split into accept and reject branches with the reason for each rejection.
 */
package cascading.solusi247.transform;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.field.RegexSplitter;
import cascading.solusi247.transform.string.AddPrefix;
import cascading.solusi247.transform.string.Upper;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Transformation247Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("step");

	@Test
	public void chainedStepsHandTheirValueOn() throws Exception {
		Upper upper = new Upper(L);
		AddPrefix prefix = new AddPrefix(L);
		prefix.setParameter("lt_sign");
		upper.setNextTransform(prefix);
		// Only Upper is registered, with an empty parameter. Its result goes on to AddPrefix, so
		// "ab" becomes "AB" before the prefix is added.
		Steps.check(tmp.getRoot(), new Object[][] { { upper, "", "ab", "<AB" } });
	}

	/** Rows that fail a step leave the accept branch and reach the reject branch with the reason. */
	@Test
	public void rejectedRowsGoToTheRejectBranch() throws Exception {
		Fields line = new Fields("line");
		SplitAcceptReject split = new SplitAcceptReject(new Pipe("rows"), line, null,
			splitter(new Fields("a", "b", "c"), false), splitter(new Fields("line", "error"), true));
		// Three rows: one good, one with four comma-separated parts for three outputs, and one
		// whose middle part is not an integer.
		String[] rows = { "a,1,c", "a,1,c,d", "a,x,c" };

		assertEquals(Arrays.asList("a\t1\tc"), Flows.run(tmp.getRoot(), split.getTails()[0], line, rows));
		assertEquals(Arrays.asList("a,1,c,d\ttoo many fields, got :4 expected :3", "a,x,c\tNumberFormatException For input string 'x'"),
			Flows.run(tmp.getRoot(), split.getTails()[1], line, rows));
	}

	private static Transformation247 splitter(Fields out, boolean passRejected) {
		// Output type 3 on the middle slot makes "x" fail integer parsing. Both branches split the
		// same way, but only the reject-side transform passes rejected rows on with their reason.
		Transformation247 t = new Transformation247(out, new byte[1], new byte[] { 0, 3, 0 }, "test");
		t.setLabel("TRA_rows");
		t.setSplitted(true);
		t.setPassRejected(passRejected);
		t.addTransformation(new RegexSplitter(L), new int[] { 0 }, new int[] { 0, 1, 2 }, ",");
		return t;
	}
}
