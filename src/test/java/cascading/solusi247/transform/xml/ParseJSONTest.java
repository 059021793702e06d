/*
 * Tests ParseJSON in two parameter forms over one JSON field. The first picks keys into separate
 * outputs. The second joins the items of an array with a chosen separator.
 */
package cascading.solusi247.transform.xml;

import static org.junit.Assert.assertEquals;

import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParseJSONTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void picksFieldsAndJoinsArrayItems() throws Exception {
		HGridLabel l = new HGridLabel("json");
		Object[][] steps = { { new ParseJSON(l), "a,b,c", 0, 3 }, { new ParseJSON(l), "b\u00d2|", 0 } };
		// Keys a, b and c give 1, then b's two objects joined by ';', then empty for the missing
		// c. The second step joins b's items with '|'.
		assertEquals(Arrays.asList("1\t{\"x\":1};{\"x\":2}\t\t{\"x\":1}|{\"x\":2}"), Steps.run(tmp.getRoot(),
				new Fields("json"), Steps.of(steps), "{\"a\":1,\"b\":[{\"x\":1},{\"x\":2}]}"));
	}
}
