package cascading.solusi247.transform.refference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cascading.jdbc.LocalMariaDB;
import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.Transformation247;
import cascading.solusi247.transform.field.NVL;
import cascading.solusi247.transform.refference.priority.PriorityReferenceMap;
import cascading.solusi247.transform.string.Upper;
import cascading.tuple.Fields;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReferenceLookupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("ref");

	private List<String> run(Transformation step, String param, int outs, String inNames, String... rows) throws Exception {
		return run(tmp.getRoot(), step, param, outs, inNames, rows);
	}

	/** Runs one step with the given parameter over rows of the named input fields; returns its output fields. */
	public static List<String> run(File dir, Transformation step, String param, int outs, String inNames, String... rows)
			throws Exception {
		Fields in = new Fields(inNames.split(","));
		String[] names = new String[outs];
		int[] outIdx = new int[outs];
		for (int i = 0; i < outs; i++) {
			names[i] = "O" + i;
			outIdx[i] = i;
		}
		int[] inIdx = new int[in.size()];
		for (int i = 0; i < inIdx.length; i++) {
			inIdx[i] = i;
		}
		Transformation247 t = new Transformation247(new Fields(names), new byte[in.size()], new byte[outs]);
		t.addTransformation(step, inIdx, outIdx, param);
		return Flows.run(dir, new Each(new Pipe("in"), in, t, Fields.RESULTS), in, rows);
	}

	private String file(String name, String... lines) throws Exception {
		return Flows.write(tmp.getRoot(), name, lines).getPath();
	}

	@Test
	public void singleCompositeAndMultiValueKeysLookUpTheFile() throws Exception {
		String cities = file("cities.txt", "ID|Jakarta|JKT", "SG|Singapore|SIN", "MY|Kuala Lumpur|KUL");
		List<String> both = Arrays.asList("Singapore\tSIN", "\t", "Jakarta\tJKT");
		// mode 0 hash map, mode 1 sorted array with binary search
		assertEquals(both, run(new Reference(L), cities + ",0,pip_sign,,1-2,0", 2, "K", "SG", "XX", "ID"));
		assertEquals(both, run(new Reference(L), cities + ",0,pip_sign,,1-2,1", 2, "K", "SG", "XX", "ID"));
		assertEquals(Arrays.asList("Singapore", "Kuala Lumpur", ""),
				run(new Refference(L), cities + ",0,pip_sign,0-2,1", 1, "K", "SG-65", "MY", "X"));
		// UTF-8 text in the file matches the input and comes out unchanged
		assertEquals(Arrays.asList("Zürich\tZRH"),
				run(new Reference(L), file("swiss.txt", "CH|Zürich|ZRH") + ",0,pip_sign,,1-2,0", 2, "K", "CH"));

		String rates = file("rates.txt", "ID|2024|110", "SG|2024|120", "ID|2023|100");
		List<String> rate = Arrays.asList("110", "100", "");
		assertEquals(rate, run(new References(L), rates + ",0-1,pip_sign,2,0", 1, "C,Y", "ID\t2024", "ID\t2023", "MY\t2024"));
		assertEquals(rate, run(new Refferences(L), rates + ",0-1,pip_sign,2,1", 1, "C,Y", "ID\t2024", "ID\t2023", "MY\t2024"));

		String ops = file("ops.txt", "Telkomsel|0811;0812;0813", "Indosat|0814; 0815");
		List<String> op = Arrays.asList("Telkomsel", "Indosat", "");
		assertEquals(op, run(new MultiValueRef(L), ops + ",1,0,|,;,0", 1, "P", "0812", "0815", "0899"));
		assertEquals(op, run(new ReffMultiValue(L), ops + ",1,0,|,;,0", 1, "P", "0812", "0815", "0899"));
	}

	@Test
	public void rangesAndPrefixesResolveTheKey() throws Exception {
		String age = file("age.txt", "0|17|child|C", "18|59|adult|A", "60|200|senior|S");
		assertEquals(Arrays.asList("adult\tA", "senior\tS", "\t"),
				run(new ReferenceRange(L), age + ",pip_sign,0,1,2-3", 2, "N", "25", "100", "300"));
		// as strings "100" falls between "0" and "17"
		assertEquals(Arrays.asList("adult\tA", "child\tC"),
				run(new ReferenceRanges(L), age + ",pip_sign,0,1,2-3", 2, "N", "25", "100"));

		String prefix = file("prefix.txt", "62|Indonesia|ID", "6281|Telkomsel|TSEL");
		assertEquals(Arrays.asList("Telkomsel\tTSEL", "Indonesia\tID", "\t"),
				run(new Resolve(L), prefix + ",pip_sign,0,1-2,0", 2, "P", "628123456", "62219", "6512"));
		assertEquals(Arrays.asList("Indonesia\tID"), run(new Resolve(L), prefix + ",pip_sign,0,1-2,1", 2, "P", "628123456"));
		// with prefix lengths 2 then 4, "62" is met first; without them the longest prefix wins
		assertEquals(Arrays.asList("Indonesia", ""), run(new ResolveRange(L), prefix + ",pip_sign,0,1,2-4", 1, "P", "628123456", "6512"));
		assertEquals(Arrays.asList("Telkomsel"), run(new ResolveRange(L), prefix + ",pip_sign,0,1", 1, "P", "628123456"));
		// a key shorter than the first prefix length still tries the later, shorter ones
		assertEquals(Arrays.asList("Indonesia"), run(new ResolveRange(L), prefix + ",pip_sign,0,1,4-2", 1, "P", "621"));
	}

	@Test
	public void priorityPicksTheMostSpecificRowAndSetFromFileFallsBack() throws Exception {
		// blank cells match anything; the row matching more cells wins
		String prio = file("prio.txt", "JKT||P0", "JKT|APP|P20", "SBY||P5");
		assertEquals(Arrays.asList("P20", "P0", "P5", ""), run(new ReferencePriority(L), prio + ",pip_sign,0-1,0,2", 1, "CITY,CH",
				"JKT\tAPP", "JKT\tSMS", "SBY\tAPP", "MDN\tAPP"));

		String set = file("set.txt", "ID\tIndonesia", "SG\t2024\tSingapore");
		assertEquals(Arrays.asList("Indonesia", "Unknown"), run(new SetFromFile(L), set + ",Unknown", 1, "K", "ID", "XX"));
		assertEquals(Arrays.asList("Singapore", ""), run(new SetFromFile(L), set, 1, "K,Y", "SG\t2024", "SG\t2023"));
	}

	@Test
	public void lookupsWithoutValueColumnsOrChainedKeepTheKey() throws Exception {
		// only the file name (comma-separated, key in column 0): the whole row is the result
		String cities = file("cities.csv", "ID,Jakarta,JKT", "SG,Singapore,SIN");
		assertEquals(Arrays.asList("SG\tSingapore\tSIN", "\t\t"), run(new Refference(L), cities, 3, "K", "SG", "XX"));
		String prio = file("prio.txt", "JKT||P0", "JKT|APP|P20");
		assertEquals(Arrays.asList("JKT\tAPP\tP20", "JKT\t\tP0", "\t\t"),
				run(new ReferencePriority(L), prio + ",pip_sign,0-1,0", 3, "CITY,CH", "JKT\tAPP", "JKT\tSMS", "MDN\tAPP"));

		// a chained call takes the first key part from the step before and the rest from the row
		String rates = file("rates.txt", "ID|2024|110", "ID|2023|100");
		Upper upper = new Upper(L);
		References refs = new References(L);
		refs.setParameter(rates + ",0-1,pip_sign,2,1");
		upper.setNextTransform(refs);
		assertEquals(Arrays.asList("110", "100"), run(upper, "", 1, "C,Y", "id\t2024", "id\t2023"));

		// without key columns the key is column 0; without ref columns every row of the key qualifies
		assertEquals(Arrays.asList("SG", ""), run(new Refferences(L), cities, 1, "K", "SG", "XX"));
		assertEquals(Arrays.asList("SG", ""), run(new References(L), cities, 1, "K", "SG", "XX"));
		assertArrayEquals(new String[] { "JKT", "", "P0" }, new PriorityReferenceMap(prio, null).getRef(new String[] { "JKT" }, new String[0]));
	}

	@Test
	public void shortLinesLoadAndBrokenReferencesFail() throws Exception {
		// value columns past a short or blank line are "", in the sorted (mode 1) lookups as in mode 0
		String rates = file("short.txt", "ID|2024|110", "SG|2024", "");
		assertEquals(Arrays.asList("110", ""), run(new Refferences(L), rates + ",0-1,pip_sign,2,1", 1, "C,Y", "ID\t2024", "SG\t2024"));
		assertEquals(Arrays.asList("110", ""), run(new Reference(L), rates + ",0,pip_sign,,2,1", 1, "K", "ID", "SG"));

		// a bad line in a reference folder is an error, not a miss
		file("ranges/a.txt", "0|17|child|C", "bad");
		file("ranges/b.txt", "18|59|adult|A");
		String dir = tmp.getRoot() + "/ranges";
		assertThrows(Exception.class, () -> run(new ReferenceRange(L), dir + ",pip_sign,0,1,2-3", 2, "N", "25"));
		assertThrows(Exception.class, () -> run(new ReferenceRanges(L), dir + ",pip_sign,0,1,2-3", 2, "N", "25"));
		assertThrows(Exception.class, () -> run(new Resolve(L), dir + ",pip_sign,1,2-3,0", 2, "N", "17"));
		assertThrows(Exception.class, () -> run(new ResolveRange(L), dir + ",pip_sign,1,2", 1, "N", "17"));
		assertThrows(Exception.class, () -> run(new MultiValueRef(L), dir + ",1,2,|,;,1", 1, "N", "17"));
	}

	@Test
	public void dbLookupReadsTheRowByKey() throws Exception {
		try (Connection c = LocalMariaDB.connect(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS ref_cities");
			s.execute("CREATE TABLE ref_cities (id VARCHAR(4), name VARCHAR(40), code VARCHAR(4))");
			s.execute("INSERT INTO ref_cities VALUES ('ID','Jakarta','JKT'), ('SG','Singapore','SIN')");
		}
		String db = "com.mysql.jdbc.Driver," + LocalMariaDB.URL + "," + LocalMariaDB.USER + "," + LocalMariaDB.PASSWORD + ",ref_cities,id,";
		assertEquals(Arrays.asList("Singapore\tSIN", "Jakarta\tJKT"), run(new DBLookup(L), db + "namecom_signcode", 2, "K", "SG", "ID"));
		assertEquals(Arrays.asList("SIN"), run(new DBLookup(L), db + "code", 1, "K", "SG"));
		// a failing query rejects the row instead of handing on nulls as for a missing row
		DBLookup look = new DBLookup(L);
		NVL nvl = new NVL(L);
		nvl.setParameter("none");
		look.setNextTransform(nvl);
		assertEquals(Arrays.asList(), run(look, db.replace("ref_cities", "ref_no_such_table") + "code", 1, "K", "SG"));
	}
}
