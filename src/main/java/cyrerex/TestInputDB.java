/*
 * Builds and runs one Cascading flow that reads rows from a MySQL table through a JDBC tap, sends
 * the line field through a Transformation247 holding a NoTrans step into FIELD1, and writes to an
 * HDFS sink. run() resets its settings, overlays them from an optional properties file and turns
 * jobConfiguration into connector properties. It then wires source, Each pipe and sink into a
 * FlowDef. A GraphFlowListenerLastUpdate gets a node map of the same graph before the flow runs
 * inside a Cascade.
 */
package cyrerex;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.jdbc.JDBCInputScheme;
import cascading.jdbc.JDBCInputTap;
import cascading.pipe.Each;
import cascading.solusi247.flow.ChildNode;
import cascading.solusi247.flow.GraphFlowListenerLastUpdate;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.Node;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.NoTrans;
import cascading.solusi247.transform.Transformation247;
import cascading.tap.SinkMode;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class TestInputDB extends Configured implements Tool {
	/**
	 * One-slot path arrays handed to the flow listener; run() stores the sink path in
	 * outputPaths[0], while inputPaths keeps its null element.
	 */
	private String[] inputPaths = new String[1];
	private String[] outputPaths = new String[1];
	private Logger2 logger;
	/**
	 * Most string defaults below are reassigned at the top of run(), so those values, not these
	 * initializers, are what a config file overrides; displayGraph, for example, starts run() as
	 * N.
	 */
	private long elapsedSeconds = 0;
	private String displayGraph = "Y";
	private String action2InputDir = "L";
	private String reducerNumber = "0";
	private String mapNumber = "0";
	private String compressOutput = "N";
	private String combinedInput = "N";
	private String maxSplitSize = "128";
	private String fileNdelimiter = "No"+(char) 0xD2+"|";
	private String reuseJvm = "N";
	private String jobConfiguration = "";
	private String compressType = "";
	private String jobtrackerUrl = "localhost:50030";
	private String externalId = "";
	private String logPath = "";
	private String speculativeExecution = "";
	private String ignoreUnexistingPath = "No";
	/**
	 * Filled from the config file in run() and read again for output_hfsTap_7855067, which when
	 * present replaces args[0] as the sink path.
	 */
	private Properties conf = new Properties();

	/**
	 * A missing args[0] surfaces as ArrayIndexOutOfBoundsException, which prints the needed
	 * parameter and returns without System.exit; any other exception exits with status 1.
	 */
	public static void main(String[] args) {
		System.out.println("");
	        System.out.println("----------------------------------------------------------------------------------------------------");
	        System.out.println("HGrid247 Version : 2.0");
	        System.out.println("");
	        System.out.println("       SS         OOO    LL         UU      UU     SS      II    222          44  44   77777777777");   
	        System.out.println("     SS  SS S    OO OO   LL         UU      UU   SS  SS S  II  22  22        44   44  77        77"); 
	        System.out.println("    SS    SSS   OO   OO  LL         UU      UU  SS    SSS  II 22     22     44    44           77 ");
	        System.out.println("  SS           OO     OO LL         UU      UU SS          II         22   44     44          77  ");
	        System.out.println("    SS         OO     OO LL         UU      UU   SS        II         22  44      44         77   ");
	        System.out.println("      SSSS     OO     OO LL         UU      UU    SSSS     II        22  44       44        77    ");
	        System.out.println("         SS    OO     OO LL         UU      UU        SS   II       22   44444444444       77    ");
	        System.out.println("  SSS     SS   OO     OO LL         UU      UU SSS      SS II     22              44      77     ");
	        System.out.println("  S SS     SS   OO   OO  LL         UU      UU S SS   SS   II    22               44     77      "); 
	        System.out.println("      SS SS      OO OO   LL      LL  UU    UU     SS SS    II  222    22          44   77       ");
	        System.out.println("       SS         OOO    LLLLLLLLLL   UUUUUU       SS      II  222222222          44  77        ");                   
	        System.out.println("");                                                                                   
	        System.out.println("Copyright 2012 Example Corp. All Rights Reserved.");
	        System.out.println("----------------------------------------------------------------------------------------------------");
	        System.out.println("");
	        System.out.println("Using HGrid247 Library Version : 2.3.5 (last modified : 2017-01-13)");
	    	System.out.println("");

		try {
			int res = ToolRunner.run(new Configuration(), new TestInputDB(), args);
			System.exit(res);
		} catch(Exception e) {
			if (e instanceof ArrayIndexOutOfBoundsException) {
				System.out.println("Needed parameter(s) : <HFS-Sink_3> ");
			} else {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	/**
	 * Returns 0 after the cascade completes; exceptions from planning or running the flow reach
	 * main. args[0] is read even when the config names the sink path, so at least one argument is
	 * required.
	 */
	public int run(String[] args) {
		long startTime = System.currentTimeMillis();
		reducerNumber = "";
		mapNumber = "";
		action2InputDir = "L";
		jobtrackerUrl = "localhost:50030";
		compressType = "DefaultCodec";
		displayGraph = "N";
		compressOutput = "N";
		logPath = "";
		speculativeExecution = "";
		ignoreUnexistingPath = "No";
		combinedInput = "N";
		maxSplitSize = "128";
		fileNdelimiter = "No,|";
		reuseJvm = "N";
		jobConfiguration = "";
		String className = TestInputDB.class.getName();
		// Read from the working directory as cyrerex.TestInputDB.conf; if it is missing or
		// unreadable, every setting keeps the defaults above.
		String config = className + ".conf";

		// Keys differ from some field names (jobtrackerURL, compresstype, logpath,
		// ingoreUnexistsPath, reuseJVM) and must be spelled that way. A failure opening or loading
		// the file skips the whole overlay.
		try {
			FileInputStream fis = new FileInputStream(config);
			try { conf.load(fis); } finally { fis.close(); }
			displayGraph = conf.getProperty("displayGraph", displayGraph);
			action2InputDir = conf.getProperty("action2InputDir", action2InputDir);
			jobtrackerUrl = conf.getProperty("jobtrackerURL", jobtrackerUrl);
			reducerNumber = conf.getProperty("reducerNumber", reducerNumber);
			mapNumber = conf.getProperty("mapNumber", mapNumber);
			compressOutput = conf.getProperty("compressOutput", compressOutput);
			compressType = conf.getProperty("compresstype", compressType);
			logPath = conf.getProperty("logpath", logPath);
			speculativeExecution = conf.getProperty("speculativeExecution", speculativeExecution);
			ignoreUnexistingPath = conf.getProperty("ingoreUnexistsPath", ignoreUnexistingPath);
			combinedInput = conf.getProperty("combinedInput", combinedInput);
			maxSplitSize = conf.getProperty("maxSplitSize", maxSplitSize);
			fileNdelimiter = conf.getProperty("fileNdelimiter", fileNdelimiter);
			reuseJvm = conf.getProperty("reuseJVM", reuseJvm);
			jobConfiguration = conf.getProperty("jobConfiguration", jobConfiguration);
		} catch(Exception e) {
		}

		Properties properties = new Properties();
		// jobConfiguration holds key,value pairs split by semicolons: "a,1;b,2" sets a=1 and b=2,
		// an entry without a comma is dropped, and "a,1,2" keeps only a=1.
		String[] props = jobConfiguration.split(";");
		for (int i=0; i < props.length; i++) {
			String[] kv = props[i].split(",");
			if (kv.length > 1) {
				properties.setProperty(kv[0], kv[1]);
			}
		}

		//kalau maxSplitSize kosong, set m 128 MB default
		long maxSplit = 128;
		// A non-numeric maxSplitSize leaves 128 in place.
		try {
			maxSplit = Long.parseLong(maxSplitSize);
		} catch(Exception e) {

		}

		// Megabytes to bytes, e.g. 128 × 1024 × 1024 = 134217728; set after the loop, so it
		// overrides any combined.max.split.size from jobConfiguration.
		properties.setProperty("combined.max.split.size", (maxSplit * 1024 * 1024)+"");
		// Records TestInputDB as the class whose jar Cascading ships with the job.
		cascading.property.AppProps.setApplicationJarClass(properties, TestInputDB.class);
		FlowConnector flowConnector = new HadoopFlowConnector(properties);

		CascadeConnector casConnector = new CascadeConnector();

					// The transformation takes output field FIELD1 and one type byte each for
					// input and output, both 0; addTransform_fun_951056 then adds the NoTrans
					// step.
					Fields field_outField_951056 = getField_outField_951056();
					byte[] byteArry_inputFieldType_951056 = getByteArry_inputFieldType_951056();
					byte[] byteArry_outputFieldtype_951056 = getByteArry_outputFieldtype_951056();
					Transformation247 transformator_1 = new Transformation247( field_outField_951056,  byteArry_inputFieldType_951056,  byteArry_outputFieldtype_951056, "Transformator_1");
					transformator_1.setLabel("TRA_Transformator_1");
							addTransform_fun_951056(transformator_1);

					Fields field_inField_951056 = getField_inField_951056();

					Each each_1397206950980 = new Each("each_1397206950980" ,field_inField_951056,transformator_1);

					//scheme
					String[] cols = new String[0];
					// The source declares the single field line, the same name the Each pipe
					// selects; the column array is empty and rows come from the query set next.
					Fields sourceSchema = new Fields("line");
					JDBCInputScheme scheme = new JDBCInputScheme(sourceSchema, cols);
					scheme.setQueryStatement("select * from sales");
					JDBCInputTap rdbmsSrc_1 = new JDBCInputTap(	  "jdbc:mysql://localhost:3306/test"
																, "root"
																, "<password>"
																, "com.mysql.jdbc.Driver"
																, scheme);
					//output path
					String hfsSink_1_tapPath_randNum = conf.getProperty("output_hfsTap_7855067", args[0]);

					//scheme
					TextLine247 hfsSink_1_scheme = new TextLine247();
					// The Hfs tap below uses SinkMode.REPLACE, so earlier output at the path is
					// replaced; its label HFS-Sink_3 matches the sink node in getMapFlow.
					hfsSink_1_scheme.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
					//tap
					Hfs hfsSink_1 = new Hfs(hfsSink_1_scheme, hfsSink_1_tapPath_randNum, SinkMode.REPLACE);
					//set Label
					Labels.set(hfsSink_1, "HFS-Sink_3");
					//output path variable
					outputPaths[0] = hfsSink_1_tapPath_randNum;

					FlowDef flowDef = new FlowDef();
					flowDef.setName("HGrid247-" + "TestInputDB");

						// The one Each pipe is both head and tail, so it binds the source and the
						// sink.
						flowDef.addSource(each_1397206950980,rdbmsSrc_1);

						flowDef.addTailSink(each_1397206950980,hfsSink_1);

				// Planning only: nothing runs until the cascade completes.
				Flow fl = flowConnector.connect(flowDef);

				Object jconf = fl.getConfig();
				if (jconf instanceof JobConf) {
					((JobConf) jconf).get("mapred.job.tracker");
				}

		GraphFlowListenerLastUpdate flowListener = new GraphFlowListenerLastUpdate();
		flowListener.setMapFlow(getMapFlow());
		// Any exception from setLogPath is ignored and the run continues.
		try {
			flowListener.setLogPath(logPath);
		} catch (Exception ex) {
		}
		flowListener.setDisplayGraph(displayGraph);
		flowListener.setAction2InputDir(action2InputDir);
		flowListener.setJobtrackerURL(jobtrackerUrl);
		flowListener.setInputOutputPath(inputPaths, outputPaths);
		flowListener.setLogger(logger);
		// With one argument, args[0] serves as both the sink path and the name-node value.
		if (args!=null) {
			if (args.length > 0) {
				flowListener.setNameNode(args[args.length-1]); //nn host biasanya disimpan ke parameter yang terakhir
			}
			// Each qualifying argument overwrites the last: for {"/out", "job42", "k=v"} the
			// external ID is job42 and the name node is k=v.
			if (args.length >1) { //externalID biasanya disimpan ke parameter ke-2
				for (int i = 1; i < args.length; i++) {
					if (!args[i].contains("=") && !args[i].startsWith("-D")) {
						externalId = args[i];
						flowListener.setExternalID(externalId);
					}
				}
			}
		}
		flowListener.setCascadeClass(TestInputDB.class);
		fl.addListener(flowListener);

		// complete() blocks until the single flow finishes.
		Cascade cas = new CascadeConnector().connect(fl);

		cas.complete();

		//Elapsed Time
		long endTime = System.currentTimeMillis();
		// Whole seconds, truncated: 2999 ms gives 2.
		elapsedSeconds = (endTime - startTime) / 1000;

		// Stops the listener's thread once the cascade is done, before its message is printed.
		flowListener.stopThread();

		System.out.println("Elapsed time = " + elapsedSeconds + " seconds");
		System.out.println(flowListener.getMessage());

		return 0;
	}

	/**
	 * Graph for the listener: RDBMSSRC_1 feeds TRA_Transformator_1 through line, which feeds
	 * HFS-Sink_3 through FIELD1. Entries are keyed by getID(); the transform and sink names match
	 * the labels set in run().
	 */
	private Map getMapFlow() {
		Map mapFlow = new HashMap();

		Node tra_trans1Node = new Node("TRA_Transformator_1", "TRA_", "Transformator_1", 274.0, 230.0);
		tra_trans1Node.addNextNode(new ChildNode("HFS-Sink_3", "FIELD1"));
		mapFlow.put(tra_trans1Node.getID(), tra_trans1Node);

		Node sink0Node = new Node("HFS-Sink_3", "HFSSINK", "HFS-Sink_3", 434.0, 248.0);
		mapFlow.put(sink0Node.getID(), sink0Node);

		Node rdbmsSrc1Node = new Node("RDBMSSRC_1", "JDBCSOURCE", "RDBMSSRC_1", 118.0, 258.0);
		rdbmsSrc1Node.addNextNode(new ChildNode("TRA_Transformator_1", "line"));
		mapFlow.put(rdbmsSrc1Node.getID(), rdbmsSrc1Node);

		return mapFlow;
	}

	public void setArgs(String[] param) {
	}

	/**
	 * Passed to the flow listener in run(); without this call the listener gets null.
	 */
	public void setLogger(Logger2 param) {
		logger = param;
	}

	public void setStartDate(String nominalTime) {
	}

	/**
	 * Current time in the JVM default zone as yyyy-MM-dd HH:mm:ss; timeNow2String uses underscores
	 * for every separator.
	 */
	public String getTimeNow() {
		Calendar nowTime = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		String nowTimeStr = sdf.format(nowTime.getTime());
		return nowTimeStr;
	}


	public String timeNow2String() {
		Calendar nowTime = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf2String = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		sdf2String.setTimeZone(TimeZone.getDefault());
		String nowTimeString = sdf2String.format(nowTime.getTime());
		return nowTimeString;
	}

		/**
		 * FIELD1 matches the edge into HFS-Sink_3 in getMapFlow.
		 */
		public Fields getField_outField_951056() {
				Fields fields = new Fields("FIELD1");
			return fields;
		}
		public Fields getField_inField_951056() {
				Fields fields = new Fields("line");
			return fields;
		}
		public byte[] getByteArry_outputFieldtype_951056() {
			byte[] outputFieldTypes = {0};
			return outputFieldTypes;
		}
		public byte[] getByteArry_inputFieldType_951056() {
			byte[] inputFeldTypes = {0};
			return inputFeldTypes;
		}
		/**
		 * The NoTrans step reads input index 0 and writes output index 0.
		 */
		public void addTransform_fun_951056(Transformation247 trans) {
			int[] indexInput = 	{0};
			int[] indexOutput = {0};
			trans.addTransformation(new NoTrans(), indexInput, indexOutput, "");
		}

    /**
 	 * Check if every path (file or directory) of a semicolon-separated list exists in HDFS.
	 */
	public boolean checkReference(String file)
	{
		// Paths are trimmed, so "a ; b" checks a and b; the first missing path is printed and
		// returns false, as does an IOException. Existing files are opened but not read.
		boolean exists = false;

		FileSystem fs = null;
	    Configuration conf = new Configuration();
	    FSDataInputStream in = null;
	    try {
	    	fs = FileSystem.get(conf);
	    	
	    	String[] files = file.split(";");
	    	for(int i=0;i<files.length;i++)
	    	{
	    		Path path = new Path(files[i].trim());
		    	if (!fs.exists(path)) 
		    	{
		    		System.out.println(path + " does not exist");
		    		return false;
		    	} else {
	    			if(fs.isFile(path))
	    			{
	    				in = fs.open(path);
	    			} 
	    		}
	    	}
	    	exists = true;
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return false;
		} finally {
			try {
				in.close();
				fs.close();
			} catch (Exception e) { }
		}
	    return exists;
	}

	/**
	 * Same rule as run(): the last argument from index 1 on without '=' and not starting with -D,
	 * or "-" when none qualifies, e.g. {"/out"} gives "-".
	 */
	public String getExternalID(String[] args){
		String id = "-";
		if (args.length >1) { //externalID biasanya disimpan ke paramerter ke-2
			for (int i = 1; i < args.length; i++) {
				if (!args[i].contains("=") && !args[i].startsWith("-D")) {
					id = args[i];
				}
			}
		}

		return id;
	}
}
