/*
 * Runs each program through its Tool.run(args) on small input files in a temporary folder, then
 * compares the output lines it writes and, where a log path is set, its log file. Each program
 * reads its settings from a .conf file in the working directory, and the helper run writes that
 * file just before the call. Output whose order the program does not fix is sorted before it is
 * compared.
 */
package utils247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.Flows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The generated programs, each run through its own run(args) on files written here. */
public class ProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the program with its .conf (read from the working directory) holding the lines. */
	private static int run(org.apache.hadoop.util.Tool program, String[] args, String... conf) throws Exception {
		// The file is named after the program's full class name, for example
		// "utils247.Merge2Dir.conf", and each argument becomes one line of it.
		File file = Flows.write(new File("."), program.getClass().getName() + ".conf", conf);
		try {
			return program.run(args);
		} finally {
			// Deleting the file in finally, even when run throws, keeps one test's settings from
			// reaching the next test that runs the same program.
			file.delete();
		}
	}

	/**
	 * The log needs at least four lines: a header, a started line, a line with the counts, and the
	 * elapsed time. Each part must occur in the third line.
	 */
	private static void assertLog(File log, String... parts) throws Exception {
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).startsWith("EXTERNAL_ID|FLOW_START|"));
		assertTrue(lines.get(1).endsWith("|started"));
		for (String part : parts) {
			assertTrue(part + " in " + lines.get(2), lines.get(2).contains(part));
		}
		assertTrue(lines.get(3).contains("|Elapsed time |"));
	}

	@Test
	public void mergeTest4CopiesEveryLineAndLogsEachOperationsCounts() throws Exception {
		File in = new File(tmp.getRoot(), "in");
		Flows.write(in, "a.txt", "one", "two", "three");
		Flows.write(in, "b.txt", "four", "five", "six");
		File out = new File(tmp.getRoot(), "out");

		// The third argument, RUN7, shows up in the log file's name and in its counts line.
		assertEquals(0, run(new MergeTest_4(), new String[] { in.getPath(), out.getPath(), "RUN7" }, "logpath=" + tmp.getRoot()));

		// All six lines of the two input files come out, sorted here because the merge does not
		// keep their order.
		assertEquals(Arrays.asList("five", "four", "one", "six", "three", "two"), Flows.sorted(Flows.lines(out)));
		// Six lines go in, so "6:6" shows each transformator got 6 rows and passed on 6.
		assertLog(new File(tmp.getRoot(), "utils247.MergeTest_4_RUN7.log"), "RUN7|",
				"|TRA_Transformator_1:6:6;TRA_Transformator_5:6:6|");
	}

	@Test
	public void chainTestFiltersPartitionsByCityAndSumsPerCityAndSalesName() throws Exception {
		File root = tmp.getRoot();
		File data = Flows.write(new File(root, "data"), "d1.txt", "2013-05-01,Jakarta,S1,I1,20,1500",
				"2013-05-01,Bandung,S2,I2,10,2000", "2013-05-02,Jakarta,S1,I3,5,1000", "2013-05-02,Bandung,S1,I1,16,1500");
		File sales = Flows.write(root, "sales.txt", "S1|Andi", "S2|Budi");
		File sink6 = tmp.newFolder("sink6"); // the program checks this path before flow A writes it
		File filter = new File(root, "filter");
		File agg = new File(root, "agg");

		// The data argument is the folder that holds d1.txt, not the file itself.
		assertEquals(0, run(new ChainTest(), new String[] { data.getParent(), filter.getPath(), sink6.getPath(),
				sales.getPath(), agg.getPath() }));

		// Only the rows with quantities 20 and 16 pass the filter, and each is followed by the
		// name of its source file. The rows with 10 and 5 are dropped.
		assertEquals(Arrays.asList("2013-05-01|Jakarta|S1|I1|20|1500.0\td1.txt", "2013-05-02|Bandung|S1|I1|16|1500.0\td1.txt"),
				Flows.lines(filter));
		// The partition holds all four rows, not only the filtered ones, and the last column is
		// quantity times price, for example 10 * 2000 = 20000.0.
		assertEquals(Arrays.asList("2013-05-01|Bandung|S2|I2|10|2000.0|20000.0", "2013-05-02|Bandung|S1|I1|16|1500.0|24000.0"),
				Flows.lines(new File(sink6, "Bandung")));
		assertEquals(Arrays.asList("2013-05-01|Jakarta|S1|I1|20|1500.0|30000.0", "2013-05-02|Jakarta|S1|I3|5|1000.0|5000.0"),
				Flows.lines(new File(sink6, "Jakarta")));
		// The totals are summed per city and sales name after the ids are looked up in sales.txt:
		// Jakarta Andi comes to 30000 + 5000 = 35000.0.
		assertEquals(Arrays.asList("Bandung\tAndi\t24000.0", "Bandung\tBudi\t20000.0", "Jakarta\tAndi\t35000.0"),
				Flows.sorted(Flows.lines(agg)));
	}

	@Test
	public void classNameSplitsBonusesRejectsZeroMsisdnAndCountsRecordsPerFile() throws Exception {
		File in = tmp.newFolder("in");
		Flows.write(in, "f1.txt", "201305011200|081234567890|PRE|DATA|B1#100#T1;B2#200#T2|201306010000|OFF1|CAT1|C1",
				"201305011300|0|PRE|DATA|B3#300#T3|201306010000|OFF2|CAT1|C1");
		Flows.write(in, "f2.txt", "201305021200|081299999999|POST|SMS|B4#50#T4|201307010000|OFF3|CAT2|C2");
		File bonus = new File(tmp.getRoot(), "bonus");
		File reject = new File(tmp.getRoot(), "reject");
		File records = new File(tmp.getRoot(), "records");

		// The three output paths come from config keys, not from arguments.
		assertEquals(0, run(new ClassName(), new String[] { "-", in.getPath() }, "output_hfsTap_6769051=" + bonus,
				"output_hfsTap_8467993=" + reject, "output_hfsTap_5228952=" + records));

		// Each bonus of the form "B#amount#T" in the ";"-separated field becomes its own row, with
		// year and month from the timestamp. The six characters of the number start at its third
		// character, so "081234567890" gives "123456".
		assertEquals(Arrays.asList("2013\t05\t123456\tB1\t100\tT1\t1", "2013\t05\t123456\tB2\t200\tT2\t1",
				"2013\t05\t129999\tB4\t50\tT4\t1"), Flows.sorted(Flows.lines(bonus)));
		// The row whose number is "0" goes to reject whole, with its fields joined by tabs.
		assertEquals(Arrays.asList("201305011300\t0\tPRE\tDATA\tB3#300#T3\t201306010000\tOFF2\tCAT1\tC1"), Flows.lines(reject));
		// The counts per file include the rejected row, so f1.txt has 2.0.
		assertEquals(Arrays.asList("f1.txt\t2.0", "f2.txt\t1.0"), Flows.sorted(Flows.lines(records)));
	}

	@Test
	public void testSplitRefRejoinsSalesAndSumsUnitsPerCityAndNameOfMatchedRows() throws Exception {
		File root = tmp.getRoot();
		File sales = Flows.write(root, "sales.txt", "2013-05-01|Jakarta|S1|I1|20|1500", "2013-05-01|Bandung|S2|I2|10|2000",
				"2013-05-02|Jakarta|S1|I3|5|1000", "2013-05-02|Surabaya|S9|I1|7|1000");
		File names = Flows.write(root, "names.txt", "S1|Andi", "S2|Budi");
		File logs = new File(root, "logs");

		// The third and fourth arguments are output folders under the temporary root, and EXT7
		// names the log.
		assertEquals(0, run(new TestSplitRef(), new String[] { sales.getPath(), names.getPath(), root + "/s2", root + "/s4", "EXT7" },
				"combinedInput=Y", "logpath=" + logs));

		// All four rows are written with the price as a decimal, including S9, which has no name.
		assertEquals(Arrays.asList("2013-05-01|Jakarta|S1|I1|20|1500.0", "2013-05-01|Bandung|S2|I2|10|2000.0",
				"2013-05-02|Jakarta|S1|I3|5|1000.0", "2013-05-02|Surabaya|S9|I1|7|1000.0"), Flows.lines(new File(root, "s2")));
		// Only rows whose sales id is in names.txt are summed, so Surabaya's S9 row is left out.
		// Jakarta Andi comes to 20 + 5 = 25.0.
		assertEquals(Arrays.asList("Bandung\tBudi\t10.0", "Jakarta\tAndi\t25.0"), Flows.sorted(Flows.lines(new File(root, "s4"))));
		// "AGG_Aggregator_1:3:2" means three rows came in and two groups came out.
		assertLog(new File(logs, "utils247.TestSplitRef_EXT7.log"), "EXT7|", "HFS-Source_1 ", "HFS-Sink_4 ",
				"TRA_Transformator_1:4:4", "TRA_Transformator_2:4:4", "TRA_Transformator_3:2:2", "AGG_Aggregator_1:3:2");
	}

	@Test
	public void merge2DirMergesEverySourceIntoOneOutput() throws Exception {
		File a = Flows.write(new File(tmp.getRoot(), "a"), "p1.txt", "a1", "a2").getParentFile();
		File b = Flows.write(new File(tmp.getRoot(), "b"), "p1.txt", "b1").getParentFile();
		File out = new File(tmp.getRoot(), "out");

		// The first argument lists source folders separated by a comma, and X9 names the log.
		assertEquals(0, run(new Merge2Dir(), new String[] { a + "," + b, out.getPath(), "N", "X9" }, "logpath=" + tmp.getRoot()));

		assertEquals(Arrays.asList("a1", "a2", "b1"), Flows.sorted(Flows.lines(out)));
		// "|3|3|" matches the three lines read and written.
		assertLog(new File(tmp.getRoot(), "utils247.Merge2Dir_X9.log"), "|3|3|", "Source_1 ", "Source_2 ", "Sink ");
	}

	@Test
	public void merge2DirCompressesWithTheConfiguredCodec() throws Exception {
		File a = Flows.write(new File(tmp.getRoot(), "a"), "p1.txt", "a1");
		File out = new File(tmp.getRoot(), "out");

		// "Y" together with compresstype=BZip2Codec should make the output a bzip2 file.
		assertEquals(0, run(new Merge2Dir(), new String[] { a.getPath(), out.getPath(), "Y" }, "compresstype=BZip2Codec"));

		// The output is expected under the name "hgrid247-00000.bz2". The message lists the folder
		// contents if the file is missing.
		assertTrue(Arrays.toString(out.list()), Arrays.asList(out.list()).contains("hgrid247-00000.bz2"));
	}

	@Test
	public void merge2DirDeletesTheMergedInputFilesWhenTheConfigSaysSo() throws Exception {
		File a = Flows.write(new File(tmp.getRoot(), "a"), "p1.txt", "a1");
		File b = Flows.write(new File(tmp.getRoot(), "b"), "p1.txt", "b1");
		File out = new File(tmp.getRoot(), "out");

		// The sources mix a file path (a) with a folder (b's parent), and action2InputDir=D asks
		// for the merged inputs to be deleted.
		assertEquals(0, run(new Merge2Dir(), new String[] { a + "," + b.getParent(), out.getPath() }, "action2InputDir=D"));

		assertEquals(Arrays.asList("a1", "b1"), Flows.sorted(Flows.lines(out)));
		// Both input files are gone after the run, the one named directly and the one found inside
		// the folder.
		assertFalse(a.exists());
		assertFalse(b.exists());
	}
}
