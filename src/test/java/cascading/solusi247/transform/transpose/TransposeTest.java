/*
 * Tests transpose steps that turn one input row into several output rows. A CRTranspose247 holds
 * the steps, each with its input and output indexes. The number of rows written and the value in
 * each column are checked. The second test chains Upper after transpose steps. The third uses the
 * older CRTranspose247151026 with a separator parameter.
 */
package cascading.solusi247.transform.transpose;

import static org.junit.Assert.assertEquals;

import cascading.solusi247.transform.CRTranspose247;
import cascading.solusi247.transform.CRTranspose247151026;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.solusi247.transform.string.Upper;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransposeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("transpose");
	private static final Fields IN = new Fields("list", "text", "word");

	@Test
	public void expandsArraysIntoRows() throws Exception {
		// The numbered duplicate is a (number, value) tuple spliced into two fields.
		CRTranspose247 t = new CRTranspose247(new Fields("split", "gram", "n", "dup", "cr"));
		// "a|b" splits into two values, and the text "the quick, brown" gives two word pairs.
		// Together with two DuplicateTranspose copies, this makes two output rows.
		t.addTransformation(new SplitTranspose(L), new int[] { 0 }, new int[] { 0 }, "\\|,true");
		t.addTransformation(new NGramTranspose(L), new int[] { 1 }, new int[] { 1 }, "2");
		t.addTransformation(new DuplicateTranspose(L), new int[] { 2 }, new int[] { 2 }, "2,true");
		// CRTranspose reads inputs 2 then 0, so row 1 carries "x" and row 2 carries "a|b".
		t.addTransformation(new CRTranspose(L), new int[] { 2, 0 }, new int[] { 3 }, "");
		assertEquals(Arrays.asList("1\ta\tthe quick\t1\tx\tx", "2\tb\tquick brown\t2\tx\ta|b"),
				Steps.run(tmp.getRoot(), IN, t, "a|b\tthe quick, brown\tx"));
	}

	/** A step chained after a transpose step gets its values as text, joined with tabs. */
	@Test
	public void chainedStepGetsTheValues() throws Exception {
		// The chained Upper receives all of a step's values as one tab-joined text. Two copies of
		// "x" thus become "X\tX", and the CR values "x" and "a|b" become "X\tA|B", all in one row.
		CRTranspose247 t = new CRTranspose247(new Fields("dup", "cr"));
		DuplicateTranspose dup = new DuplicateTranspose(L);
		dup.setNextTransform(new Upper(L));
		CRTranspose cr = new CRTranspose(L);
		cr.setNextTransform(new Upper(L));
		t.addTransformation(dup, new int[] { 2 }, new int[] { 0 }, "2");
		t.addTransformation(cr, new int[] { 2, 0 }, new int[] { 1 }, "");
		assertEquals(Arrays.asList("X\tX\tX\tA|B"), Steps.run(tmp.getRoot(), IN, t, "a|b\tt\tx"));
	}

	@Test
	public void olderCopiesKeepResultOrderAndNumberWithTheSeparator() throws Exception {
		// In this older form, columns follow the output indexes: split writes slot 1 and dup slot
		// 0. With "true" and pip_sign, the copy number and value join as "1|x".
		CRTranspose247151026 t = new CRTranspose247151026(new Fields("split", "dup"));
		t.addTransformation(new SplitTranspose(L), new int[] { 0 }, new int[] { 1 }, "pip_sign");
		t.addTransformation(new DuplicateTranspose151026(L), new int[] { 2 }, new int[] { 0 }, "2,true,pip_sign");
		assertEquals(Arrays.asList("a\t1|x", "b\t2|x"), Steps.run(tmp.getRoot(), IN, t, "a|b\tt\tx"));
	}
}
