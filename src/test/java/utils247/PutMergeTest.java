/*
 * Runs PutMerge's main on a folder of two files and checks that every line of both ends up in the
 * single merged file.
 */
package utils247;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PutMergeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void concatenatesEveryFileOfTheFolder() throws Exception {
		File in = tmp.newFolder("in");
		// Each file ends with a newline, so the lines of one file cannot run into the next one.
		Files.write(new File(in, "a").toPath(), "one\ntwo\n".getBytes(UTF_8));
		Files.write(new File(in, "b").toPath(), "three\n".getBytes(UTF_8));
		File merged = new File(tmp.getRoot(), "merged");

		// The first argument is the input folder and the second is the merged output file.
		PutMerge.main(new String[] { in.getPath(), merged.getPath() });
		List<String> lines = Files.readAllLines(merged.toPath(), UTF_8);
		// Sorting removes the dependence on the order in which the folder's files are listed and
		// concatenated.
		Collections.sort(lines);
		assertEquals(Arrays.asList("one", "three", "two"), lines);
	}
}
