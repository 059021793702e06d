package utils247;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeTest_4Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesEveryLineOfTheInputFolderIntoTheSink() throws Exception {
		File in = tmp.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), "one\ntwo\nthree\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "out");

		assertEquals(0, new MergeTest_4().run(new String[] { in.getPath(), out.getPath() }));

		List<String> lines = new ArrayList<String>();
		for (File part : out.listFiles()) {
			if (!part.getName().startsWith("_") && !part.getName().startsWith(".")) {
				lines.addAll(Files.readAllLines(part.toPath(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(Arrays.asList("one", "two", "three"), lines);
	}
}
