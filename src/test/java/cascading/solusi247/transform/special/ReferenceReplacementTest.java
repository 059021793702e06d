/*
 * Tests word replacement in one text column, driven by word/replacement pairs. The pairs come
 * first from a pipe-separated file and then from a database table. Each run goes through
 * ReferenceLookupTest.run with input field S and one output field, over the same three STREETS
 * rows. The file form is tried with its default mode and with a replace-all mode. The table form
 * is checked for the same result, and also for failure when the table is missing.
 */
package cascading.solusi247.transform.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cascading.jdbc.LocalMariaDB;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.refference.ReferenceLookupTest;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReferenceReplacementTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("ref");
	/**
	 * The rows cover a key at the start, a key at the start with another later, and a key after a
	 * non-key word.
	 */
	private static final String[] STREETS = { "Jl. Merdeka", "Gg. Buntu Gg. 2", "Jalan Jl. Baru" };

	private List<String> run(Transformation step, String param, String... rows) throws Exception {
		return ReferenceLookupTest.run(tmp.getRoot(), step, param, 1, "S", rows);
	}

	@Test
	public void replacesFromAFileAndFromATable() throws Exception {
		String repl = Flows.write(tmp.getRoot(), "repl.txt", "Jl.|Jalan", "Gg.|Gang").getPath();
		// mode 0 rewrites a leading key only; mode 2 with replace-all every occurrence
		List<String> start = Arrays.asList("Jalan Merdeka", "Gang Buntu Gg. 2", "Jalan Jl. Baru");
		// "Gg. Buntu Gg. 2" has only its leading "Gg." rewritten, and "Jalan Jl. Baru" stays as it
		// is because it starts with a non-key.
		assertEquals(start, run(new ReferenceReplacement(L), repl + ",0,1,pip_sign", STREETS));
		assertEquals(Arrays.asList("Jalan Merdeka", "Gang Buntu Gang 2", "Jalan Jalan Baru"),
				run(new ReferenceReplacement(L), repl + ",0,1,pip_sign,-1,2,1", STREETS));

		// The table is dropped and recreated each run so the two rows are not inserted twice.
		try (Connection c = LocalMariaDB.connect(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS ref_repl");
			s.execute("CREATE TABLE ref_repl (word VARCHAR(10), repl VARCHAR(20))");
			s.execute("INSERT INTO ref_repl VALUES ('Jl.','Jalan'), ('Gg.','Gang')");
		}
		// Driver, URL, user, password, table, key column and value column give the same rewrite as
		// the file in mode 0.
		assertEquals(start, run(new DBReferenceReplacement(L), "com.mysql.jdbc.Driver," + LocalMariaDB.URL + ","
				+ LocalMariaDB.USER + "," + LocalMariaDB.PASSWORD + ",ref_repl,word,repl", STREETS));
		// a table that cannot be read fails the job instead of passing every row unchanged
		assertThrows(Exception.class, () -> run(new DBReferenceReplacement(L), "com.mysql.jdbc.Driver," + LocalMariaDB.URL + ","
				+ LocalMariaDB.USER + "," + LocalMariaDB.PASSWORD + ",ref_no_such_table,word,repl", STREETS));
	}
}
