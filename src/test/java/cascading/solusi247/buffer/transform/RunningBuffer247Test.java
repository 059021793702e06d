/*
 * Tests RunningBuffer247 transformation steps under three emit modes. check names one output
 * column per step, binds each step to one input column and to output position 4+i, groups ROWS by
 * key sorted by seq, and compares group a's values for each step, joined by spaces.
 * setFieldChanges("tag") marks tag as the watched column that EMIT_ON_CHANGE reacts to.
 */
package cascading.solusi247.buffer.transform;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunningBuffer247Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Fields ROW = new Fields("key", "val", "tag", "seq");
	/**
	 * Sorted by seq, group a holds val 3, 4, 5 with tag x1, x1, x2. That group is the only one
	 * checked, and b and c are there so that grouping has other keys to keep apart.
	 */
	static final String[] ROWS = { "a\t3\tx1\t1", "a\t4\tx1\t2", "b\t10\ty1\t3", "a\t5\tx2\t4", "b\t2\ty1\t5", "c\t7\tz1\t6" };

	/** Runs the steps {step, input index, parameter, expected} over rows sorted by seq and checks group a's values per step. */
	void check(int emit, Object[][] steps) throws Exception {
		String[] names = new String[steps.length];
		for (int i = 0; i < steps.length; i++)
			names[i] = "s" + i;
		RunningBuffer247 buffer = new RunningBuffer247(new Fields(names));
		buffer.setInputField("key,val,tag,seq");
		buffer.setInputFieldType(new byte[] { 0, 6, 0, 3 });
		buffer.setEmit(emit);
		buffer.setFieldChanges("tag");
		for (int i = 0; i < steps.length; i++)
			buffer.addTransformation((BufferTransformation) steps[i][0], new int[] { (Integer) steps[i][1] }, new int[] { 4 + i }, (String) steps[i][2]);
		Pipe pipe = new Every(new GroupBy(new Pipe("in"), new Fields("key"), new Fields("seq")), ROW, buffer, Fields.ALL);
		List<String> lines = Flows.run(tmp.getRoot(), pipe, ROW, ROWS);
		for (int i = 0; i < steps.length; i++) {
			List<String> values = new ArrayList<String>();
			for (String line : lines)
				if (line.startsWith("a\t"))
					values.add(line.split("\t", -1)[4 + i]);
			// The message joins the emit mode and the step class name, so a failure names the step
			// that differs.
			assertEquals(emit + " " + steps[i][0].getClass().getSimpleName(), steps[i][3], String.join(" ", values));
		}
	}

	@Test
	public void stepsPerRecordPerGroupAndOnChange() throws Exception {
		// The worked values for vals 3, 4, 5 are: median 3.5 for {3,4}, and sample deviation
		// sqrt(0.5)=0.7071… for {3,4} and 1.0 for {3,4,5}.
		check(RunningBuffer247.EMIT_EVERY_RECORD, new Object[][] {
				{ new Sum(), 1, "", "3.0 7.0 12.0" },
				{ new Count(), 1, "", "1 2 3" },
				{ new Average(), 1, "", "3.0 3.5 4.0" },
				{ new Max(), 1, "", "3.0 4.0 5.0" },
				{ new Min(), 1, "", "3.0 3.0 3.0" },
				{ new Last(), 2, "", "x1 x1 x2" },
				{ new Median(), 1, "", "3.0 3.5 4.0" },
				{ new NoTrans(), 2, "", "x1 x1 x2" },
				{ new Rank(), 1, "", "1 2 3" },
				{ new Sequence(), 1, "", "1 2 3" },
				{ new StandardDeviation(), 1, "", "0.0 0.7071067811865476 1.0" },
				{ new Concat(), 2, "", "x1 x1,x1 x1,x1,x2" } });
		check(RunningBuffer247.EMIT_EVERY_GROUP, new Object[][] {
				{ new Sum(), 1, "", "12.0" },
				{ new Route(), 2, "-", "x1-x2" },
				{ new First(), 2, "", "x1" },
				{ new FirstNextChange(), 2, "", "x2" },
				{ new Median(), 1, "", "4.0" } });
		// On change, group a emits twice, once for the x1 run and once for the x2 run. So First
		// gives x1 then x2, and FirstNextChange gives x2 then an empty value.
		check(RunningBuffer247.EMIT_ON_CHANGE, new Object[][] {
				{ new First(), 2, "", "x1 x2" },
				{ new FirstNextChange(), 2, "", "x2 " },
				{ new Sequence(), 1, "", "1 2" } });
	}

	@Test
	public void onChangeFeedsEveryTupleOfAKeyRun() throws Exception {
		// Group a: x1 holds 3 and 4, then x2 holds 5.
		check(RunningBuffer247.EMIT_ON_CHANGE, new Object[][] {
				{ new Sum(), 1, "", "7.0 12.0" },
				{ new Count(), 1, "", "2 3" } });
	}
}
