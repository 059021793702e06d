package cascading.solusi247.transform;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: runs steps in one Transformation247 in an Each. check: cases as steps over one row;
 * a case is {step, parameter, input, expected[, input type]}: the tab-separated input values are
 * the step's arguments and the tab-separated expected values its outputs (null: not compared).
 * of/run: a table of steps reading given input fields, each writing its own output slots.
 */
public class Steps {

	public static Fields fields(String prefix, int count) {
		Comparable[] names = new Comparable[count];
		for (int i = 0; i < count; i++) {
			names[i] = prefix + i;
		}
		return new Fields(names);
	}

	/** Checks every case and returns all output values of the row. */
	public static String[] check(File dir, Object[][] cases) throws IOException {
		List<String> row = new ArrayList<String>();
		List<Byte> types = new ArrayList<Byte>();
		int[][] ins = new int[cases.length][];
		int[][] outs = new int[cases.length][];
		int outCount = 0;
		for (int i = 0; i < cases.length; i++) {
			String[] values = ((String) cases[i][2]).split("\t", -1);
			ins[i] = new int[values.length];
			for (int k = 0; k < values.length; k++) {
				ins[i][k] = row.size();
				row.add(values[k]);
				types.add(cases[i].length > 4 ? (Byte) cases[i][4] : (byte) 0);
			}
			outs[i] = new int[cases[i][3] == null ? 1 : ((String) cases[i][3]).split("\t", -1).length];
			for (int k = 0; k < outs[i].length; k++) {
				outs[i][k] = outCount++;
			}
		}
		byte[] inTypes = new byte[types.size()];
		for (int i = 0; i < inTypes.length; i++) {
			inTypes[i] = types.get(i);
		}
		Transformation247 t = new Transformation247(fields("out", outCount), inTypes, new byte[outCount], "test");
		t.setLabel("TRA_test");
		for (int i = 0; i < cases.length; i++) {
			t.addTransformation((Transformation) cases[i][0], ins[i], outs[i], (String) cases[i][1]);
		}
		Fields in = fields("in", row.size());
		List<String> lines = Flows.run(dir, new Each(new Pipe("rows"), in, t), in, String.join("\t", row));
		assertEquals(1, lines.size());
		String[] got = lines.get(0).split("\t", -1);
		for (int i = 0; i < cases.length; i++) {
			if (cases[i][3] == null) {
				continue;
			}
			String[] expected = ((String) cases[i][3]).split("\t", -1);
			for (int k = 0; k < expected.length; k++) {
				assertEquals(cases[i][0].getClass().getSimpleName() + "(" + cases[i][1] + ")", expected[k], got[outs[i][k]]);
			}
		}
		return got;
	}

	/** Rows of {step, parameter, input index or int[] of them, optional output count (1)}. */
	public static Transformation247 of(Object[][] steps) {
		int width = 0;
		for (Object[] s : steps) {
			width += s.length > 3 ? (Integer) s[3] : 1;
		}
		Transformation247 t = new Transformation247(fields("o", width), new byte[width], new byte[width], "steps");
		int slot = 0;
		for (Object[] s : steps) {
			int[] out = new int[s.length > 3 ? (Integer) s[3] : 1];
			for (int i = 0; i < out.length; i++) {
				out[i] = slot++;
			}
			int[] in = s[2] instanceof int[] ? (int[]) s[2] : new int[] { (Integer) s[2] };
			t.addTransformation((Transformation) s[0], in, out, (String) s[1]);
		}
		return t;
	}

	/** Runs the operation over the tab-separated rows and returns the output lines. */
	public static List<String> run(File dir, Fields in, Transformation247 t, String... rows) throws IOException {
		return Flows.run(dir, new Each(new Pipe("in"), in, t), in, rows);
	}
}
