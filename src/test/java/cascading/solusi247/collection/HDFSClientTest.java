/*
 * Runs the command-line main of both HDFSClient classes, the collection one and ftp.HDFSClient,
 * through the same script of commands on local paths. It checks the printed output and the files
 * left behind. It also checks that uploading a source that does not exist throws
 * FileNotFoundException in both clients and creates no destination.
 */
package cascading.solusi247.collection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HDFSClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bothClientsRunEveryDocumentedCommand() throws Exception {
		// The "c" and "f" prefixes keep each client's files apart inside the one temp folder.
		runCommands(HDFSClient::main, "c");
		runCommands(ftp.HDFSClient::main, "f");
	}

	@Test
	public void aMissingSourceLeavesNoEmptyFileBehind() {
		String missing = tmp.getRoot() + "/missing.txt", dest = tmp.getRoot() + "/up.txt";
		assertThrows(FileNotFoundException.class, () -> new HDFSClient().uploadFile(missing, dest));
		assertThrows(FileNotFoundException.class, () -> new ftp.HDFSClient().uploadFile(missing, dest));
		// Both clients use the same destination, so this single check covers both failed uploads.
		assertFalse(new File(dest).exists());
	}

	private void runCommands(Consumer<String[]> client, String name) throws Exception {
		File local = tmp.newFile(name + ".txt"), moved = new File(tmp.getRoot(), name + ".moved");
		Files.write(local.toPath(), "data\n".getBytes(UTF_8));
		String dir = tmp.getRoot() + "/" + name + "dir", file = dir + "/" + name + ".dat";
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Stdout is captured in an autoflushing buffer and restored in finally.
		System.setOut(new PrintStream(buf, true));
		try {
			// The order matters: the folder is made before the upload into it, the rename gives
			// the path that download and move2local use, the second list runs after the move, and
			// rm removes the folder last.
			client.accept(new String[] { "mkdir", dir });
			client.accept(new String[] { "upload", local.getPath(), dir + "/up.txt" });
			client.accept(new String[] { "list", dir });
			client.accept(new String[] { "rename", dir + "/up.txt", file });
			client.accept(new String[] { "download", file });
			client.accept(new String[] { "move2local", file, moved.getPath() });
			client.accept(new String[] { "list", dir });
			client.accept(new String[] { "rm", dir });
		} finally {
			System.setOut(stdout);
		}
		// Each of the eight commands prints "Done!". Only the first list also prints " path :
		// up.txt", because by the second list the file has been moved out.
		assertEquals("Done!\nDone!\n path : up.txt\nDone!\nDone!\nDone!\nDone!\nDone!\nDone!\n",
				buf.toString("UTF-8"));
		// Download with only a source path writes the file under its own name in the JVM's current
		// folder, so it is read there and then deleted.
		File downloaded = new File(name + ".dat");
		assertEquals("data\n", new String(Files.readAllBytes(downloaded.toPath()), UTF_8));
		downloaded.delete();
		assertEquals("data\n", new String(Files.readAllBytes(moved.toPath()), UTF_8));
		assertFalse(new File(dir).exists());
	}
}
