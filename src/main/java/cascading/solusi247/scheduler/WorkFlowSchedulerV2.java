/*
 * Schedules scheduled objects on ticks, like the simpler scheduler, but gates dated items on a
 * start time and stops them cooperatively. startApp attaches one shared Logger2 to the items
 * registered so far and starts the ShutdownListener. run then sleeps, calls checkScheduler, and
 * repeats until the listener reports shutdown. At that point stopScheduler asks every object to
 * stop through stopThread instead of joining threads. Items need to be added before run, since
 * loggers are attached only in startApp.
 */
package cascading.solusi247.scheduler;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Sleeps first, then updates per-item counters. An item waits until its start date has passed,
 * then each time its elapsed reaches threshold and the object is not running, the object is
 * started on a new thread and elapsed is reset.
 */
public class WorkFlowSchedulerV2 implements Runnable {
	private int port = 8134;
	private long sleepTime = 1000;// milisecond
	private ShutdownListener shutdownListener = null;
	private TimeZone timeZone = TimeZone.getTimeZone("Asia/Jakarta");
	/**
	 * Volatile so that stopRunning from another thread ends the loop in run.
	 */
	private volatile boolean running = true;

	{
		new MyFileHandler();
	}
	private Vector processes = new Vector();
	private String logDir = "";
	private String logName = "flow_schedule_";
	/**
	 * threshold is the number of ticks between launches. started stays false until the start date
	 * has passed, and while it is false no launch happens.
	 */
	private class ItemScheduled {
		ScheduledObject scheduledObject;
		int interval;
		int unitInterval;
		long elapsed;
		long threshold;
		String startDate;
		boolean started;
		private WorkFlowSchedulerV2 scheduler;
		
		ItemScheduled(WorkFlowSchedulerV2 scheduler) {
			this.scheduler = scheduler;
			elapsed = 0;
			started = false;
		}
	}

	public WorkFlowSchedulerV2() {
		sleepTime = 1000;
	}
	public WorkFlowSchedulerV2(int _port) {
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
	 * Marked started at once, so no date gate applies. startDate stays null, which is harmless
	 * because it is read only while started is false.
	 */
	public void addProccess(ScheduledObject scheduledObject, String[] controlFiles, long interval) {
		ItemScheduled item = new ItemScheduled(this);
		scheduledObject.setInterval(interval);
		item.scheduledObject = scheduledObject;
		item.threshold = interval;
		item.started = true;
		processes.add(item);
		System.out.println("addProcess");
	}

	public void addProccess(ScheduledObject scheduledObject, String[] controlFiles, String startTime, int val, int unit, int cyclus) {
		ItemScheduled item = new ItemScheduled(this);
		scheduledObject.setInterval(val);
		scheduledObject.setUnitInterval(unit);
		scheduledObject.setStartDate(startTime);
		scheduledObject.setCyclus(cyclus);
		item.scheduledObject = scheduledObject;
		item.startDate = startTime;
		item.interval = val;
		item.unitInterval = unit;
		// long times int gives ticks, for example val 2 with HOURLY gives 3600 * 2 = 7200.
		item.threshold = getMultiplier(unit) * val;
		processes.add(item);
		System.out.println("addProcess");
	}

	public void run() {
		startApp();

		while (running) {
			// Shutdown is checked once per loop, so a request is acted on at most about one
			// sleepTime later.
			if (!shutdownListener.getShutdown()) {
				try {
					System.out.println("Sleeping.....");
					Thread.sleep(sleepTime);
					// Runs after the sleep, so the first check comes one sleepTime after start.
					checkScheduler();
				} catch (InterruptedException ex) {
					System.out.println(getTimeNow() + " Thread.sleep ..... InterruptedException");
					System.out.println(getTimeNow() + ex);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Failed connect and bind to host");
				}
			} else {
				running = false;
				shutdownListener.stopListener();
				System.out.println("SHUTDOWN request is received from ShutdownScheduler");
				stopScheduler();
				break;

			}
		}
		System.out.println(this.getTimeNow() + " Scheduler Exit ....");
	}

	public WorkFlowSchedulerV2(long interval) {
		sleepTime = interval;
	}

	public WorkFlowSchedulerV2(long interval, String source, String destination) {
		sleepTime = interval;
	}

	public WorkFlowSchedulerV2(String source, String destination) {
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
		// One logger is shared by all items; items added after this call get none from here.
		Logger2 logger = new Logger2(logName, logDir);

		shutdownListener = new ShutdownListener(port,1000);
		shutdownListener.start();
		ItemScheduled item;
		int size = processes.size();
		for (int n = 0; n < size; ++n) {
			item = (ItemScheduled) processes.get(n);
			// Each item has its own try, so one failing setLogger does not skip the rest.
			try {
				item.scheduledObject.setLogger(logger);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item.elapsed = 0;
		}
	}

	/**
	 * Advances every item by one tick and launches those that are due; each item's exception is
	 * caught on its own so the rest still run.
	 */
	public void checkScheduler() {
		ItemScheduled item;
		int size = processes.size();
		for (int n = 0; n < size; ++n) {
			item = (ItemScheduled) processes.get(n);
			item.elapsed++;
			try {
				if (!item.started) {
					// Compares strings, which matches time order only when startDate uses the same
					// "yyyy-MM-dd HH:mm:ss" layout as getTimeNow.
					if (item.startDate.compareTo(getTimeNow()) <= 0) {
						item.started = true;
						// Resetting here means the first launch comes one full threshold after the
						// start time, not at it.
						item.elapsed = 0;
					}
				} else {
					if (item.elapsed >= item.threshold && !item.scheduledObject.isRunning()) {
						// No thread reference is kept; stopping relies on stopThread rather than
						// join.
						new Thread(item.scheduledObject).start();
						item.elapsed = 0;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls stopThread on every object and returns without waiting for them to end.
	 */
	public void stopScheduler() {
		ItemScheduled item;
		int size = processes.size();
		for (int n = 0; n < size; ++n) {
			item = (ItemScheduled) processes.get(n);
			item.scheduledObject.stopThread();
		}
	}

	private String getTimeNow() {
		String pattern = "yyyy-MM-dd HH:mm:ss ";
		Date date = new Date();
		SimpleDateFormat simpleDateFormat;
		simpleDateFormat = new SimpleDateFormat(pattern);
		simpleDateFormat.setTimeZone(timeZone);
		return simpleDateFormat.format(date);
	}
	/**
	 * True only if a TCP connect to localhost on the port succeeds; any exception yields false.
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
	/**
	 * Unit-to-seconds mapping, with 60 as the default; months count as 30 days.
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

}
