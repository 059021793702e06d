/*
 * Tests GrokRegex in three parameter forms over one field. Form 0 puts named groups into separate
 * outputs, form 1 gives them as JSON, and form 2 loads a pattern name from a dictionary file. A
 * matching row and a non-matching row "-" are both checked.
 */
package cascading.solusi247.transform.string;

import static org.junit.Assert.assertEquals;

import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrokRegexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsNamedGroupsInEachMode() throws Exception {
		HGridLabel l = new HGridLabel("grok");
		// The dictionary defines CODE, which only the third step's pattern uses.
		String dict = Flows.write(tmp.getRoot(), "dict", "CODE [A-Z]{2}[0-9]+").getPath();
		Object[][] steps = { { new GrokRegex(l), "%{INT:num} %{WORD:w},0", 0, 2 }, { new GrokRegex(l), "%{INT:num} %{WORD:w},1", 0 },
				{ new GrokRegex(l), "%{CODE:code},2," + dict, 0 } };
		// The non-matching row "-" yields empty group values and the text null where the JSON
		// forms would be.
		assertEquals(Arrays.asList("12\tabc\t{\"num\":\"12\",\"w\":\"abc\"}\t12,abc\t{\"code\":\"AB7\"}", "\t\tnull\t,\tnull"),
				Steps.run(tmp.getRoot(), new Fields("line"), Steps.of(steps), "12 abc AB7", "-"));
	}
}
