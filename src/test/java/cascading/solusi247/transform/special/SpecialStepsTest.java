/*
 * Runs eight special steps in one Transformation247 built by Steps.of, over two rows of three
 * fields: cgi, name and html. Small files written to the temporary folder feed the steps that read
 * references. Each step entry gives the step, its parameter and the input column. A fourth number
 * appears where the step yields several values: five for MccMncLacSacGlt and two for SplitByGroup.
 */
package cascading.solusi247.transform.special;

import static org.junit.Assert.assertEquals;

import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpecialStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void specialSteps() throws Exception {
		HGridLabel l = new HGridLabel("special");
		File dir = tmp.getRoot();
		String month = Flows.write(dir, "month", "2016-02").getPath();
		// The blank first line of "one" does not reach the output; "only" does.
		String one = Flows.write(dir, "one", "", "only").getPath();
		String two = Flows.write(dir, "two", "first", "", "second").getPath();
		// SplitByGroup reads the names folder: "Budi Santoso" yields "Santoso" and "Budi ", and
		// "Ani" matches nothing, so it yields "none" and "Ani".
		Flows.write(dir, "names/a", "Wijaya,Santoso");
		Object[][] steps = { { new MccMncLacSacGlt(l), "", 0, 5 }, { new DaysInMonthReff(l), month + ",YYYY-MM", 0 },
				{ new DataFromArgument(l), "hellocom_signworld", 0 }, { new DataFromArgument(l, "ref"), "x", 0 },
				{ new SplitByGroup(l), new File(dir, "names") + ",none", 1, 2 }, { new RemoveHtmlTag(l), "", 2 },
				{ new DataFromFileReff(l, one), "", 0 }, { new DataFromFileRef(l), two, 0 } };
		// The second row's cgi "x" gives five empty values. February 2016 has 29 days, com_sign
		// turns into a comma, and "a<b" passes RemoveHtmlTag unchanged. Each row is followed by a
		// "second" line because the value read from "two" spans lines.
		assertEquals(Arrays.asList("510\t10\t00512\t00256\t0\t29\thello,world\tref\tSantoso\tBudi \ttext\tonly\tfirst", "second",
				"\t\t\t\t\t29\thello,world\tref\tnone\tAni\ta<b\tonly\tfirst", "second"),
				Steps.run(dir, new Fields("cgi", "name", "html"), Steps.of(steps),
						"281483566650625\tBudi Santoso\t<p>te<br/>xt</p>", "x\tAni\ta<b"));
	}
}
