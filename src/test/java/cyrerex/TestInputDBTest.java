/*
 * Checks the TestInputDB program end to end: it fills a local MariaDB table named sales, runs the
 * program with only an output path and expects each row written as one line with its columns
 * joined by a tab.
 */
package cyrerex;

import static org.junit.Assert.assertEquals;

import cascading.jdbc.LocalMariaDB;
import cascading.solusi247.Flows;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestInputDBTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesEachRowOfSalesAsOneTabJoinedLine() throws Exception {
		// Two rows go into the table, so exactly two output lines are expected, for example id 1
		// and name a giving "1\ta".
		LocalMariaDB.table("sales", "id INT PRIMARY KEY, name VARCHAR(10)", new Object[] { 1, "a" }, new Object[] { 2, "b" });
		File out = new File(tmp.getRoot(), "out");

		// An exit code of 0 from run means the program finished without error.
		assertEquals(0, new TestInputDB().run(new String[] { out.getPath() }));

		// The lines are sorted first because the program does not fix the order in which rows are
		// written.
		assertEquals(Arrays.asList("1\ta", "2\tb"), Flows.sorted(Flows.lines(out)));
	}
}
