/*
 * Turns the lifecycle of a Cascading flow into pipe-delimited log lines, and after a successful
 * run can rename, delete or move the flow's HDFS input paths. onStarting keeps the flow stats,
 * maps job IDs to step names, lists the input files and builds the start line. onCompleted builds
 * one line per step from its taps and counters, applies the input action, then writeLogComplete
 * appends the lines to a file named from the log path, log name and external ID or start date.
 * onStopping and onThrowable clear success and append their own line. setInputOutputPath must run
 * before onStarting, which reads inputPaths.
 */
package cascading.solusi247.flow;

import cascading.flow.Flow;
import cascading.solusi247.operation.Labels;
import cascading.flow.FlowListener;
import cascading.flow.FlowStep;
import cascading.flow.planner.BaseFlowStep;
import cascading.solusi247.hdfs.HdfsUtil;
import cascading.solusi247.scheduler.Logger2;
import cascading.stats.FlowStats;
import cascading.stats.FlowStepStats;
import cascading.tap.AdaptorTap;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class GraphFlowListenerOrg implements FlowListener {
	/**
	 * dateFormat yields year, month, day, an underscore, then hour, minute and second; it is used
	 * for the file suffix only when there is no external ID.
	 */
	public GraphFlowListenerOrg() {
		this.startLogLine = "";
		this.endLogLine = "";
		this.dateFormat = "yyyyMMdd_HHmmss";
		this.logLines = new ArrayList();

		this.logHeader = "";

		this.startDate = new Date();
	}

	class MyCounter {
	}

	/**
	 * Sleeps in two-second steps for as long as the listener's running flag stays true;
	 * onCompleted, onStopping, onThrowable and stopThread all clear that flag.
	 */
	class MyThread extends Thread {
		private GraphFlowListenerOrg listener = null;

		@SuppressWarnings("SleepWhileInLoop")
		public void run() {
			while (this.listener.running) {
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps an HDFS tap path either to itself, when it is a single file, or to the comma-joined
	 * names of its direct files; getSourceFiles fills it.
	 */
	private Map pathLabels = new HashMap();

	private String cascadeName = "";
	/**
	 * Zero means unset: onStarting fills it only then, so a start time given through
	 * setMapFlow(Map, long) is kept.
	 */
	private long startMillis = 0L;
	private long endMillis = 0L;
	/**
	 * Package-visible so the inner thread can poll it.
	 */
	boolean running = true;
	private String[] inputPaths;
	private FlowStats flowStats;
	private HashMap jobStepNames = new HashMap();
	private String logName = "";
	/**
	 * Used only by getTimeNow; the date in the log file suffix is formatted in the JVM default
	 * zone instead.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("Asia/Jakarta");

	private Logger2 logger = null;
	/**
	 * Cleared by onStopping and onThrowable; onCompleted touches the input files only while it is
	 * still true.
	 */
	private boolean success = true;
	/**
	 * Keeps the header and start line to one copy per run; onStarting resets it.
	 */
	private boolean headerWritten = false;
	private boolean displayGraph = true;
	/**
	 * "R", "D" or "M" are matched trimmed and in any case; any other value, including the default
	 * "L", leaves the inputs untouched.
	 */
	private String inputAction = "L";
	private String message = "OK";

	private String startTimeText = "";
	/**
	 * Slot i holds the file list for inputPaths[i], or null when listing that path threw.
	 */
	private ArrayList[] inputFileLists;
	/**
	 * "-" marks "no ID"; the log writers then name the file after the start date.
	 */
	private String externalID = "-";
	private String logPath = "";
	private String logHeader;
	private String startLogLine;
	private String endLogLine;
	private String fileDateSuffix;
	private String dateFormat;
	private ArrayList logLines;
	private Date startDate;

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getMessage() {
		return this.message;
	}

	public String getExternalID() {
		return this.externalID;
	}

	public void setExternalID(String externalID) {
		this.externalID = externalID;
	}

	public void setLogger(Logger2 _logger) {
		this.logger = _logger;
	}

	public void setNameNode(String strNamenode) {
	}

	public void setInputOutputPath(String[] _inputPaths, String[] _outputPaths) {
		this.inputPaths = _inputPaths;
	}

	public void setDisplayGraph(boolean _displayGraph) {
		this.displayGraph = _displayGraph;
	}

	/**
	 * Any value other than Y, in any case, turns the graph off; a null argument throws.
	 */
	public void setDisplayGraph(String _displayGraph) {
		if (_displayGraph.equalsIgnoreCase("Y"))
			this.displayGraph = true;
		else
			this.displayGraph = false;
	}

	public void setAction2InputDir(String action) {
		this.inputAction = action;
	}

	public void setJobtrackerURL(String url) {
	}

	@SuppressWarnings("unchecked")
	public void onStarting(Flow flw) {
		this.headerWritten = false;

		// "/" is folded into the "-" marker so that it picks the date suffix rather than putting a
		// slash into the log file name.
		if (this.externalID.equals("/")) {
			this.externalID = "-";
		}
		// Fifteen columns, in the same order onCompleted appends its fields.
		this.logHeader = "EXTERNAL_ID|FLOW_START|JOB_START|CLASS_NAME|COMPLETE_IN|DURATION|JOB_ID|STEP_NAME|HDFS_READ|HDFS_WRITEN|TUPLE_READ|TUPLE_WRITEN|SOURCE|ASSEMBLY|SINK";

		this.flowStats = flw.getFlowStats();
		List flowStepStats = this.flowStats.getFlowStepStats();
		List flowSteps = flw.getFlowSteps();

		// Sized to match inputPaths so that each slot lines up with its path.
		this.inputFileLists = new ArrayList[this.inputPaths.length];
		collectInputFiles();

		for (int i = 0; i < flowStepStats.size(); i++) {
			FlowStepStats stepStats = (FlowStepStats) flowStepStats.get(i);
			FlowStep step = (FlowStep) flowSteps.get(i);

			String jobId = stepStats.getProcessStepID();
			String stepName = step.getStepDisplayName();
			this.jobStepNames.put(jobId, stepName);
		}

		String s = this.flowStats.getID();

		if (this.logger != null) {
			this.logger.writeDebug("|" + this.cascadeName + "|started");
		}

		// startDate is reset so the file suffix reflects this run; startTimeText becomes the
		// FLOW_START column of every line written later.
		this.startDate = new Date();
		this.startTimeText = getTimeNow();
		this.startLogLine = this.externalID + "|" + this.startTimeText + "|"
				+ getTimeNow() + "|" + this.cascadeName + "|started";
		// Keeps a start time already given through setMapFlow(Map, long).
		if (this.startMillis == 0L) {
			this.startMillis = System.currentTimeMillis();
		}

		this.running = true;
		this.displayGraph = false;
		if (!this.displayGraph) {
			return;
		}

	}

	/**
	 * Listing the files at start means the delete action later removes only files that were
	 * present when the flow began. A path whose listing fails leaves a null slot, which
	 * deleteInputFiles skips.
	 */
	public void collectInputFiles() {
		for (int i = 0; i < this.inputPaths.length; i++) {
			try {
				this.inputFileLists[i] = HdfsUtil.getListFiles(this.inputPaths[i]);
			} catch (Exception ex) {
			}
		}
	}

	public void deleteInputFiles() {
		for (int i = 0; i < this.inputFileLists.length; i++) {
			ArrayList arrInputPath = this.inputFileLists[i];
			if (arrInputPath == null)
				continue;
			for (int j = 0; j < arrInputPath.size(); j++) {
				String inputPath = (String) arrInputPath.get(j);
				HdfsUtil.deleteHdfsFile(inputPath);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void onCompleted(Flow flw) {
		Map counterMap = new HashMap();
		List flowStepStats = this.flowStats.getFlowStepStats();
		List flowSteps = flw.getFlowSteps();
		String stepName;
		this.logLines.clear();
		for (int i = 0; i < flowStepStats.size(); i++) {
			FlowStepStats stepStats = (FlowStepStats) flowStepStats.get(i);
			BaseFlowStep step = (BaseFlowStep) flowSteps.get(i);

			// Whole seconds, truncated: 4500 ms gives 4.
			long duration = stepStats.getDuration() / 1000L;

			String sources = "";
			long hdfsRead = 0L;
			Set srcs = step.getSourceTaps();
			Iterator it = srcs.iterator();
			while (it.hasNext()) {
				Tap tap = (Tap) it.next();
				// the flow stand-in runs taps inside adaptors; labels and paths belong to the original
				tap = tap instanceof AdaptorTap ? ((AdaptorTap) tap).getOriginal() : tap;
				// Several taps are joined by ";", e.g. "orders:/data/orders:3;Temporary".
				String uri = getSources(tap);
				// Called for its effect on pathLabels.
				getSourceFiles(tap);

				if (sources.equals("")) {
					sources = uri;
				} else {
					sources = sources + ";" + uri;
				}
				if ((tap instanceof Hfs)) {
					// Sums the bytes under each Hfs source path as they stand at completion, not
					// as they were at start.
					hdfsRead += getFileSize((Hfs) tap);
				}

			}

			String sinks = "";
			long hdfsWritten = 0L;
			Set sins = step.getSinkTaps();
			Iterator it2 = sins.iterator();
			while (it2.hasNext()) {
				Tap tap = (Tap) it2.next();
				tap = tap instanceof AdaptorTap ? ((AdaptorTap) tap).getOriginal() : tap;
				String uri = getSources(tap);
				if (sinks.equals("")) {
					sinks = uri;
				} else {
					sinks = sinks + ";" + uri;
				}
				if ((tap instanceof Hfs)) {
					hdfsWritten += getFileSize((Hfs) tap);
				}

			}

			// STEP_NAME is the flow's stats name, a colon, then the step's name.
			stepName = step.getFlow().getFlowStats()
					.getName();
			String flowName = step.getName();
			stepName = stepName + ":" + flowName;

			long inputTuple = 0L;
			long outputTuple = 0L;

			String jobId = stepStats.getProcessStepID();

			Collection counterGroups = stepStats.getCounterGroups();
			Iterator itGrp = counterGroups.iterator();

			String assemblyStat = "";

			while (itGrp.hasNext()) {

				String counterGroup = (String) itGrp.next();
				long inputCounts = 0L;
				long outputCounts = 0L;
				// only assembly counter groups (with '_' at position 3) and step counters are reported
				if ((counterGroup.substring(3, 4).equals("_"))
						|| (counterGroup.endsWith("StepCounters"))) {
					Collection countersInGrp = stepStats
							.getCountersFor(counterGroup);
					Iterator itCounter = countersInGrp.iterator();
					while (itCounter.hasNext()) {
						String counter = (String) itCounter.next();
						if (counterGroup.endsWith("StepCounters")) {
							long counts = stepStats
									.getCounterValue(counterGroup, counter);
							// Tuples_Read and Tuples_Written feed the tuple columns.
							if (counter.equals("Tuples_Read"))
								inputTuple = counts;
							else if (counter.equals("Tuples_Written")) {
								outputTuple = counts;
							}
							counterMap.put(counterGroup + "-" + counter,
									Long.valueOf(counts));
						} else {
							long counts = stepStats
									.getCounterValue(counterGroup, counter);

							// In assembly groups only InputRecord and OutputRecord feed the
							// group's in and out figures; every counter is still stored in
							// counterMap.
							if (counter.equals("InputRecord"))
								inputCounts = counts;
							else if (counter.equals("OutputRecord")) {
								outputCounts = counts;
							}
							counterMap.put(counterGroup + "-" + counter,
									Long.valueOf(counts));
						}
					}
					// ASSEMBLY holds group:in:out entries joined by ";", e.g.
					// "abc_x:10:8;def_y:8:8". A group without one of those counters shows 0 for
					// it.
					if (!counterGroup.endsWith("StepCounters"))
						if (assemblyStat.equals(""))
							assemblyStat = counterGroup + ":" + inputCounts
									+ ":" + outputCounts;
						else
							assemblyStat = assemblyStat + ";" + counterGroup
									+ ":" + inputCounts + ":" + outputCounts;
				}
			}

			// COMPLETE_IN holds the fixed text, and the seconds follow in the DURATION column.
			StringBuilder sb = new StringBuilder();
			sb.append(this.externalID);
			sb.append("|");
			sb.append(this.startTimeText);
			sb.append("|");
			sb.append(getTimeNow());
			sb.append("|");
			sb.append(this.cascadeName);
			sb.append("|");
			sb.append("Completed in ");
			sb.append("|");
			sb.append(duration);
			sb.append("|");
			sb.append(jobId);
			sb.append("|");
			sb.append(stepName);
			sb.append("|");
			sb.append(hdfsRead);
			sb.append("|");
			sb.append(hdfsWritten);
			sb.append("|");
			sb.append(inputTuple);
			sb.append("|");
			sb.append(outputTuple);
			sb.append("|");
			sb.append(sources);
			sb.append("|");
			sb.append(assemblyStat);
			sb.append("|");
			sb.append(sinks);

			this.logLines.add(sb.toString());
		}

		// The input action runs before the log is written, and only if neither onStopping nor
		// onThrowable has cleared success.
		if (this.success) {
			if (this.inputAction.trim().equalsIgnoreCase("R")) {
				renameInputFiles();
			} else if (this.inputAction.trim().equalsIgnoreCase("D")) {
				deleteInputFiles();
			} else if (this.inputAction.trim().equalsIgnoreCase("M")) {
				moveInputFiles();
			}

		}

		this.endMillis = System.currentTimeMillis();

		// startMillis may come from setMapFlow rather than onStarting, so this can include time
		// spent before the flow started.
		long elapsedMillis = this.endMillis - this.startMillis;

		System.out.println("Elapsed time = " + elapsedMillis / 1000L
				+ " seconds");
		this.running = false;

		if (this.logger != null) {
			this.logger.writeDebug("|" + this.cascadeName + "|Elapsed time |"
					+ elapsedMillis / 1000L);
		}

		this.endLogLine = (this.externalID + "|" + this.startTimeText + "|"
				+ getTimeNow() + "|" + this.cascadeName + "|Elapsed time |" + elapsedMillis / 1000L);

		this.running = false;
		// Writes the header if needed, then the start line, the step lines and this elapsed line.
		writeLogComplete();

	}

	/**
	 * A tap without a label is reported as "Temporary". An Hfs tap with label "orders" on
	 * /data/orders holding 3 files gives "orders:/data/orders:3"; other labelled taps give only
	 * the label.
	 */
	public String getSources(Tap tap) {
		String uri = Labels.get(tap);
		if (uri == null) {
			return "Temporary";
		}
		if ((tap instanceof Hfs)) {
			Hfs hfs = (Hfs) tap;
			String path = hfs.getPath().toString();
			int fileCount = getFileCount(path);
			uri = uri + ":" + path + ":" + fileCount;
		}

		return uri;
	}

	/**
	 * Returns "" for an unlabelled tap. For an Hfs tap it returns the path when it is a file,
	 * otherwise the names of its direct files, and it records the same value in pathLabels. On an
	 * HDFS error it prints the trace and returns what it had so far.
	 */
	public String getSourceFiles(Tap tap) {
		String uris = Labels.get(tap);

		Configuration conf = new Configuration();
		FileSystem fs = null;
		try {
			fs = FileSystem.get(conf);
			if (uris == null) {
				return "";
			}
			if ((tap instanceof Hfs)) {
				Hfs hfs = (Hfs) tap;
				String path = hfs.getPath().toString();
				if (fs.isFile(new Path(path))) {
					uris = path;
					this.pathLabels.put(path, path);
				} else {
					FileStatus[] status = fs.listStatus(new Path(path));
					uris = "";
					for (int i = 0; i < status.length; i++) {
						FileStatus fstatus = status[i];
						// Subdirectories are skipped, and only bare file names are joined, not
						// full paths.
						if (fstatus.isDir()) {
							continue;
						}
						if (uris.equals("")) {
							uris = fstatus.getPath().getName();
						} else {
							uris = uris + "," + fstatus.getPath().getName();
						}
					}

					this.pathLabels.put(path, uris);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return uris;
	}

	/**
	 * Writes the Stopped line first, then marks the run unsuccessful.
	 */
	public void onStopping(Flow flw) {
		String flowName = flw.getName();
		System.out.println(flowName + ": STOPPING");
		this.running = false;

		if (this.logger != null) {
			this.logger.writeDebug("|" + this.cascadeName + "|Stopped");
		}

		writeLogStoped();

		StringBuilder sb = new StringBuilder();
		sb.append(this.externalID);
		sb.append("|");
		sb.append(this.startTimeText);
		sb.append("|");
		sb.append(getTimeNow());
		sb.append("|");
		sb.append(this.cascadeName);
		sb.append("|");
		sb.append("Stopped");

		this.running = false;
		// Clearing success stops a later onCompleted from renaming, deleting or moving the inputs.
		this.success = false;
		this.message = "STOPPED";
	}

	/**
	 * Scans every step's counter groups whose names begin with "Error." and passes the first
	 * counter name found to writeLogThrowable. Returning true reports to Cascading that the
	 * throwable has been handled.
	 */
	public boolean onThrowable(Flow flw, Throwable throwable) {
		System.out.println("ONTHROABLE : " + throwable.getMessage());
		List flowStepStats = this.flowStats.getFlowStepStats();
		List flowSteps = flw.getFlowSteps();
		String errorInfo = "";
		for (int i = 0; i < flowStepStats.size(); i++) {
			FlowStepStats stepStats = (FlowStepStats) flowStepStats.get(i);
			FlowStep step = (FlowStep) flowSteps.get(i);
			String flowName = step.getStepDisplayName();

			Collection counterGroups = stepStats.getCounterGroups();
			Iterator itGrp = counterGroups.iterator();
			while (itGrp.hasNext()) {
				String counterGroup = (String) itGrp.next();
				if (counterGroup.startsWith("Error.")) {
					Collection countersInGrp = stepStats
							.getCountersFor(counterGroup);
					Iterator itCounter = countersInGrp.iterator();
					while (itCounter.hasNext()) {
						String counter = (String) itCounter.next();
						System.out.println("Error :" + counter);
						// Only the first counter is kept; any later ones are only printed.
						if (errorInfo.equals(""))
							errorInfo = counter;
					}
				}
			}
		}

		throwable.printStackTrace();
		this.running = false;

		if (this.logger != null) {
			this.logger
					.writeDebug("|" + this.cascadeName + "|Throwable :" + throwable.toString());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(this.externalID);
		sb.append("|");
		sb.append(this.startTimeText);
		sb.append("|");
		sb.append(getTimeNow());
		sb.append("|");
		sb.append(this.cascadeName);
		sb.append("|");
		sb.append("Throwable :" + throwable.toString());

		this.message = throwable.toString();
		this.success = false;

		writeLogThrowable(throwable, errorInfo);

		return true;
	}

	/**
	 * Appends to logName + ".log", with no date or ID suffix, so it is a separate file from the
	 * run log.
	 */
	public void writeToLog(String text) {
		if (this.logName.equals("")) {
			this.logName = this.cascadeName;

		}

		try {
			FileWriter fstream = new FileWriter(this.logName + ".log", true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(this.externalID + "|" + this.startTimeText + "|"
					+ getTimeNow() + text + "\n");
			// Close the output stream
			out.close();
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		}

	}

	/**
	 * Suffix example: an external ID "X1" gives <logName>_X1.log; "-" gives the start date in
	 * dateFormat.
	 */
	public void writeLogComplete() {
		if (this.externalID.equals("-"))
			this.fileDateSuffix = new SimpleDateFormat(this.dateFormat)
					.format(this.startDate);
		else {
			this.fileDateSuffix = this.externalID;
		}
		if (this.logName.equals("")) {
			this.logName = this.cascadeName;
		}
		// The startsWith check keeps a later call from prefixing the path twice. mkdir creates
		// only the last directory level; if that fails, the name stays relative.
		if (!this.logPath.trim().equals("")
				&& !this.logName.startsWith(this.logPath + "/")) {
			File dir = new File(this.logPath);
			if (!dir.exists()) {
				if (dir.mkdir()) {
					this.logName = (this.logPath + "/" + this.logName);
				} else {
					System.out.println("Gagal create Dir");
				}
			} else
				this.logName = (this.logPath + "/" + this.logName);
		}
		try {
			// Append mode, so runs sharing a suffix add to the same file.
			FileWriter fstream = new FileWriter(this.logName + "_"
					+ this.fileDateSuffix + ".log", true);

			BufferedWriter out2 = new BufferedWriter(fstream);

			// Unlike the stop and error writers, this does not check whether the file already
			// exists, so a file shared by several runs gets one header per run.
			if (!this.headerWritten) {
				out2.write(this.logHeader + "\n");
				out2.write(this.startLogLine + "\n");
				this.headerWritten = true;
			}

			String str;
			for (int i = 0; i < this.logLines.size(); i++) {
				str = (String) this.logLines.get(i);
				out2.write(str + "\n");
			}

			out2.write(this.endLogLine + "\n");

			out2.close();
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		}
	}

	public void writeLogThrowable(Throwable e, String errorMessage) {
		if (this.externalID.equals("-"))
			this.fileDateSuffix = new SimpleDateFormat(this.dateFormat)
					.format(this.startDate);
		else {
			this.fileDateSuffix = this.externalID;
		}
		if (this.logName.equals("")) {
			this.logName = this.cascadeName;
		}
		if (!this.logPath.trim().equals("")
				&& !this.logName.startsWith(this.logPath + "/")) {
			File dir = new File(this.logPath);
			if (!dir.exists()) {
				if (dir.mkdir()) {
					this.logName = (this.logPath + "/" + this.logName);
				} else {
					System.out.println("Gagal create Dir");
				}
			} else
				this.logName = (this.logPath + "/" + this.logName);
		}
		try {
			File file = new File(this.logName + "_" + this.fileDateSuffix
					+ ".log");
			boolean exists = file.exists();

			FileWriter fstream = new FileWriter(this.logName + "_"
					+ this.fileDateSuffix + ".log", true);
			BufferedWriter out2 = new BufferedWriter(fstream);
			// The header goes in only when the file is new and this run has not written it yet.
			if (!(exists) && (!this.headerWritten)) {
				out2.write(this.logHeader + "\n");
				out2.write(this.startLogLine + "\n");
				this.headerWritten = true;
			}

			String errorInfo = e.toString();

			int taskFailed = 0;
			int index = errorInfo.lastIndexOf(",");

			String sourceName = "";
			String fldNumber = "";
			String message = "";
			// the field number and the source name are taken from the last
			// ':'-separated parts before the last two commas of the error text
			if (index >= 0) {
				// For "x: a: src, field: 3, rest", message becomes "x: a: src, field: 3"; the next
				// cut gives fldNumber " field: 3", whose last ":" part is " 3" (trimmed to "3"),
				// and sourceName " src".
				message = errorInfo.substring(0, index);
				index = message.lastIndexOf(",");
				if (index >= 0) {
					fldNumber = message.substring(index + 1);
					message = message.substring(0, index);
					String[] ary = fldNumber.split(":");
					String[] ary2 = message.split(":");
					fldNumber = ary[(ary.length - 1)];
					sourceName = ary2[(ary2.length - 1)];
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append(this.externalID);
			sb.append("|");
			sb.append(this.startTimeText);
			sb.append("|");
			sb.append(getTimeNow());
			sb.append("|");
			sb.append(this.cascadeName);
			sb.append("|");
			sb.append("Error");
			sb.append("|");
			sb.append(taskFailed);
			sb.append("|");
			sb.append(fldNumber.trim());
			sb.append("|");
			sb.append(sourceName);
			String str;
			// The extra column appears only when onThrowable found an "Error." counter.
			if (errorMessage.equals(""))
				str = sb.toString() + "\n";
			else {
				str = sb.toString() + "|" + errorMessage + "\n";
			}

			out2.write(str);

			out2.close();
		} catch (Exception ex) {
			System.out.println("Error : " + ex.getMessage());
		}
	}

	/**
	 * Uses the same suffix and directory rules as writeLogComplete, then appends one Stopped line.
	 */
	public void writeLogStoped() {
		if (this.externalID.equals("-"))
			this.fileDateSuffix = new SimpleDateFormat(this.dateFormat)
					.format(this.startDate);
		else {
			this.fileDateSuffix = this.externalID;
		}
		if (this.logName.equals("")) {
			this.logName = this.cascadeName;
		}
		if (!this.logPath.trim().equals("")
				&& !this.logName.startsWith(this.logPath + "/")) {
			File dir = new File(this.logPath);
			if (!dir.exists()) {
				if (dir.mkdir()) {
					this.logName = (this.logPath + "/" + this.logName);
				} else {
					System.out.println("Gagal create Dir");
				}
			} else
				this.logName = (this.logPath + "/" + this.logName);
		}
		try {
			File file = new File(this.logName + "_" + this.fileDateSuffix
					+ ".log");
			boolean exists = file.exists();

			FileWriter fstream = new FileWriter(this.logName + "_"
					+ this.fileDateSuffix + ".log", true);

			BufferedWriter out2 = new BufferedWriter(fstream);
			if (!(exists) && (!this.headerWritten)) {
				out2.write(this.logHeader + "\n");
				out2.write(this.startLogLine + "\n");
				this.headerWritten = true;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(this.externalID);
			sb.append("|");
			sb.append(this.startTimeText);
			sb.append("|");
			sb.append(getTimeNow());
			sb.append("|");
			sb.append(this.cascadeName);
			sb.append("|");
			sb.append("Stopped");
			sb.append("\n");

			String str = sb.toString();

			out2.write(str);

			out2.close();
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		}
	}

	/**
	 * Appends the text to logName + ".log", the same file writeToLog uses.
	 */
	public void writeHeaderLog(String startText) {
		if (this.logName.equals("")) {
			this.logName = this.cascadeName;
		}

		try {
			FileWriter fstream = new FileWriter(this.logName + ".log", true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(startText + "\n");
			// Close the output stream
			out.close();
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		}

	}

	private String getTimeNow() {
		// The trailing space in the pattern ends every time column with a space; writeToLog's text
		// follows it directly.
		String strFormat = "yyyy-MM-dd HH:mm:ss ";
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		sdf.setTimeZone(this.timeZone);
		return sdf.format(now);
	}

	public void setMapFlow(Map flowMap) {
	}

	/**
	 * startTime is in milliseconds; a nonzero value keeps onStarting from overwriting it.
	 */
	public void setMapFlow(Map flowMap, long startTime) {
		this.startMillis = startTime;
	}

	public void setCascadeClass(Class cascadeClass) {
		this.cascadeName = cascadeClass.getName();
	}

	public void setLogName(String _logName) {
		this.logName = _logName;
	}

	public void setErrorLogDB(String url, String user, String password,
			String dbName, String tableName) {
	}

	/**
	 * Each byte is cast to a char on its own, so multi-byte characters are split. Checked
	 * exceptions reach the caller unchecked through rethrow.
	 */
	public void readFromUrl(String urlStr) {
		try {
			URL url = new URL(urlStr);
			URLConnection urlconn = url.openConnection();
			InputStream in = urlconn.getInputStream();
			try {
				StringBuffer bf = new StringBuffer();

				int b = in.read();
				while (b != -1) {
					bf.append((char) b);
					b = in.read();
				}
			} finally {
				in.close();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the body read the same way, or null when it is empty or when any exception occurs.
	 */
	public String readLogFromUrl(String urlStr) {
		try {
			URL url = new URL(urlStr);
			URLConnection urlconn = url.openConnection();
			InputStream in = urlconn.getInputStream();
			StringBuffer bf = new StringBuffer();
			try {

				int b = in.read();
				while (b != -1) {
					bf.append((char) b);
					b = in.read();
				}
			} finally {
				in.close();
			}
			String str = bf.toString();
			if (str.equals(""))
				return null;
			return str;
		} catch (Exception ex) {
		}

		return null;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void stopThread() {
		this.running = false;
	}

	/**
	 * Each input path is renamed to path + "_" + HdfsUtil.timeNow2String(), and the outcome is
	 * printed.
	 */
	private void renameInputFiles() {
		for (int i = 0; i < this.inputPaths.length; i++) {
			String inputPath = this.inputPaths[i];
			String TimeNow = HdfsUtil.timeNow2String();
			if (HdfsUtil.renameHdfsFile(inputPath, inputPath + "_" + TimeNow)) {
				System.out.println("Input path '" + inputPath
						+ "' is renamed to '" + inputPath + "_" + TimeNow + "'");
			} else {
				System.out.println("Input path can not be renamed ");
			}
		}
	}

	/**
	 * Renames each path like renameInputFiles, then recreates the original path through
	 * HdfsUtil.mkdir so it exists again for the next run. A failed rename prints nothing.
	 */
	private void moveInputFiles() {
		for (int i = 0; i < this.inputPaths.length; i++) {
			String inputPath = this.inputPaths[i];
			String TimeNow = HdfsUtil.timeNow2String();
			if (HdfsUtil
					.renameHdfsFile(inputPath, inputPath + "_" + TimeNow)) {
				System.out.println("Input path '" + inputPath
						+ "' is moved to '" + inputPath + "_" + TimeNow + "'");
				HdfsUtil.mkdir(inputPath);
			}
		}
	}

	/**
	 * A file counts as 1, and a directory counts its direct files without recursing. Any
	 * exception, such as a missing path, returns whatever count had been reached, which is usually
	 * 0.
	 */
	public int getFileCount(String path) {
		int numFiles = 0;

		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path filePath = new Path(path);
			if (fs.isFile(filePath)) {
				numFiles = 1;
			} else {
				FileStatus[] status = fs.listStatus(filePath);

				for (int i = 0; i < status.length; i++) {
					FileStatus fstatus = status[i];
					if (!(fstatus.isDir())) {
						numFiles++;
					}
				}
			}
		} catch (Exception e) {
		}

		return numFiles;
	}

	/**
	 * The length of a file, or the sum over a directory's direct files without recursing; 0 on
	 * error or when the listing is null.
	 */
	public long getFileSize(String path) {
		long sz = 0L;

		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path filePath = new Path(path);
			if (fs.isFile(filePath)) {
				FileStatus stat = fs.getFileStatus(filePath);
				sz = stat.getLen();
			} else {
				FileStatus[] status = fs.listStatus(filePath);

				if (status != null) {
					for (int i = 0; i < status.length; i++) {
						FileStatus fstatus = status[i];
						if ((fstatus.isDir()))
							continue;
						sz += fstatus.getLen();
					}
				}
			}
		} catch (Exception e) {
		}

		return sz;
	}

	/**
	 * Same rules as getFileSize(String), applied to the tap's path.
	 */
	public long getFileSize(Hfs tap) {
		String path = tap.getPath().toString();
		long sz = 0L;

		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path filePath = new Path(path);
			if (fs.isFile(filePath)) {
				FileStatus stat = fs.getFileStatus(filePath);
				sz = stat.getLen();
			} else {
				FileStatus[] status = fs.listStatus(filePath);

				if (status != null) {
					for (int i = 0; i < status.length; i++) {
						FileStatus fstatus = status[i];
						if ((fstatus.isDir()))
							continue;
						sz += fstatus.getLen();
					}
				}
			}
		} catch (Exception e) {
		}
		return sz;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged. The
		// RuntimeException return type only lets callers write "throw rethrow(x)" so the compiler
		// sees the method end.
		throw (T) thrown;
	}
}
