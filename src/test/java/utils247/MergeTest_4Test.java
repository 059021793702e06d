package utils247;

import static org.junit.Assert.assertEquals;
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

public class MergeTest_4Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesEveryLineOfTheInputFolderIntoTheSinkAndLogsEachOperationsCounts() throws Exception {
		File in = tmp.newFolder("in");
		Flows.write(in, "a.txt", "one", "two", "three");
		Flows.write(in, "b.txt", "four", "five", "six");
		File out = new File(tmp.getRoot(), "out");
		File conf = Flows.write(new File("."), MergeTest_4.class.getName() + ".conf", "logpath=" + tmp.getRoot());
		try {
			assertEquals(0, new MergeTest_4().run(new String[] { in.getPath(), out.getPath(), "RUN7" }));
		} finally {
			conf.delete();
		}

		assertEquals(Arrays.asList("five", "four", "one", "six", "three", "two"), Flows.sorted(Flows.lines(out)));
		List<String> log = Files.readAllLines(new File(tmp.getRoot(), "utils247.MergeTest_4_RUN7.log").toPath(),
				StandardCharsets.UTF_8);
		assertTrue(log.get(2), log.get(2).contains("|TRA_Transformator_1:6:6;TRA_Transformator_5:6:6|"));
	}
}
