/*
 * Runs the main methods of the HDFS copy, merge and listing tools, with local temp folders as both
 * source and target paths. It checks file names, counts and contents. folder builds a directory
 * from name and text pairs, and names lists the non-hidden entries in sorted order.
 */
package cascading.solusi247.hdfs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HdfsToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder(String name, String... namesAndTexts) throws Exception {
		File dir = tmp.newFolder(name);
		// The arguments alternate between a name and its contents, so they must come in pairs.
		for (int i = 0; i < namesAndTexts.length; i += 2)
			Files.write(new File(dir, namesAndTexts[i]).toPath(), namesAndTexts[i + 1].getBytes(UTF_8));
		return dir;
	}

	private static List<String> names(File dir) {
		List<String> names = new ArrayList<String>();
		for (String n : dir.list())
			if (!n.startsWith("."))
				names.add(n);
		Collections.sort(names);
		return names;
	}

	@Test
	public void copiesPlainFilesWithCountDuplicatesAndRename() throws Exception {
		// x.crc is not hidden by names, so its absence from every copy shows that the tools
		// themselves skip it. .hidden would be filtered by names in any case.
		String src = folder("src", "a.txt", "a", "b.txt", "b", "c.txt", "c", ".hidden", "h", "x.crc", "x").getPath();
		String hdfs = tmp.getRoot() + "/hdfs";

		// The third argument is expected to cap the copy at two of the three files.
		CopyToHDFS.main(new String[] { src, hdfs + "/two", "2" });
		assertEquals(2, names(new File(hdfs, "two")).size());
		CopyToHDFS.main(new String[] { src, hdfs + "/all" });
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(new File(hdfs, "all")));
		// Arguments "1" and "2" are expected to copy every file twice, with suffixes _1 and _2.
		CopyToHDFSDup.main(new String[] { src, hdfs + "/dup", "1", "2" });
		assertEquals(Arrays.asList("a.txt_1", "a.txt_2", "b.txt_1", "b.txt_2", "c.txt_1", "c.txt_2"),
				names(new File(hdfs, "dup")));
		// The files are copied through the tmp path into final, and tmp is expected to be gone
		// afterwards.
		CopyToHDFSRename.main(new String[] { src, hdfs + "/tmp", hdfs + "/final" });
		assertFalse(new File(hdfs, "tmp").exists());
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(new File(hdfs, "final")));
	}

	@Test
	public void copiesToLocalWithSuffixAndListsFolder() throws Exception {
		// The empty file is expected to be skipped by CopyToLocal, so only a.txt and b.txt arrive.
		String hdfs = folder("hdfs", "a.txt", "one\n", "b.txt", "two!\n", "empty", "").getPath();
		File local = new File(tmp.getRoot(), "local"), post = new File(tmp.getRoot(), "post");

		CopyToLocal.main(new String[] { hdfs, local.getPath() });
		assertEquals(Arrays.asList("a.txt", "b.txt"), names(local));
		CopyToLocal.main(new String[] { hdfs, post.getPath(), ".bak" });
		assertEquals(Arrays.asList("a.txt.bak", "b.txt.bak"), names(post));
		assertEquals("two!\n", new String(Files.readAllBytes(new File(post, "b.txt.bak").toPath()), UTF_8));

		// ListHDFS's listing, pointed at this machine instead of the fixed namenode
		System.setProperty("hdfs.namenode", "file:///");
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			HdfsUtil.ls(hdfs);
		} finally {
			System.setOut(stdout);
		}
		// The listing counts all three files, the empty one included, and the sizes add up to
		// 4+5+0=9.
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").endsWith("Number of files :3\nTotal Size :9\n"));
	}

	@Test
	public void mergesFilesOfSeveralFoldersIntoOne() throws Exception {
		File d1 = folder("d1", "a", "first\n"), d2 = folder("d2", "b", "second\n");
		File merged = new File(tmp.getRoot(), "out/merged");

		// The folders are given comma-separated, and their files are concatenated in that order,
		// d1's text before d2's.
		PutMerge.main(new String[] { d1 + "," + d2, merged.getPath() });
		assertEquals("first\nsecond\n", new String(Files.readAllBytes(merged.toPath()), UTF_8));
	}
}
