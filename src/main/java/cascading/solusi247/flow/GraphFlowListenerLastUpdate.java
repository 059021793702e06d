/*
 * Records per-step statistics of one Cascading flow run into a pipe-delimited log file and, after
 * a successful run, can rename, move or delete the input HDFS paths. onStarting captures the flow
 * stats, the step names, the input file lists, the start line and the start time. onCompleted then
 * walks each step's source and sink taps and counter groups to build one line per step, applies
 * the input action, and has writeLogComplete append these lines to the log. onStopping and
 * onThrowable write their own closing lines through writeLogStoped and writeLogThrowable, which
 * use the same log-name and file-suffix rules. buildCounterSummary can reorder the assembly column
 * along the node graph given to setMapFlow, and fields such as logName, dateTimeExecuted,
 * headerWritten and success carry state from one callback to the next.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * One instance holds the state of a single run; onStarting must run before onCompleted or
 * onThrowable, because both read the flowStats it stores.
 */
public class GraphFlowListenerLastUpdate implements FlowListener {

    class MyCounter {

    }

    /**
     * Polls the running flag every two seconds until a callback or stopThread clears it; run
     * dereferences listener, so that field must be assigned before the thread starts.
     */
    class MyThread extends Thread {

        private GraphFlowListenerLastUpdate listener = null;

