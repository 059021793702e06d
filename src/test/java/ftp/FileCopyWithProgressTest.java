/*
 * Runs FileCopyWithProgress from its main method to copy one local file to a file-system URI and
 * checks that the bytes arrive unchanged.
 */
package ftp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopyWithProgressTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesOneFileToAFileSystemUri() throws Exception {
		// The destination sits in a subfolder, sub, that does not exist yet, so the copy has to
		// create it.
		File src = tmp.newFile("in.txt"), dst = new File(tmp.getRoot(), "sub/out.txt");
		Files.write(src.toPath(), "payload\n".getBytes(UTF_8));

		// The destination goes in as a file URI rather than a plain path.
		FileCopyWithProgress.main(new String[] { src.getPath(), dst.toURI().toString() });
		assertEquals("payload\n", new String(Files.readAllBytes(dst.toPath()), UTF_8));
	}
}
