/*
 * Runs every field step over one row through Steps.check, then covers the reject path of
 * SelectValues and SelectValues2.
 */
package cascading.solusi247.transform.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.NoTrans;
import cascading.solusi247.transform.Steps;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.Transformation247;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FieldTransformsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("step");
	/**
	 * Input type code for integer values, passed as the optional fifth case element.
	 */
	private static final byte INT = 3;

	@Test
	public void fieldSteps() throws Exception {
		// Outputs are numbered in case order, so the two FileInput cases write out[2] and out[3].
		// Their null expectation skips the compare, and their values are checked after the call.
		String[] out = Steps.check(tmp.getRoot(), new Object[][] {
			{ new Identity(L), "", "v", "v" },
			{ new NVL(L), "[0]", "", "v" },
			{ new FileInput(L), "", "x", null },
			{ new FileInput(L), "true", "x", null },
			{ new NoTrans(L), "", "v", "v" },
			{ new IdentityTransform(L), "", "v", "v" },
			{ new FieldJoiner(L), "|", "a\tb", "a|b" },
			{ new FieldJoiner(L), "char(59)", "a\tb", "a;b" },
			{ new FieldJoinerPositionSize(L), "0-3-0,5-3-1", "a\tb", "a      b" },
			{ new ConstantValue(L), "X", "a", "a_X" },
			{ new Counter(L), "", "a", "1" },
			{ new RecordCounter(L), "", "A", "A_1" },
			{ new NVL(L), "zz", "null", "zz" },
			{ new NullValues(L), "\\|,X", "a||b|", "a|X|b|X" },
			{ new BlankToNull(L), "", "", "" },
			{ new MakeNull(L), "0", "0.0", "" },
			{ new Valid(L), "", "12", "1", INT },
			{ new ValidValue(L), "", "x", "0", INT },
			{ new ValidInteger(L), "", "1.5", "0" },
			{ new ValidLong(L), "", "12", "1" },
			{ new ValidFloat(L), "", "1.5", "1" },
			{ new ValidDouble(L), "", "x", "0" },
			{ new ValidDate(L), "", "2020-01-31", "1" },
			{ new ValidDate(L), "yyyy-MM-dd", "31/01/2020", "0" },
			{ new NullValues(L), "\\|,X", "a||", "a|X|X" },
			{ new Valid(L), "INT", "1.5", "0" },
			{ new Valid(L), "DATE,yyyy-MM-dd", "2020-01-31", "1" },
		});
		// Plain FileInput gives the source file's name. With "true" it gives a full path inside
		// the temporary folder ending in that name.
		assertTrue(out[2], out[2].matches("in-\\d+\\.txt"));
		assertTrue(out[3], out[3].contains(tmp.getRoot().getPath()) && out[3].endsWith("/" + out[2]));
	}

	/** A record with too few parts for the selected indexes goes to the reject stream with the reason. */
	@Test
	public void selectValuesRejectsAShortRecord() throws Exception {
		String data = Flows.write(tmp.getRoot(), "ref.txt", "1|kept").getPath();
		for (Transformation step : new Transformation[] { new SelectValues(L), new SelectValues2(L) }) {
			Transformation247 t = new Transformation247(new Fields("v", "reason"), new byte[1], new byte[1]);
			// The parameter asks for 4 "|"-separated parts; "a|b" has 2, so both step classes
			// reject the row with that count in the reason.
			t.addTransformation(step, new int[] { 0 }, new int[] { 0 }, "4,\\|,1-2," + data + ",|");
			t.setSplitted(true);
			t.setPassRejected(true);
			assertEquals(Arrays.asList("a|b\ttoo few fields , got :2 expected :4"),
					Steps.run(tmp.getRoot(), new Fields("v"), t, "a|b"));
		}
	}
}
