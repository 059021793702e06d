package cascading.solusi247.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.Flows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ftp.FtpListDemo;
import ftp.SpoolToHdfs;

/** FTP collection against an FTP server on localhost (port 21, as the programs connect there). */
public class FTPRunnerTest {
	/**
	 * A class rule keeps this folder alive across all tests, because the server's home folder and
	 * users file live in it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		File home = tmp.newFolder("home");
		Flows.write(home, "lib/x.jar", "xx");
		Flows.write(home, "lib/y.jar", "yyy");
		Flows.write(home, "lib/z.txt", "z");
		Flows.write(home, "test1.txt", "hello");
		Flows.write(home, "other.txt", "o");
		new File(home, "bin").mkdir();
		// The bytes are written directly with CRLF, so the later byte-for-byte comparison shows
		// whether line endings survive the download.
		Files.write(new File(home, "bin/w.txt").toPath(), "a\r\nb".getBytes(StandardCharsets.UTF_8));

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(tmp.newFile("users.properties"));
		// Clear-text storage keeps the password exactly as saved, so logging in with "secret"
		// matches.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// WritePermission is the user's only authority.
		user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		userManager.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		server = factory.createServer();
		server.start();
		// These properties are set only after the server has started, and they match the user
		// saved above.
		System.setProperty("ftp.host", "localhost");
		System.setProperty("ftp.user", "ftpuser");
		System.setProperty("ftp.password", "secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static List<String> names(File dir) {
		List<String> names = Arrays.asList(dir.list());
		Collections.sort(names);
		return names;
	}

	private static void collect(String dest, String list, boolean saveToHDFS) throws Exception {
		// Remote folder /lib with pattern *.jar matches x.jar and y.jar and leaves out z.txt.
		FTPRunner runner = new FTPRunner("localhost", "ftpuser", "secret", "/lib", dest, "*.jar", list, saveToHDFS);
		runner.initialize();
		runner.collect();
		// Each collect runs its own session: initialize, then collect, then quit.
		runner.quit();
	}

	@Test
	public void collectCopiesMatchingFilesOnceAndLogsThem() throws Exception {
		File dest = tmp.newFolder("hdfs");
		String list = new File(tmp.getRoot(), "runner.list").getPath();

		// saveToHDFS true writes into dest. The list file then holds the collected names, and the
		// .log file has one line per file, with y.jar's line starting with its name, a tab and 4.
		collect(dest.getPath(), list, true);
		assertEquals(Arrays.asList("x.jar", "y.jar"), Flows.sorted(Flows.lines(new File(list))));
		assertTrue(new File(dest, "y.jar").isFile());
		assertFalse(new File(dest, "z.txt").exists());
		List<String> log = Flows.lines(new File(list + ".log"));
		assertEquals(2, log.size());
		assertTrue(Flows.sorted(log).get(1).startsWith("y.jar\t4\t"));

		// x.jar is deleted and the same list is reused, so a second run must not fetch names
		// already listed, and the log must stay at two lines.
		new File(dest, "x.jar").delete();
		collect(dest.getPath(), list, true);
		assertFalse(new File(dest, "x.jar").exists());
		assertEquals(2, Flows.lines(new File(list + ".log")).size());

		File local = tmp.newFolder("local");
		// A fresh list file and saveToHDFS false still bring both jars into a local folder.
		collect(local.getPath(), new File(tmp.getRoot(), "local.list").getPath(), false);
		assertEquals(Arrays.asList("x.jar", "y.jar"), names(local));
	}

	@Test
	public void historyMainLoadsSearchesAndSavesTheList() throws Exception {
		File list = Flows.write(tmp.getRoot(), "history.list", "a", "JobID.html");
		// Starting from the lines "a" and "JobID.html", the saved list is expected to keep a and
		// to hold JobID.html1 and JobID.html2 instead of JobID.html. It is sorted before the
		// comparison.
		HistoryUtil.main(new String[] { list.getPath() });
		assertEquals(Arrays.asList("JobID.html1", "JobID.html2", "a"), Flows.sorted(Flows.lines(list)));
	}

	@Test
	public void demosListAndSpoolTheTestFiles() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Stdout goes to an autoflushing buffer and is restored in finally, so later tests print
		// normally even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			FtpListDemo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Name = other.txt"));
		assertTrue(printed.toString().contains("FTPFile: test1.txt; 6"));
		// other.txt is expected among the "Name =" lines but not among the "FTPFile:" lines, while
		// test1.txt does appear as an FTPFile.
		assertFalse(printed.toString().contains("FTPFile: other.txt"));

		// relative HDFS paths resolve against the file system's working folder, as a user's home
		FileSystem fs = FileSystem.get(new Configuration());
		// FileSystem.get can hand back a cached instance that other code shares, so the working
		// folder is saved here and restored in finally.
		Path before = fs.getWorkingDirectory();
		File hdfsHome = tmp.newFolder("hdfs-home");
		fs.setWorkingDirectory(new Path(hdfsHome.getPath()));
		try {
			// Folder "" with pattern "test*" matches only test1.txt in the user's home folder, and
			// it is expected under the new working folder.
			SpoolToHdfs spooler = new SpoolToHdfs("", "test*");
			spooler.getFileList();
			spooler.deleteArrFile();
		} finally {
			fs.setWorkingDirectory(before);
		}
		assertEquals(Arrays.asList("hello"), Flows.lines(new File(hdfsHome, "test1.txt")));

		// the download lands in the working folder byte for byte
		SpoolToHdfs binary = new SpoolToHdfs("bin", "");
		// An empty pattern on bin is expected to fetch w.txt into the JVM's current folder, which
		// is where it is read from.
		binary.getFileList();
		assertEquals("a\r\nb", new String(Files.readAllBytes(new File("w.txt").toPath()), StandardCharsets.UTF_8));
		binary.deleteArrFile();
	}
}
