/*
 * Checks the filters that compare a column with values read from reference files. Each test passes
 * a few code-and-phone rows through an Each pipe and compares the surviving rows in input order.
 * Conditions come as parallel arrays: opening parenthesis, Not, column, operator, reference,
 * closing parenthesis and connector, with an optional array of column types. Wherever the keep and
 * remove variants get the same conditions, their results split the input rows between them.
 */
package cascading.solusi247.operation;

import static org.junit.Assert.assertEquals;

import cascading.operation.Filter;
import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterFromFileRefTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Fields FIELDS = new Fields("CODE", "PHONE");
	private static final String[] ROWS = { "ID\t628123", "XX\t628555", "SG\t6512", "MY\t6012" };

	/**
	 * Runs the filter over ROWS with the temporary root as working folder and returns the output
	 * lines.
	 */
	private List<String> filter(Filter filter) throws Exception {
		return Flows.run(tmp.getRoot(), new Each(new Pipe("in"), FIELDS, filter), FIELDS, ROWS);
	}

	@Test
	public void keepsOrDropsRowsMatchingAReferenceColumn() throws Exception {
		// the delimiter is a regular expression: an escaped pipe; a bare path keys on whole lines
		String cities = Flows.write(tmp.getRoot(), "cities.txt", "ID|Jakarta|JKT", "SG|Singapore|SIN").getPath() + ",bslash_signpip_sign,0";
		// The blank middle line must not make every phone match: 6512 and 6012 survive the remove
		// filter, while the two numbers starting with 62 are dropped.
		String prefix = Flows.write(tmp.getRoot(), "prefix.txt", "62", "", "6281").getPath();
		// A single empty string leaves the parenthesis, Not and connector slots unused.
		String[] one = { "" };
		// The column is written as code in lower case and still matches the CODE field.
		assertEquals(Arrays.asList("ID\t628123", "SG\t6512"), filter(new FilterFromFileRef(one, one,
				new String[] { "code" }, new String[] { "=" }, new String[] { cities }, one, one)));
		assertEquals(Arrays.asList("SG\t6512", "MY\t6012"), filter(new RemoveFilterFromFileRef(one, one,
				new String[] { "PHONE" }, new String[] { "Start With" }, new String[] { prefix }, one, one)));

		// (NOT CODE = cities) AND PHONE Start With prefix
		String[][] c = { { "(", "" }, { "Not", "" }, { "CODE", "PHONE" }, { "=", "Start With" }, { cities, prefix },
				{ ")", "" }, { "AND", "" } };
		// Only XX passes: ID and SG are in cities, and MY's 6012 does not start with 62.
		assertEquals(Arrays.asList("XX\t628555"), filter(new FilterFromFileRef(c[0], c[1], c[2], c[3], c[4], c[5], c[6])));
		assertEquals(Arrays.asList("ID\t628123", "SG\t6512", "MY\t6012"),
				filter(new RemoveFilterFromFileRef(c[0], c[1], c[2], c[3], c[4], c[5], c[6])));

		// PHONE typed as int orders as a number: 628123 is above 7000, though "628123" is below "7000"
		String[] limit = { Flows.write(tmp.getRoot(), "limit.txt", "7000").getPath() }, over = { ">" }, phone = { "PHONE" };
		// One type per field in FIELDS order; the 3 for PHONE makes the greater-than comparison
		// numeric.
		byte[] types = { 0, 3 };
		// Numerically, 628123 and 628555 exceed 7000, while 6512 and 6012 do not.
		assertEquals(Arrays.asList("ID\t628123", "XX\t628555"), filter(new FilterFromFileRef(one, one, phone, over, limit, one, one, types)));
		assertEquals(Arrays.asList("SG\t6512", "MY\t6012"), filter(new RemoveFilterFromFileRef(one, one, phone, over, limit, one, one, types)));
	}

	@Test
	public void fourArgumentConstructorsReadReferencesWithShortLines() throws Exception {
		// CODE = column 1 of a reference whose last line has no second column
		String codes = Flows.write(tmp.getRoot(), "codes.txt", "Jakarta|ID", "Singapore|SG", "-").getPath()
				+ ",bslash_signpip_sign,1";
		String[] code = { "CODE" }, eq = { "=" }, ref = { codes }, none = { "" };
		// This form takes only the column, operator, reference and one more array, with no
		// parenthesis or Not slots.
		assertEquals(Arrays.asList("ID\t628123", "SG\t6512"), filter(new FilterFromFileRef(code, eq, ref, none)));
		assertEquals(Arrays.asList("XX\t628555", "MY\t6012"), filter(new RemoveFilterFromFileRef(code, eq, ref, none)));
	}

	@Test
	public void referencesInUtf8MatchTheirRows() throws Exception {
		String[] code = { "CODE" }, eq = { "=" }, none = { "" };
		// The ü has to survive the reading of both the reference and the rows, or Zürich would not
		// match.
		String[] ref = { Flows.write(tmp.getRoot(), "towns.txt", "Zürich|CH").getPath() + ",bslash_signpip_sign,0" };
		Pipe in = new Pipe("in");
		assertEquals(Arrays.asList("Zürich\t41"),
				Flows.run(tmp.getRoot(), new Each(in, FIELDS, new FilterFromFileRef(code, eq, ref, none)), FIELDS, "Zürich\t41", "Bern\t31"));
		assertEquals(Arrays.asList("Bern\t31"),
				Flows.run(tmp.getRoot(), new Each(in, FIELDS, new RemoveFilterFromFileRef(code, eq, ref, none)), FIELDS, "Zürich\t41", "Bern\t31"));
	}
}
