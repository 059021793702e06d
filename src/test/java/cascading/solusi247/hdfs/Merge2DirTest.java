/*
 * Runs Merge2Dir end to end on local folders. Each test writes input files under the temporary
 * folder, writes a config file named after the class into the working directory, calls run with a
 * comma-joined input list and an output path, and then checks the merged lines. The config file is
 * deleted in a finally block, so its settings cannot carry into the next run. The first test also
 * reads the log written under the given external id, and the second checks that the inputs are
 * gone after the merge.
 */
package cascading.solusi247.hdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.Flows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Merge2DirTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesAFileAndAFolderIntoOneOutputAndLogsUnderTheExternalId() throws Exception {
		// Input a is a single file, while b is given by its folder, so the comma list mixes a file
		// and a directory.
		File a = Flows.write(new File(tmp.getRoot(), "a"), "p1.txt", "a1", "a2");
		File b = Flows.write(new File(tmp.getRoot(), "b"), "p1.txt", "b1").getParentFile();
		File out = new File(tmp.getRoot(), "out");
		// The config goes in the current working directory, not the temporary folder; logpath
		// sends the log to the temporary root, where the assertion below reads it.
		File conf = Flows.write(new File("."), Merge2Dir.class.getName() + ".conf", "logpath=" + tmp.getRoot());
		try {
			// X42, the last argument, is the id that appears in the log's name and lines; a return
			// code of 0 is expected.
			assertEquals(0, new Merge2Dir().run(new String[] { a + "," + b, out.getPath(), "N", "-", "X42" }));
		} finally {
			conf.delete();
		}

		// The merged line order is not fixed, so the lines are sorted before comparing.
		assertEquals(Arrays.asList("a1", "a2", "b1"), Flows.sorted(Flows.lines(out)));
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), Merge2Dir.class.getName() + "_X42.log").toPath()),
				StandardCharsets.UTF_8);
		// Only fragments of the log are checked, so timestamps and paths in it may vary.
		assertTrue(log, log.contains("X42|") && log.contains("Source_0 ") && log.contains("|Elapsed time |"));
	}

	@Test
	public void deletesTheMergedInputFilesWhenTheConfigSaysSo() throws Exception {
		File a = Flows.write(new File(tmp.getRoot(), "a"), "p1.txt", "a1");
		File b = Flows.write(new File(tmp.getRoot(), "b"), "p1.txt", "b1");
		File out = new File(tmp.getRoot(), "out");
		// With action2InputDir=D the run must delete the inputs it merged, as the two assertFalse
		// checks require.
		File conf = Flows.write(new File("."), Merge2Dir.class.getName() + ".conf", "action2InputDir=D");
		try {
			// Only the input list and the output path are given; b is passed by its parent folder.
			assertEquals(0, new Merge2Dir().run(new String[] { a + "," + b.getParent(), out.getPath() }));
		} finally {
			conf.delete();
		}

		assertEquals(Arrays.asList("a1", "b1"), Flows.sorted(Flows.lines(out)));
		assertFalse(a.exists());
		assertFalse(b.exists());
	}
}
