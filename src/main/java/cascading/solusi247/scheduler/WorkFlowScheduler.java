/*
 * Launches registered scheduled objects on their own threads once each item's tick count reaches
 * its interval. Items are queued through addProccess before run. run starts a ShutdownListener on
 * the port and then loops: each pass raises every item's elapsed count, starts an object that is
 * due and not already running, and sleeps after the last item. When the listener reports shutdown,
 * the loop stops the listener and joins each launched thread that is still alive. schedulerStarted
 * probes the same port to tell whether something already listens there.
 */
package cascading.solusi247.scheduler;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class WorkFlowScheduler implements Runnable {
	private int port = 8134;
	/**
	 * Milliseconds slept once per pass, so one tick of an item's elapsed count lasts about this
	 * long.
	 */
	private long sleepTime = 1000;// milisecond
	private ShutdownListener shutdownListener = null;
	private TimeZone timeZone = TimeZone.getTimeZone("Asia/Jakarta");
	/**
	 * Volatile so that a stopRunning call from another thread is seen by the loop in run.
	 */
	private volatile boolean running = true;

	{
		new MyFileHandler();
	}
	/**
	 * Raw Vector of ItemScheduled entries, read by both run and stopScheduler.
	 */
	private Vector processes = new Vector();
	private String logDir = "";
	private String logName = "flow_schedule_";
	/**
	 * Per-item state: elapsed counts passes since the last launch, and thread keeps the last
	 * launched thread so that shutdown can join it.
	 */
	private class ItemScheduled {
		ScheduledObject scheduledObject;
		long interval;
		int unit = 0;
		long elapsed = 0;
		Thread thread = null;
		
	}

	public WorkFlowScheduler() {
		sleepTime = 1000;
	}
	public WorkFlowScheduler(int _port) {
		sleepTime = 1000;
		port = _port;
	}

	public void setLogDir(String dir) {
		this.logDir = dir;
	}

	public void setLogName(String name) {
		this.logName = name;
	}

	/**
	 * The interval is taken directly as a count of ticks, with no unit conversion.
	 */
	public void addProccess(ScheduledObject scheduledObject, String[] controlFiles, long interval) {
		ItemScheduled item = new ItemScheduled();
		scheduledObject.setInterval(interval);
		item.scheduledObject = scheduledObject;
		item.interval = interval;
		processes.add(item);
	}

	public void addProccess(ScheduledObject scheduledObject, String[] controlFiles, String startTime, int val, int unit, int cyclus) {
		ItemScheduled item = new ItemScheduled();
		scheduledObject.setInterval(val);
		scheduledObject.setUnitInterval(unit);
		scheduledObject.setStartDate(startTime);
		scheduledObject.setCyclus(cyclus);
		item.scheduledObject = scheduledObject;
		// Interval in ticks. int times long is done in long, so for example val 3, unit 2 gives 3
		// * 86400 = 259200 ticks.
		item.interval = val * getMultiplier(unit);
		processes.add(item);
	}

	/**
	 * Maps a unit to seconds, and any other value gives 60. A month is a fixed 30 days, so MONTHLY
	 * gives 2592000 and WEEKLY gives 604800. These equal ticks only when sleepTime is 1000.
	 */
	public long getMultiplier(int unit) {
		long mul = 60;
		if (unit == ScheduledObject.HOURLY) {
			mul = 3600;
		} else if (unit == ScheduledObject.DAYLY) {
			mul = 24 * 3600;
		} else if (unit == ScheduledObject.WEEKLY) {
			mul = 7 * 24 * 3600;
		} else if (unit == ScheduledObject.MONTHLY) {
			mul = 30 * 24 * 3600;
		}
		return mul;
	}

	public void run() {
		System.out.println(this.getTimeNow() + " Scheduler Started ....");

		// One logger is created per run and shared by every object launched in it.
		Logger2 logger = new Logger2(logName, logDir);
		// Must come before the loop, because shutdownListener stays null until startApp sets it.
		startApp();

		while (running) {
			if (shutdownListener.getShutdown()) {
				running = false;
				shutdownListener.stopListener();
				System.out.println("SHUTDOWN request is received from ShutdownScheduler");
				stopScheduler();
				break;

			}
			ItemScheduled item;
			// The size is read once per pass, so items added during the pass are not seen until
			// the next pass.
			int size = processes.size();
			for (int n = 0; n < size; ++n) {
				item = (ItemScheduled) processes.get(n);
				item.elapsed++;
				try {
					// If the object is still running when due, elapsed keeps growing, and the
					// launch happens on the first pass after it finishes.
					if (item.elapsed >= item.interval) {
						if (!item.scheduledObject.isRunning()) {
							Thread thread = new Thread(item.scheduledObject);
							item.scheduledObject.setLogger(logger);
							item.scheduledObject.setInterval(0);
							thread.start();
							System.out.println(getTimeNow() + " " + item.scheduledObject.getClass().getName() + " started");

							item.thread = thread;

							// Reset only when a launch happens, so the next interval counts from
							// this start.
							item.elapsed = 0;
						}
					}
					// The sleep happens only after the last item, so with an empty list no sleep
					// occurs.
					if (n == size - 1)
						Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					System.out.println(getTimeNow() + " Thread.sleep ..... InterruptedException");
					System.out.println(getTimeNow() + ex);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Failed connect and bind to host");
				}
			}
		}
		System.out.println(this.getTimeNow() + " Scheduler Stopped ....");
	}

	public WorkFlowScheduler(long interval) {
		sleepTime = interval;
	}

	public WorkFlowScheduler(long interval, String source, String destination) {
		sleepTime = interval;
	}

	public WorkFlowScheduler(String source, String destination) {
	}

	public void setSleepTime(long milisecond) {
		sleepTime = milisecond;
	}

	public void setSource(String dir) {
	}

	public void setDestination(String dir) {
	}

	public void stopRunning() {
		running = false;
	}

	public void startApp() {
		shutdownListener = new ShutdownListener(port,1000);
		shutdownListener.start();
	}
	/**
	 * join has no timeout, so this blocks until every launched object that is still alive has
	 * finished.
	 */
	public void stopScheduler() {
		ItemScheduled item;
		int size = processes.size();
		for (int n = 0; n < size; ++n) {
			item = (ItemScheduled) processes.get(n);
			try {
				if (item.thread != null) {
					if (item.thread.isAlive()) {
						System.out.println("Joining : " + item.thread.toString());
						item.thread.join();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Builds a new formatter on each call and formats in the fixed zone; the pattern ends with a
	 * space.
	 */
	private String getTimeNow() {
		String pattern = "yyyy-MM-dd HH:mm:ss ";
		Date date = new Date();
		SimpleDateFormat simpleDateFormat;
		simpleDateFormat = new SimpleDateFormat(pattern);
		simpleDateFormat.setTimeZone(timeZone);
		return simpleDateFormat.format(date);
	}
	/**
	 * Returns true only if a TCP connect to localhost on the port succeeds. Any exception yields
	 * false.
	 */
	public boolean schedulerStarted() {
		String hostname = "localhost";
		
		boolean started = false;
		try  {
			Socket sock = new Socket(hostname, port);
			started = true;
			sock.close();
		} catch (Exception e) {
		}

		
		return started;
	}

}
