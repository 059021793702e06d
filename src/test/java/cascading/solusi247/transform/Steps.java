package cascading.solusi247.transform;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Test helper: puts a table of steps into one Transformation247, each step reading the given input
 * fields and writing its own output slots, and runs it over rows in a flow.
 */
public class Steps {
	/** Rows of {step, parameter, input index or int[] of them, optional output count (1)}. */
	public static Transformation247 of(Object[][] steps) {
		int width = 0;
		for (Object[] s : steps) {
			width += s.length > 3 ? (Integer) s[3] : 1;
		}
		String[] names = new String[width];
		for (int i = 0; i < width; i++) {
			names[i] = "o" + i;
		}
		Transformation247 t = new Transformation247(new Fields(names), new byte[width], new byte[width], "steps");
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
