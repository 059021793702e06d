/*
 * Runs both scheduler versions on their own thread against a free local port, using a
 * ScheduledObject that counts its runs. Each test registers objects, starts the scheduler with a
 * 20 ms sleep and waits until the due objects have run. It then sends a shutdown message to the
 * port and checks that the scheduler thread and every ShutdownListener thread end and that exactly
 * one log file was written. V1 is stopped through ShutdownScheduler and V2 through ShutdownThread;
 * V2 must also hold back an object whose start date lies in the future.
 */
package cascading.solusi247.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cascading.solusi247.flow.ShutdownThread;

public class WorkFlowSchedulerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Counts its runs and logs each one through the logger the scheduler gave it. */
	static class Counting implements ScheduledObject {
		/**
		 * Atomic because the scheduler thread increments the count while the test thread reads it.
		 */
		final AtomicInteger runs = new AtomicInteger();
		/**
		 * These fields are volatile so that the test thread sees the values set from the scheduler
		 * thread.
		 */
		volatile Logger2 logger;
		volatile boolean running;
		volatile String startDate;
		/**
		 * Stays -1 until setCyclus is called, so the assertion can tell a passed value from no
		 * call at all.
		 */
		volatile int cyclus = -1;

		public void run() {
			running = true;
			// When a logger was given, each run leaves one line in the log file, which the line
			// count below relies on.
			if (logger != null) logger.logout("run " + runs.incrementAndGet());
			else runs.incrementAndGet();
			running = false;
		}
		public void setInterval(long intervalPeriod) {}
		public void stopThread() {}
		public void setLogger(Logger2 logger) { this.logger = logger; }
		public void setStartDate(String whenToStart) { startDate = whenToStart; }
		public void setUnitInterval(int unit) {}
		public void setCyclus(int cyclus) { this.cyclus = cyclus; }
		public boolean isRunning() { return running; }
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port, and closing the socket releases it for the
		// scheduler.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void waitFor(Counting c, int runs) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 200 && c.runs.get() < runs; i++) Thread.sleep(50);
		assertTrue("runs " + c.runs.get(), c.runs.get() >= runs);
	}

	/** Joins the scheduler and every listener thread; all must end. Returns the log lines. */
	List<String> stopped(Thread scheduler, File logDir) throws Exception {
		// Each listener is found among all live threads by its type and must end within three
		// seconds.
		scheduler.join(5000);
		assertFalse(scheduler.isAlive());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ShutdownListener) {
				t.join(3000);
				assertFalse("listener still open", t.isAlive());
			}
		}
		List<File> logs = new ArrayList<File>();
		for (File f : logDir.listFiles())
			if (!f.getName().endsWith(".lck")) logs.add(f);
		assertEquals("one log file", 1, logs.size());
		return Files.readAllLines(logs.get(0).toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void v1RunsDueObjectsAndStopsOnShutdownScheduler() throws Exception {
		int port = freePort();
		File logDir = tmp.newFolder("log1");
		WorkFlowScheduler scheduler = new WorkFlowScheduler(port);
		scheduler.setSleepTime(20);
		scheduler.setLogDir(logDir.getPath());
		scheduler.setLogName("v1_");
		Counting ticks = new Counting(), minutes = new Counting();
		scheduler.addProccess(ticks, null, 2);
		// 1 minute = 60 ticks of 20 ms
		scheduler.addProccess(minutes, null, "2000-01-01 00:00:00", 1, ScheduledObject.MINUTELY, ScheduledObject.PERIODICALY);
		// V1 counts ticks only; the start date and cyclus are the object's to keep
		assertEquals("2000-01-01 00:00:00", minutes.startDate);
		assertEquals(ScheduledObject.PERIODICALY, minutes.cyclus);
		Thread thread = new Thread(scheduler);
		thread.start();
		// Both waits complete before shutdown, so the log holds lines from both objects.
		waitFor(ticks, 3);
		waitFor(minutes, 1);
		new ShutdownScheduler(port).shutdown();
		List<String> lines = stopped(thread, logDir);
		// At least four lines: three runs of ticks and one of minutes; the first line must come
		// from the first run.
		assertTrue(lines.size() >= 4);
		assertTrue(lines.get(0), lines.get(0).endsWith(" run 1"));
	}

	@Test
	public void v2RunsDueObjectsFromTheirStartDateAndStopsOnShutdownThread() throws Exception {
		int port = freePort();
		File logDir = tmp.newFolder("log2");
		WorkFlowSchedulerV2 scheduler = new WorkFlowSchedulerV2(port);
		scheduler.setSleepTime(20);
		scheduler.setLogDir(logDir.getPath());
		scheduler.setLogName("v2_");
		Counting ticks = new Counting(), minutes = new Counting(), later = new Counting();
		scheduler.addProccess(ticks, null, 2);
		scheduler.addProccess(minutes, null, "2000-01-01 00:00:00", 1, ScheduledObject.MINUTELY, ScheduledObject.PERIODICALY);
		// With a start date far in the future, V2 must not run this object before shutdown.
		scheduler.addProccess(later, null, "2999-01-01 00:00:00", 1, ScheduledObject.MINUTELY, ScheduledObject.PERIODICALY);
		Thread thread = new Thread(scheduler);
		thread.start();
		waitFor(ticks, 3);
		waitFor(minutes, 1);
		new ShutdownThread(port).shutdown();
		List<String> lines = stopped(thread, logDir);
		assertEquals(0, later.runs.get());
		assertTrue(lines.size() >= 4);
	}
}