        @Override
        public void run() {
            while (listener.running) {
                try {
                    sleep(2L * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Input and output record counts of one counter group, built in onCompleted and read by
     * buildCounterSummary when it writes "group:in:out" entries.
     */
    class RecordCounter {

        long inputCount = 0;
        long outputCount = 0;

        public RecordCounter(long inputCount, long outputCount) {
            this.inputCount = inputCount;
            this.outputCount = outputCount;
        }
    }
    /**
     * Node graph keyed by node id, given through setMapFlow; mapChildNodes reads it with no null
     * check, so it must be set before a completed step has counter groups to summarise.
     */
    private Map flowNodes = null;
    /**
     * Filled by getSourceFiles: a source path maps to itself when it is a file, and to the
     * comma-joined names of its plain files when it is a directory.
     */
    private Map sourceFileMap = new HashMap();
    private String cascadeName = "";
    private long startMillis = 0;
    private long endMillis = 0;
    /**
     * Package-visible so MyThread can poll it; completion, stop, throwable and stopThread each
     * clear it.
     */
    boolean running = true;
    private String[] inputPaths;
    private FlowStats flowStats;
    /**
     * Process step id mapped to the step display name, filled once per onStarting.
     */
    private HashMap stepNames = new HashMap();
    private String logName = "";
    /**
     * getTimeNow formats timestamps in this fixed zone, while the log-file suffix built from
     * startDate uses the JVM default zone.
     */
    private TimeZone timeZone = TimeZone.getTimeZone("Asia/Jakarta");
    private Logger2 logger = null;
    /**
     * Cleared by onStopping and onThrowable; onCompleted applies the input action only while it is
     * still true.
     */
    private boolean success = true;
    /**
     * Keeps one instance from writing the header and start line twice, for example when a
     * throwable line and then the completion lines go into the same file; onStarting resets it.
     */
    private boolean headerWritten = false;
    private boolean displayGraph = true;
    /**
     * Compared trimmed and case-insensitive against "R" (rename), "D" (delete files) and "M"
     * (move); the default "L" and any other value leave the inputs alone.
     */
    private String action = "L";
    private String message = "OK";
    private String startTimeText = "";
    /**
     * One list per entry of inputPaths at the same index; an entry stays null when listing that
     * path failed.
     */
    private ArrayList inputFileLists[];
    /**
     * "-" means no external id: the log file is then suffixed with the start date; any other value
     * becomes the suffix itself.
     */
    private String externalID = "-";
    private String logPath = "";
    private String headerLine = "";
    private String startLine = "";
    private String endLine = "";
    /**
     * Suffix of the dated log file name; writeLogComplete keeps a value preset through the setter,
     * while the stop and throwable writers always overwrite it.
     */
    private String dateTimeExecuted = null;
    /**
     * Four-digit year, month and day, an underscore, then hours, minutes and seconds, giving a
     * fifteen-character suffix.
     */
    private String dateTimePattern = "yyyyMMdd_HHmmss";
    /**
     * Rebuilt on every onCompleted, one line per flow step, in step order.
     */
    private ArrayList logLines = new ArrayList();
    /**
     * Reset in onStarting; it is the source of the default log-file suffix.
     */
    private Date startDate = new Date();

    public GraphFlowListenerLastUpdate() {
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getDateTimeExecuted() {
        return dateTimeExecuted;
    }

    public void setDateTimeExecuted(String dateTimeExecuted) {
        this.dateTimeExecuted = dateTimeExecuted;
    }

    public String getMessage() {
        return message;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public void setLogger(Logger2 logger) {
        this.logger = logger;
    }

    public void setNameNode(String nameNode) {
    }

    /**
     * Only the input paths are kept; they drive collectInputFiles and the rename, move and delete
     * actions, and outputPaths is not stored.
     */
    public void setInputOutputPath(String[] inputPaths, String[] outputPaths) {
        this.inputPaths = inputPaths;
    }

    public void setDisplayGraph(boolean value) {
        displayGraph = value;
    }

    /**
     * "Y" in any case gives true and every other string gives false; a null value makes
     * equalsIgnoreCase throw.
     */
    public void setDisplayGraph(String value) {
        if (value.equalsIgnoreCase("Y")) {
            displayGraph = true;
        } else {
            displayGraph = false;
        }
    }

    public void setAction2InputDir(String action) {
        this.action = action;
    }

    public void setJobtrackerURL(String jt_url) {
    }

    @Override
    public void onStarting(Flow flow) {

        // With no paths set, a single relative path "input" is used, so the later loops always
        // have at least one entry.
        if (inputPaths == null) {
            inputPaths = new String[1];
            inputPaths[0] = "input";
        }

        headerWritten = false;
        // "/" counts as no external id, so it is mapped to the "-" default that the log writers
        // test for.
        if (externalID.equals("/")) {
            externalID = "-";
        }
        // Defines fifteen columns in the same order as the per-step line built in onCompleted,
        // from EXTERNAL_ID through SINK.
        headerLine = "EXTERNAL_ID|FLOW_START|JOB_START|CLASS_NAME|COMPLETE_IN|DURATION|JOB_ID|STEP_NAME|HDFS_READ|HDFS_WRITEN|TUPLE_READ|TUPLE_WRITEN|SOURCE|ASSEMBLY|SINK";
        flowStats = flow.getFlowStats();
        List flowStepStats = flowStats.getFlowStepStats();
        List flowSteps = flow.getFlowSteps();

        // The list of input files is taken before the flow runs, so the "D" action later deletes
        // only the files that existed at start, not files added during the run.
        inputFileLists = new ArrayList[inputPaths.length];

        collectInputFiles();

        // Step stats and flow steps are paired by index, so both lists are expected to have the
        // same order and length.
        for (int i = 0; i < flowStepStats.size(); i++) {
            FlowStepStats hadoopStepStats = (FlowStepStats) flowStepStats.get(i);
            FlowStep hp_flowStep = (FlowStep) flowSteps.get(i);
            String jobID = hadoopStepStats.getProcessStepID();
            String stepName = hp_flowStep.getStepDisplayName();

            stepNames.put(jobID, stepName);

        }
        flowStats.getID();
        flowStats.getFlowStepStats();

        if (logger != null) {
            logger.writeDebug("|" + cascadeName + "|started");
        }
        startDate = new Date();
        startTimeText = getTimeNow();
        // Both timestamp columns take the current time, so in the start line they differ by at
        // most the gap between the two calls.
        startLine = externalID + "|" + startTimeText + "|" + getTimeNow() + "|" + cascadeName + "|started";

        // Zero means unset; a value already given through setMapFlow(map, millis) is kept, so the
        // elapsed time also covers the work done before this flow.
        if (startMillis == 0) {
            startMillis = System.currentTimeMillis();
        }

        running = true;
        displayGraph = false;
        if (!displayGraph) {
            return;
        }
    }

    /**
     * A path whose listing throws is skipped silently, leaving its slot null; deleteInputFiles
     * skips such slots.
     */
    public void collectInputFiles() {
        for (int i = 0; i < inputPaths.length; i++) {
            try {
                String path = inputPaths[i];
                inputFileLists[i] = HdfsUtil.getListFiles(path);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes each file recorded at start, one by one, using the lists from collectInputFiles; the
     * input directories themselves are not removed.
     */
    public void deleteInputFiles() {
        for (int i = 0; i < inputFileLists.length; i++) {
            ArrayList arKeys = inputFileLists[i];
            if (arKeys == null) {
                continue;
            }
            for (int j = 0; j < arKeys.size(); j++) {
                String path = (String) arKeys.get(j);
                HdfsUtil.deleteHdfsFile(path);
            }
        }
    }

    @Override
    public void onCompleted(Flow flow) {

        HashMap counterList = new HashMap();
        List flowStepStats = flowStats.getFlowStepStats();//sumber step name
        List flowSteps = flow.getFlowSteps();//sumber di source dan sink

        logLines.clear();

        // One log line per step; each pass resets the per-step totals and rcListMap, so counter
        // groups never leak from one step into the next.
        for (int i = 0; i < flowStepStats.size(); i++) {
            HashMap rcListMap = new HashMap();

            FlowStepStats flowStepStat = (FlowStepStats) flowStepStats.get(i);
            BaseFlowStep hp_flowStep = (BaseFlowStep) flowSteps.get(i);
            long durasi = flowStepStat.getDuration();
            // Integer division truncates: a step of 2500 ms is logged as 2 seconds.
            durasi = (durasi / 1000); //second
            String listFileSource = "";
            long hdfsRead = 0;
            Set set_source = hp_flowStep.getSourceTaps();
            for (Iterator iterator = set_source.iterator(); iterator.hasNext();) {
                Tap source = original((Tap) iterator.next());
                // getSources gives the label and path summary written to the SOURCE column;
                // getSourceFiles is called for its side effect of filling sourceFileMap.
                String source_filename = getSources(source);
                getSourceFiles(source);

                // Several source taps are joined with ";", for example "a" and "b" give "a;b".
                if (listFileSource.equals("")) {
                    listFileSource = source_filename;
                } else {
                    listFileSource += ";" + source_filename;
                }

                // Only Hfs taps add bytes; the figure is the current size of the path on the file
                // system, summed over its direct files, and not a read counter.
                if (source instanceof Hfs) {
                    Hfs hfs_source = (Hfs) source;
                    hdfsRead += getFileSize(hfs_source);
                }

            }

            String listFileSink = "";
            long hdfsByteWriten = 0;
            Set set_sink = hp_flowStep.getSinkTaps();
            for (Iterator iterator = set_sink.iterator(); iterator.hasNext();) {
                Tap sink = original((Tap) iterator.next());
                String source_filename = getSources(sink);
                if (listFileSink.equals("")) {
                    listFileSink = source_filename;
                } else {
                    listFileSink += ";" + source_filename;
                }

                // Sink sizes are measured after the step ran, so they show what the sink path
                // holds at completion.
                if (sink instanceof Hfs) {
                    Hfs hfs_sink = (Hfs) sink;
                    hdfsByteWriten += getFileSize(hfs_sink);
                }
            }


            // Step name in the form flowName:stepName.
            String myJobName = hp_flowStep.getFlow().getFlowStats().getName() + ":" + hp_flowStep.getName();

            FlowStepStats hadoopStepStats = flowStepStat;
            String jobID = hadoopStepStats.getProcessStepID();

            Collection counterGroup = hadoopStepStats.getCounterGroups();
            String assembly = "";
            long tupleRead = 0;
            long tupleWriten = 0;

            // Only groups whose fourth character is "_" (as in a "PIP_x" group) or whose name ends
            // in StepCounters are read; the check reads the fourth character, so a group name
            // shorter than four characters makes substring throw.
            for (Iterator iterator = counterGroup.iterator(); iterator.hasNext();) {
                String cg = (String) iterator.next();
                long inputRecord = 0;
                long outputRecord = 0;
                if (cg.substring(3, 4).equals("_") || cg.endsWith("StepCounters")) {
                    Collection countersFor = hadoopStepStats.getCountersFor(cg);

                    for (Iterator icounter = countersFor.iterator(); icounter.hasNext();) {
                        String counter = (String) icounter.next();

                        if (cg.endsWith("StepCounters")) {
                            //StepCounters
                            long counterValue = hadoopStepStats.getCounterValue(cg, counter);

                            // Tuples_Read and Tuples_Written feed the tuple columns.
                            if (counter.equals("Tuples_Read")) {
                                tupleRead = counterValue;
                            } else if (counter.equals("Tuples_Written")) {
                                tupleWriten = counterValue;
                            }

                            counterList.put(cg + "-" + counter, counterValue);
                        } else {
                            long counterValue = hadoopStepStats.getCounterValue(cg, counter);

                            // InputRecord and OutputRecord stay 0 when a group lacks them.
                            if (counter.equals("InputRecord")) {
                                inputRecord = counterValue;
                            } else if (counter.equals("OutputRecord")) {
                                outputRecord = counterValue;
                            }

                            counterList.put(cg + "-" + counter, counterValue);


                        }
                    }
                    // Each non-StepCounters group becomes a RecordCounter and is added to the
                    // assembly text in iteration order, for example "PIP_a:10:8;PIP_b:8:8".
                    if (!cg.endsWith("StepCounters")) {
                        rcListMap.put(cg, new RecordCounter(inputRecord, outputRecord));

                        if (assembly.equals("")) {
                            assembly = cg + ":" + inputRecord + ":" + outputRecord;
                        } else {
                            assembly += ";" + cg + ":" + inputRecord + ":" + outputRecord;
                        }
                    }
                }
            }

            // A non-empty summary, ordered along the node graph, replaces the plain
            // iteration-order list.
            String tempAssembly = buildCounterSummary(rcListMap);
            if (tempAssembly != null && !tempAssembly.equals("")) {
                assembly = tempAssembly;
            }

            String logLine = externalID + "|" + startTimeText + "|" + getTimeNow() + "|" + cascadeName + "|" + "Completed in " + "|" + durasi + "|" + jobID + "|" + myJobName + "|" + hdfsRead + "|" + hdfsByteWriten + "|" + tupleRead + "|" + tupleWriten + "|" + listFileSource + "|" + assembly + "|" + listFileSink;
            logLines.add(logLine);
        }

        // The input action runs only when no stop or throwable has been seen earlier by this
        // instance.
        if (success) {
            if (action.trim().equalsIgnoreCase("R")) {
                renameInputPaths();
            } else if (action.trim().equalsIgnoreCase("D")) {
                deleteInputFiles();
            } else if (action.trim().equalsIgnoreCase("M")) {
                moveInputPaths();
            }
        }

        endMillis = System.currentTimeMillis();
        // Elapsed time is measured from startMillis, which may have been set before onStarting;
        // 90500 ms is logged as 90 seconds.
        long durasi = endMillis - startMillis;
        running = false;
        if (logger != null) {
            logger.writeDebug("|" + cascadeName + "|Elapsed time |" + (durasi / 1000));
        }
        endLine = externalID + "|" + startTimeText + "|" + getTimeNow() + "|" + cascadeName + "|Elapsed time |" + (durasi / 1000);
        running = false;

        // Writes the header if needed, the start line, every step line and the elapsed line, in
        // that order.
        writeLogComplete();
    }

    // the flow stand-in runs the project's taps inside adaptors; labels and paths belong to the original
    private static Tap original(Tap tap) {
        return tap instanceof AdaptorTap ? ((AdaptorTap) tap).getOriginal() : tap;
    }

    /**
     * A null label gives "Temporary". For an Hfs tap the label is followed by one "path:count;"
     * entry per comma-separated path, per non-underscore subfolder, or for the single path. Any
     * exception returns whatever was built so far.
     */
    public String getSources(Tap source) {

        String result = "";
        try {
            result = Labels.get(source);

            if (result == null) {
                return "Temporary";
            }

            if (source instanceof Hfs) {
                Hfs hfs_source = (Hfs) source;
                String source_filename = hfs_source.getPath().toString();
                int filecount = 0;
                ArrayList subFolder = null;
                // Each comma-separated path is counted separately; the space after the label only
                // goes before the first entry, so the entries stay joined by ";".
                if (source_filename.contains(",")) {
                    String filelists[] = source_filename.split(",");
                    for (int k = 0; k < filelists.length; k++) {
                        filecount = getFileCount(filelists[k]);
                        if (result.equals("")) {
                            // An empty label makes the text start with ":", for example ":/a:2;"
                            // for a path with two files.
                            result += ":" + filelists[k] + ":" + filecount + ";";
                        } else if (k == 0) {
                            result += " " + filelists[k] + ":" + filecount + ";";
                        } else {
                            result += filelists[k] + ":" + filecount + ";";
                        }
                    }
                } else {
                    // A directory with subfolders is reported per subfolder, for example
                    // "/in/x:3;/in/y:1;"; getSubFolder returns an empty list on error, so the path
                    // is then counted as a whole.
                    subFolder = getSubFolder(source_filename);
                    if (subFolder.size() > 0) {
                        for (int k = 0; k < subFolder.size(); k++) {
                            String path2 = source_filename + "/" + subFolder.get(k);
                            filecount = getFileCount(path2);
                            if (result.equals("")) {
                                result += ":" + source_filename + "/" + subFolder.get(k) + ":" + filecount + ";";
                            } else if (k == 0) {
                                result += " " + source_filename + "/" + subFolder.get(k) + ":" + filecount + ";";
                            } else {
                                result += source_filename + "/" + subFolder.get(k) + ":" + filecount + ";";
                            }
                        }
                    } else {
                        filecount = getFileCount(source_filename);
                        if (result.equals("")) {
                            result += ":" + source_filename + ":" + filecount + ";";
                        } else {
                            result += " " + source_filename + ":" + filecount + ";";
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Drops the trailing ";" left by the Hfs branches. Example: label "src", path "/a,/b" with 2
        // and 5 files gives "src /a:2;/b:5;", which becomes "src /a:2;/b:5".
        return result.endsWith(";") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Returns "" for a null label and the label for taps that are not Hfs. For a single Hfs file
     * it returns the path; for directories it returns the file names of the last listed path only,
     * because result is reset for each path.
     */
    public String getSourceFiles(Tap source) {

        String result = Labels.get(source);

        Configuration conf = new Configuration();
        try {
            FileSystem fs = FileSystem.get(conf);

            if (result == null) {
                return "";
            }

            if (source instanceof Hfs) {
                Hfs hfs_source = (Hfs) source;
                String source_filename = hfs_source.getPath().toString();
                if (fs.isFile(new Path(source_filename))) {
                    result = source_filename;
                    sourceFileMap.put(source_filename, source_filename);
                } else {

                    String filelists[] = source_filename.split(",");

                    for (int k = 0; k < filelists.length; k++) {

                        Path path = new Path(filelists[k]);
                        FileStatus[] status = fs.listStatus(path);

                        // Reset per path, so sourceFileMap gets each directory's own list while
                        // the return value keeps only the last one.
                        result = "";

                        for (int i = 0; i < status.length; i++) {
                            FileStatus st = status[i];
                            if (!st.isDir()) {
                                if (result.equals("")) {
                                    result = st.getPath().getName();
                                } else {
                                    result += "," + st.getPath().getName();
                                }
                            }
                        }

                        sourceFileMap.put(filelists[k], result);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onStopping(Flow flow) {
        // The stopped line is written before success and message change; writeLogStoped does not
        // read either of them.
        String name = flow.getName();
        System.out.println(name + ": STOPPING");
        running = false;
        if (logger != null) {
            logger.writeDebug("|" + cascadeName + "|" + "Stopped");
        }
        writeLogStoped();
        running = false;
        success = false;
        message = "STOPPED";
    }

    /**
     * The message of the first counter in any "Error." group, across all steps, becomes the extra
     * column of the error line. Returning true reports the throwable to Cascading as handled by
     * this listener.
     */
    @Override
    public boolean onThrowable(Flow flow, Throwable throwable) {
        System.out.println("ONTHROABLE : " + throwable.getMessage());
        List flowStepStats = flowStats.getFlowStepStats();//sumber step name
        List flowSteps = flow.getFlowSteps();//sumber di source dan sink

        String rErrorMessage = "";
        for (int i = 0; i < flowStepStats.size(); i++) {
            FlowStepStats flowStepStat = (FlowStepStats) flowStepStats.get(i);
            FlowStep hadoopFlowStep = (FlowStep) flowSteps.get(i);
            String stepName = hadoopFlowStep.getStepDisplayName();
            FlowStepStats hs = flowStepStat;
            Collection cGroup = hs.getCounterGroups();
            for (Iterator iterator = cGroup.iterator(); iterator.hasNext();) {
                String val = (String) iterator.next();
                if (val.startsWith("Error.")) {
                    Collection countersFor = hs.getCountersFor(val);

                    for (Iterator icounter = countersFor.iterator(); icounter.hasNext();) {
                        String errorMessage = (String) icounter.next();
                        System.out.println("Error :" + errorMessage);
                        if (rErrorMessage.equals("")) {
                            rErrorMessage = errorMessage;
                        }
                    }
                }
            }
        }

        throwable.printStackTrace();

        running = false;
        if (logger != null) {
            logger.writeDebug("|" + cascadeName + "|" + "Throwable :" + throwable.toString());
        }


        message = throwable.toString();
        success = false;
        writeLogThrowable(throwable, rErrorMessage);

        return true;
    }

    /**
     * Appends to the undated file logName + ".log"; if another writer already prefixed logName
     * with logPath, this file lands in that directory too.
     */
    public void writeToLog(String ms) {
        if (logName.equals("")) {
            logName = cascadeName;
        }
        try {

            FileWriter fstream = new FileWriter(logName + ".log", true);

            BufferedWriter buffWriter = new BufferedWriter(fstream);

            buffWriter.write(externalID + "|" + startTimeText + "|" + getTimeNow() + ms + "\n");

            buffWriter.close();
        } catch (Exception ex) {
            System.out.println("Error : " + ex.getMessage());
        }
    }

    /**
     * Uses the same naming rule as the other writers: logPath/logName_suffix.log, where the suffix
     * is the start date or the external id.
     */
    public void writeLogComplete() {

        if (externalID.equals("-")) {
            SimpleDateFormat df = new SimpleDateFormat(this.dateTimePattern);


            // A suffix already set through setDateTimeExecuted is kept only here; the stop and
            // throwable writers recompute it.
            if (dateTimeExecuted == null) {
                dateTimeExecuted = df.format(startDate);
            }
            //hanya di isi kalo external id default

        } else {

            dateTimeExecuted = externalID;

        }

        if (logName.equals("")) {

            logName = cascadeName;

        }

        // The startsWith check keeps repeated calls from prefixing logPath twice; mkdir creates
        // only the last directory level, and when it fails logName stays unprefixed, so the file
        // goes to the working directory.
        if (!logPath.trim().equals("") && !logName.startsWith(logPath + "/")) {
            File dir = new File(logPath);
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    logName = logPath + "/" + logName;
                } else {
                    System.out.println("Gagal create Dir");
                }
            } else {
                logName = logPath + "/" + logName;
            }
        }

        try {

            File fileStatus = new File(logName + "_" + dateTimeExecuted + ".log");

            // Checked before the writer opens, because opening in append mode creates the file;
            // the header is written only into a brand-new file.
            boolean exists = fileStatus.exists();

            FileWriter fstream = new FileWriter(logName + "_" + dateTimeExecuted + ".log", true);

            BufferedWriter buffWriter = new BufferedWriter(fstream);

            // The start line is written once per instance even into an existing file, so several
            // runs with the same suffix append their own blocks under a single header.
            if (!headerWritten) {
                if (!exists) {
                    buffWriter.write(headerLine + "\n");
                }
                buffWriter.write(startLine + "\n");
                headerWritten = true;
            }

            for (int i = 0; i < logLines.size(); i++) {
                String temp = (String) logLines.get(i);
                buffWriter.write(temp + "\n");
            }


            buffWriter.write(endLine + "\n");


            buffWriter.close();
        } catch (Exception ex) {
            System.out.println("Error : " + ex.getMessage());
        }

    }

    /**
     * Unlike writeLogComplete, the header and start line are written only when the file is new and
     * nothing was written yet; the suffix is always recomputed.
     */
    public void writeLogThrowable(Throwable ex, String msg) {

        if (externalID.equals("-")) {
            SimpleDateFormat df = new SimpleDateFormat(this.dateTimePattern);


            dateTimeExecuted = df.format(startDate);
            //hanya di isi kalo external id default

        } else {

            dateTimeExecuted = externalID;

        }

        if (logName.equals("")) {

            logName = cascadeName;

        }

        if (!logPath.trim().equals("") && !logName.startsWith(logPath + "/")) {
            File dir = new File(logPath);
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    logName = logPath + "/" + logName;
                } else {
                    System.out.println("Gagal create Dir");
                }
            } else {
                logName = logPath + "/" + logName;
            }
        }

        try {

            File fileStatus = new File(logName + "_" + dateTimeExecuted + ".log");

            boolean exists = fileStatus.exists();

            FileWriter fstream = new FileWriter(logName + "_" + dateTimeExecuted + ".log", true);

            BufferedWriter buffWriter = new BufferedWriter(fstream);




            if (!exists && !headerWritten) {
                buffWriter.write(headerLine + "\n");
                buffWriter.write(startLine + "\n");
                headerWritten = true;
            }


            // Drops the text after the last comma, then splits at the comma before it: "E: bad, in
            // F: step, x" gives module "step" and cause " bad", each taken after its last colon.
            // With fewer than two commas both stay empty.
            String errorString = ex.toString();
            String module = "";
            String cause = "";
            int iMod = errorString.lastIndexOf(",");
            if (iMod >= 0) {
                errorString = errorString.substring(0, iMod);
                iMod = errorString.lastIndexOf(",");
                if (iMod >= 0) {
                    module = errorString.substring(iMod + 1);
                    cause = errorString.substring(0, iMod);
                    String moduleParts[] = module.split(":");
                    String causeParts[] = cause.split(":");
                    module = moduleParts[moduleParts.length - 1];
                    cause = causeParts[causeParts.length - 1];
                }
            }

            // Error lines carry "Error" in the completion column and 0 as duration, then the
            // module and cause.
            String mess = externalID + "|" + startTimeText + "|" + getTimeNow() + "|" + cascadeName + "|Error|" + "0|" + module.trim() + "|" + cause;

            // The counter message from onThrowable becomes an extra column only when one was
            // found.
            if (msg.equals("")) {
                mess = mess + "\n";
            } else {
                mess = mess + "|" + msg + "\n";
            }

            buffWriter.write(mess);
            buffWriter.close();
        } catch (Exception ex1) {
            System.out.println("Error : " + ex1.getMessage());

        }

    }

    /**
     * Same file-naming rules as writeLogThrowable; it writes a single "Stopped" line, preceded by
     * the header and start line only when the file is new.
     */
    public void writeLogStoped() {
        if (externalID.equals("-")) {
            SimpleDateFormat df = new SimpleDateFormat(this.dateTimePattern);


            dateTimeExecuted = df.format(startDate);
            //hanya di isi kalo external id default

        } else {

            dateTimeExecuted = externalID;

        }

        if (logName.equals("")) {

            logName = cascadeName;

        }

        if (!logPath.trim().equals("") && !logName.startsWith(logPath + "/")) {
            File dir = new File(logPath);
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    logName = logPath + "/" + logName;
                } else {
                    System.out.println("Gagal create Dir");
                }
            } else {
                logName = logPath + "/" + logName;
            }

        }

        try {

            File fileStatus = new File(logName + "_" + dateTimeExecuted + ".log");

            boolean exists = fileStatus.exists();

            FileWriter fstream = new FileWriter(logName + "_" + dateTimeExecuted + ".log", true);

            BufferedWriter buffWriter = new BufferedWriter(fstream);




            if (!exists && !headerWritten) {
                buffWriter.write(headerLine + "\n");
                buffWriter.write(startLine + "\n");
                headerWritten = true;
            }

            buffWriter.write(externalID + "|" + startTimeText + "|" + getTimeNow() + "|" + cascadeName + "|Stopped" + "\n");
            buffWriter.close();
        } catch (Exception ex) {
            System.out.println("Error : " + ex.getMessage());

        }

    }

    /**
     * Appends msg unchanged to the undated logName.log, the same file writeToLog uses.
     */
    public void writeHeaderLog(String msg) {

        if (logName.equals("")) {

            logName = cascadeName;

        }

        try {

            FileWriter fstream = new FileWriter(logName + ".log", true);

            BufferedWriter buffWriter = new BufferedWriter(fstream);

            buffWriter.write(msg + "\n");
            buffWriter.close();
        } catch (Exception ex) {
            System.out.println("Error : " + ex.getMessage());

        }

    }

    private String getTimeNow() {
        // The trailing space in the pattern makes every timestamp end with a space before the next
        // "|".
        String dateNowStr = "yyyy-MM-dd HH:mm:ss ";
        Date dateNow = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateNowStr);
        sdf.setTimeZone(timeZone);
        return sdf.format(dateNow);
    }

    public void setMapFlow(Map flowNodes) {
        this.flowNodes = flowNodes;
    }

    /**
     * A non-zero startMillis is kept by onStarting, so the elapsed time counts from this value.
     */
    public void setMapFlow(Map flowNodes, long startMillis) {
        this.flowNodes = flowNodes;
        this.startMillis = startMillis;
    }

    public void setCascadeClass(Class cascadeClass) {
        // The fully qualified class name labels every log line and is the default log name.
        this.cascadeName = cascadeClass.getName();
    }

    public void setCascadeClass(String className) {
        this.cascadeName = className;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public void setErrorLogDB(String url, String user, String password, String dbName, String tableName) {
    }

    /**
     * Reads the response byte by byte, each byte cast to a char; the content is not returned, and
     * any failure, checked or not, is rethrown through sneakyThrow.
     */
    public void readFromUrl(String reqUrl) {
        try {
            URL url = new URL(reqUrl);
            URLConnection request = url.openConnection();

            StringBuffer httpContent = new StringBuffer();
            InputStream ins = request.getInputStream();
            try {

                int i = ins.read();
                while (i != -1) {
                    httpContent.append((char) i);
                    i = ins.read();
                }
            } finally {
                ins.close();
            }
        } catch (Throwable e) {
            throw GraphFlowListenerLastUpdate.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns the response body, or null when the body is empty or any exception occurs.
     */
    public String readLogFromUrl(String reqUrl) {
        try {
            URL url = new URL(reqUrl);
            URLConnection request = url.openConnection();

            StringBuffer httpContent = new StringBuffer();
            InputStream ins = request.getInputStream();
            try {

                int i = ins.read();
                while (i != -1) {
                    httpContent.append((char) i);
                    i = ins.read();
                }
            } finally {
                ins.close();
            }
            String result = httpContent.toString();
            if (result.equals("")) {
                result = null;
            }
            return result;

        } catch (Exception e) {
        }
        return null;
    }

    public boolean isSuccess() {
        return success;
    }

    public void stopThread() {
        // Ends the MyThread polling loop without touching success or the log.
        running = false;
    }

    /**
     * Each path is renamed to path_time with its own timestamp; a failed rename is reported and
     * the loop goes on with the next path.
     */
    private void renameInputPaths() {

        for (int i = 0; i < inputPaths.length; i++) {
            String path = inputPaths[i];
            String currentTime = HdfsUtil.timeNow2String();
            if (HdfsUtil.renameHdfsFile(path, path + "_" + currentTime)) {
                System.out.println("Input path '" + path + "' is renamed to '" + path + "_" + currentTime + "'");
            } else {
                System.out.println("Input path can not be renamed ");
            }
        }

    }

    /**
     * After a successful rename an empty directory is created at the old path, so the next run
     * finds its input location; a failed rename leaves the path untouched and prints nothing.
     */
    private void moveInputPaths() {

        for (int i = 0; i < inputPaths.length; i++) {
            String path = inputPaths[i];
            String currentTime = HdfsUtil.timeNow2String();
            if (HdfsUtil.renameHdfsFile(path, path + "_" + currentTime)) {
                System.out.println("Input path '" + path + "' is moved to '" + path + "_" + currentTime + "'");
                HdfsUtil.mkdir(path);
            }
        }

    }

    /**
     * A leading "?" is stripped first. A file counts 1; for a directory, plain entries whose names
     * do not start with "_" are counted, so part-00000, part-00001 and _SUCCESS give 2. Errors
     * return the count so far, usually 0.
     */
    public int getFileCount(String source_filename) {
        int result = 0;
        if (source_filename.startsWith("?")) {
            source_filename = source_filename.substring(1, source_filename.length());
        }
        try {
            Configuration conf = new Configuration();
            FileSystem fs = FileSystem.get(conf);
            Path p = new Path(source_filename);
            if (fs.isFile(p)) {
                return 1;
            } else {
                FileStatus[] s = fs.listStatus(p);

                for (int i = 0; i < s.length; i++) {
                    FileStatus f = s[i];
                    if (!f.isDir() && !f.getPath().getName().startsWith("_")) {
                        result++;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Lists direct subdirectories whose names do not start with "_"; any error returns an empty
     * list.
     */
    public ArrayList getSubFolder(String source_filename) {
        ArrayList result = new ArrayList();
        try {
            Configuration conf = new Configuration();
            FileSystem fs = FileSystem.get(conf);
            Path p = new Path(source_filename);
            FileStatus[] s = fs.listStatus(p);

            for (int i = 0; i < s.length; i++) {
                FileStatus f = s[i];
                if (f.isDir() && !f.getPath().getName().startsWith("_")) {
                    result.add(f.getPath().getName());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    //untuk hitung size
    public long getFileSize(String source_filename) {
        // A file gives its length; a directory gives the sum of its direct plain files, underscore
        // files included and subdirectories not entered. Errors give 0 or a partial sum.
        long result = 0;
        try {
            Configuration conf = new Configuration();
            FileSystem fs = FileSystem.get(conf);
            Path p = new Path(source_filename);
            if (fs.isFile(p)) {
                return fs.getFileStatus(p).getLen();
            } else {
                FileStatus[] s = fs.listStatus(p);
                if (s != null) {
                    for (int i = 0; i < s.length; i++) {
                        FileStatus f = s[i];
                        if (!f.isDir()) {
                            result += f.getLen();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same rule as the String overload, applied to the path of the tap.
     */
    public long getFileSize(Hfs hfs_source) {
        String source_filename = hfs_source.getPath().toString();
        long result = 0;
        try {
            Configuration conf = new Configuration();
            FileSystem fs = FileSystem.get(conf);
            Path p = new Path(source_filename);
            if (fs.isFile(p)) {
                return fs.getFileStatus(p).getLen();
            } else {
                FileStatus[] s = fs.listStatus(p);
                if (s != null) {
                    for (int i = 0; i < s.length; i++) {
                        FileStatus f = s[i];
                        if (!f.isDir()) {
                            result += f.getLen();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Orders counter groups along the node graph. mapChildNodes fills hmNodeMapPip (group to next
     * counted group) and hmNodeMapReverse (group to the groups that lead into it). With A→B→C the
     * walk emits A, then follows successors to B and C; groups the chain never reaches are
     * appended at the end.
     */
    private String buildCounterSummary(Map rcListMap) {

        StringBuilder summary = new StringBuilder();

        String key = "";
        Map hmNodeMapReverse = new HashMap();
        HashMap hmNodeMapPip = new HashMap();
        Map emittedValue = new HashMap();

        Iterator ks = rcListMap.keySet().iterator();
        while (ks.hasNext()) {
            key = (String) ks.next();
            String key0 = key;

            // "PIP_x_Reject" is looked up as node "PIP_x", while key0 keeps the group name that
            // the maps store.
            if (key.endsWith("_Reject")) {
                key = key.substring(0, key.length() - 7) ; //"_Reject".length
            }
            mapChildNodes(key, rcListMap, hmNodeMapReverse, hmNodeMapPip, key0);
        }

        // With no start chain there is no ordered summary; the empty result leaves the plain list
        // in the assembly column.
        ArrayList keyPips = findStartChain(hmNodeMapReverse, hmNodeMapPip);

        // Returning "" makes onCompleted keep the assembly text in plain iteration order.
        if (keyPips == null) {
            return "";
        }
        String selanjutnya = "";
        for (int i = 0; i < keyPips.size(); i++) {
            String keyPip = (String) keyPips.get(i);

            RecordCounter rc = (RecordCounter) rcListMap.get(keyPip);
            emittedValue.put(keyPip, 1);

            if (rc != null) {
                if (i == 0) {
                    summary.append(keyPip).append(":").append(rc.inputCount).append(":").append(rc.outputCount);
                } else {
                    summary.append(";").append(keyPip).append(":").append(rc.inputCount).append(":").append(rc.outputCount);
                }
            }

            // Only the last member of the start list decides where the walk goes next; in the
            // A→B→C example that is B.
            if (i == keyPips.size() - 1) {

                selanjutnya = (String) hmNodeMapPip.get(keyPip);
            }
        }

        ArrayList keyPips2 = findChainContaining(hmNodeMapReverse, selanjutnya);

        // Each pass emits the current node and the list that contains it, then moves to the
        // successor of that list's last member. emittedValue keeps a group from being written
        // twice when lists overlap.
        // A successor already followed would lead round the same lists again.
        Set followed = new HashSet();
        // Also ends when the successor is in no parent list: in the A→B→C example, C leads into
        // nothing, so the lookup returns null.
        while (keyPips2 != null && followed.add(selanjutnya)) {
            RecordCounter rc2 = (RecordCounter) rcListMap.get(selanjutnya);

            if (!emittedValue.containsKey(selanjutnya)) {
                emittedValue.put(selanjutnya, 1);

                if (rc2 != null) {
                    summary.append(";").append(selanjutnya).append(":").append(rc2.inputCount).append(":").append(rc2.outputCount);
                }
            }


            for (int i = 0; i < keyPips2.size(); i++) {
                String keyPip = (String) keyPips2.get(i);

                RecordCounter rc = (RecordCounter) rcListMap.get(keyPip);

                if (!emittedValue.containsKey(keyPip)) {
                    emittedValue.put(keyPip, 1);
                    if (rc != null) {
                        summary.append(";").append(keyPip).append(":").append(rc.inputCount).append(":").append(rc.outputCount);
                    }
                }

                if (i == keyPips2.size() - 1) {
                    selanjutnya = (String) hmNodeMapPip.get(keyPip);
                }
            }
            keyPips2 = findChainContaining(hmNodeMapReverse, selanjutnya);
        }

        // The last successor, C in the example, is not a parent of anything, so it is emitted here
        // after the loop.
        RecordCounter rc3 = (RecordCounter) rcListMap.get(selanjutnya);

        if (!emittedValue.containsKey(selanjutnya)) {
            emittedValue.put(selanjutnya, 1);

            if (rc3 != null) {
                summary.append(";").append(selanjutnya).append(":").append(rc3.inputCount).append(":").append(rc3.outputCount);
            }
        }

        // Groups the chain did not reach (other branches) follow in map order.
        for (Iterator left = rcListMap.keySet().iterator(); left.hasNext();) {
            String group = (String) left.next();
            RecordCounter rc4 = (RecordCounter) rcListMap.get(group);
            if (!emittedValue.containsKey(group)) {
                summary.append(";").append(group).append(":").append(rc4.inputCount).append(":").append(rc4.outputCount);
            }
        }

        String result = summary.toString();
        return result;

    }

    //panggil recursive
    private void mapChildNodes(String key, Map rcListMap, Map hmNodeMapReverse, Map hmNodeMapPip, String key0) {
        // Children named with "PIP_" are passed through recursively; a child that has a counter
        // group is recorded with key0 as its parent. Each new child overwrites key0's successor,
        // so the last one found wins. An exception, such as a child id shorter than four
        // characters, silently ends the scan of this node.
        Node node = (Node) flowNodes.get(key);
        if (node == null) {
            return;
        }
        Vector childNodes = node.nextNode;
        try {
            for (int i = 0; i < childNodes.size(); i++) {
                ChildNode pipe = (ChildNode) childNodes.get(i);
                String childID = pipe.getChildID();

                if (childID.substring(0, 4).equals("PIP_")) {
                    mapChildNodes(childID, rcListMap, hmNodeMapReverse, hmNodeMapPip, key0);
                } else {
                    //cek counter reject
                    if (childID.endsWith("_Reject")) {
                        try {
                            childID = childID.substring(0, childID.length() - 7);
                        } catch (Exception e) {
                            continue;
                        }

                    }
                    boolean containsKey = rcListMap.containsKey(childID);
                    if (containsKey) {
                        hmNodeMapPip.put(key0, childID);
                        ArrayList stepNames = (ArrayList) hmNodeMapReverse.get(childID);
                        if (stepNames == null) {
                            stepNames = new ArrayList();
                            stepNames.add(key0);
                        } else {
                            stepNames.add(key0);
                        }

                        hmNodeMapReverse.put(childID, stepNames);
                    } else {
                        // A child without a counter group (a Merge, GroupBy or CoGroup under
                        // Cascading 4) is walked through like a PIP_ child.
                        mapChildNodes(childID, rcListMap, hmNodeMapReverse, hmNodeMapPip, key0);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // returns the first parent list none of whose members is itself mapped as a child
    private static ArrayList findStartChain(Map hmNodeMapReverse, Map hmNodeMapPip) {
        // Lists are taken in HashMap order, and once a member is found as some group's successor
        // the list is rejected. Returns null when every list has such a member, as in a cycle.
        Iterator it = hmNodeMapReverse.values().iterator();
        while (it.hasNext()) {
            ArrayList result = (ArrayList) it.next();
            boolean allUnmapped = true;
            for (int i = 0; i < result.size(); i++) {
                String keyPip = (String) result.get(i);
                if (allUnmapped && !hmNodeMapPip.containsValue(keyPip)) {
                    allUnmapped = true;
                } else {
                    allUnmapped = false;
                }
            }

            if (allUnmapped) {
                return result;
            }
        }
        return null;
    }

    private static ArrayList findChainContaining(Map hmNodeMapReverse, String cekNode) {
        // Returns the first list in map order that contains cekNode; a null cekNode matches
        // nothing and yields null.
        Iterator it = hmNodeMapReverse.values().iterator();
        while (it.hasNext()) {
            ArrayList result = (ArrayList) it.next();
            boolean found = false;

            for (int i = 0; i < result.size(); i++) {
                String nodeName = (String) result.get(i);
                if (nodeName.equals(cekNode)) {
                    found = true;
                }

            }

            if (found) {
                return result;
            }
        }
        return null;
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original throwable propagates unchanged; the
        // declared RuntimeException return lets callers write "throw" before the call.
        throw (T) thrown;
    }
}
