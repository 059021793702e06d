/*
 * Tests Main's polling loop and Cat's console output. Main's private static fields are set by
 * reflection before main runs on its own thread. Clearing the running field stops the loop, and
 * the test waits for the thread to end. Captured stderr must not mention an exception.
 */
package cyrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The null target works because the fields are static; setAccessible lets private fields be
	 * written.
	 */
	private static void set(String field, Object value) throws Exception {
		Field f = Main.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void pollsTheAttachmentsFolderOnThisMachineUntilStopped() throws Exception {
		File dir = tmp.newFolder("attachments");
		Files.write(new File(dir, "a.bin").toPath(), new byte[] { 1, 2, 3 });
		System.setProperty("hdfs.namenode", "file:///");
		set("attachmentsDir", dir.getPath());
		set("pollIntervalMillis", 50L);
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		Thread poller = new Thread(() -> Main.main(new String[0]));
		try {
			poller.start();
			Thread.sleep(500);
		} finally {
			set("running", false);
			poller.join(5000);
			System.setErr(stderr);
		}
		assertFalse(poller.isAlive());
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}

	@Test
	public void catPrintsTheMatchAndTheCharacter() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Cat.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Only the first 10 characters are compared: "ada", a newline, then "test :".
		assertEquals("ada\ntest :", buf.toString().substring(0, 10));
	}
}
