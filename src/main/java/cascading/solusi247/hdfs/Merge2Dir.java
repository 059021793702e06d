/*
 * Builds and runs a Cascading flow on Hadoop that reads each comma-separated input path as text
 * lines, passes each line unchanged through a per-source transformation, merges all streams and
 * writes them to one output directory. main hands the arguments to ToolRunner, which calls run.
 * run loads optional settings from a properties file, wires the taps and pipes, attaches a
 * GraphFlowListenerLastUpdate fed with a node graph from getMapFlow, and blocks until the cascade
 * completes. The labels that run gives taps and pipes must equal the node IDs built in getMapFlow,
 * and getMapFlow depends on sourcePaths already being set by run.
 */
package cascading.solusi247.hdfs;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Each;
import cascading.pipe.Merge;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.flow.ChildNode;
import cascading.solusi247.flow.GraphFlowListenerLastUpdate;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.Node;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.Transformation247;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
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
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class Merge2Dir extends Configured implements Tool {

	/**
	 * Replaced by the parsed source paths in run before it is handed to the listener, so the
	 * initial length of 3 has no effect.
	 */
	private String[] inputPaths = new String[3];
	/**
	 * Holds the single sink path, which run fills in.
	 */
	private String[] outputPaths = new String[1];
	private Logger2 logger;
	private String displayGraph = "Y";
	private String action2InputDir = "L";
	private String reducerNumber = "0";
	private String mapNumber = "0";
	private String compressOutput = "N";
	private String compressType = "";
	private String jobtrackerURL = "localhost:50030";
	private String externalID = "";
	private String logPath = "";
	/**
	 * Loaded from the class-named .conf file in run; any key missing there keeps the default
	 * assigned at the top of run.
	 */
	private Properties configProperties = new Properties();

	private String[] sourcePaths;

	public static void main(String[] args) {
		System.out.println("");
		System.out.println("  HGRID247 Version : 1.3.6");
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
		System.out.println("Copyright 2012 Example Holdings. All Rights Reserved.");
		System.out.println("");

		int res;
		try{
			// ToolRunner strips generic Hadoop options, passes the remaining arguments to run, and
			// its return value becomes the exit status.
			res = ToolRunner.run(new Configuration(), new Merge2Dir (), args);
			System.exit(res);
		} catch(Exception e){
			// With fewer than two arguments, run reads args[0] or args[1] past the end and the
			// exception lands here; the usage line is then printed without calling System.exit.
			if  (e instanceof ArrayIndexOutOfBoundsException)
			{
				System.out.println("Needed parameter(s) : <Source_1,Source_2,..Source_N> <OutpurDir> ");
			} else { e.printStackTrace(); System.exit(1); }
		}
	}

	public int run(String[] args) {


		// Defaults are reset on every call, overriding the field initialisers, so values from an
		// earlier run never carry into this one.
		reducerNumber="Default";
		mapNumber="Default";
		action2InputDir="L";
		jobtrackerURL="localhost:50030";
		compressType="GzipCodec";
		displayGraph="N";
		compressOutput="N";
		logPath = "";
		// A relative name, so the file is looked up in the working directory, for example
		// "cascading.solusi247.hdfs.Merge2Dir.conf".
		String configFile = Merge2Dir.class.getName() + ".conf";
		try{
			FileInputStream fis=new FileInputStream(configFile);
			try { configProperties.load(fis); } finally { fis.close(); }

			displayGraph = configProperties.getProperty("displayGraph", displayGraph);
			action2InputDir = configProperties.getProperty("action2InputDir", action2InputDir);
			jobtrackerURL = configProperties.getProperty("jobtrackerURL", jobtrackerURL);
			reducerNumber = configProperties.getProperty("reducerNumber", reducerNumber);
			mapNumber = configProperties.getProperty("mapNumber", mapNumber);
			compressOutput = configProperties.getProperty("compressOutput", compressOutput);
			// Keys are case-sensitive: the file must spell "compresstype" and "logpath" in lower
			// case, unlike the other keys.
			compressType = configProperties.getProperty("compresstype", compressType);
			logPath = configProperties.getProperty("logpath", logPath);
		}catch(Exception ignored){}

		Properties properties = new Properties();

		// Only the exact string "Y" turns compression on; "y" or "yes" leaves the output
		// uncompressed.
		if (compressOutput.equals("Y")) {
			properties.setProperty("mapred.output.compress", "true");
			properties.setProperty("mapred.output.compression.codec",
					"org.apache.hadoop.io.compress.GzipCodec");
		}

		// Lets Hadoop find the jar to ship to the cluster by locating the one that contains this
		// class.
		cascading.property.AppProps.setApplicationJarClass(properties, Merge2Dir.class);

		FlowConnector flowConnector = new HadoopFlowConnector(properties);

		CascadeConnector cascadeCon = new CascadeConnector();

		Map<String, Tap> fileSources = new HashMap<String, Tap>();

		// For example, "/in/a,/in/b" yields two sources, two transformations and two Each pipes,
		// indexed 0 and 1.
		sourcePaths = args[0].split(",");
		Pipe[] pipeSources =  new Pipe[sourcePaths.length];
		Tap[] sources = new Tap[sourcePaths.length];
		TextLine[] textLines = new TextLine[sourcePaths.length];
		Transformation247[] trans_fun_XXX = new Transformation247[sourcePaths.length];

		for (int i=0;i<sourcePaths.length;i++){
			textLines[i] = new TextLine();
			sources[i] = new Hfs(textLines[i],sourcePaths[i]);
			// These labels must match the Node IDs in getMapFlow, so the listener can relate flow
			// elements to graph nodes.
			Labels.set(sources[i], "Source_"+i);
			Fields field_outField_778500 = getField_outField_778500();
			byte[] byteArry_Transformation_inputFieldType_778500 = getByteArry_inputFieldType_778500();
			byte[] byteArry_Transformation_outputFieldtype_778500 = getByteArry_outputFieldtype_778500();
			trans_fun_XXX[i] = new Transformation247(field_outField_778500, byteArry_Transformation_inputFieldType_778500, byteArry_Transformation_outputFieldtype_778500, "Transformator_"+i);
			trans_fun_XXX[i].setLabel("TRA_"+"Transformator_"+i);
			// Adds an identity step, so each line passes through unchanged.
			addTransform_fun_778500(trans_fun_XXX[i]);
			Fields field_inField_778500 = getField_inField_778500();
			// The pipe name "each_i" is also the key under which the matching source tap is
			// registered in fileSources; if the two differ, the head pipe is left without a
			// source.
			pipeSources[i] = new Each("each_"+i, field_inField_778500, trans_fun_XXX[i]);
		}
		Pipe[] merge;
		// Merge combines the streams without grouping or sorting, which needs every branch to
		// carry the same "line" field.
		Pipe merge_ = new Merge((merge = Pipe.pipes(pipeSources)));
		Labels.set(merge_, "MRG_Merge");

		TextLine247 textLine;
		String sinkPath = args[1];

		(textLine = new TextLine247()).setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		// REPLACE removes any existing output at sinkPath before the flow writes.
		Tap sink = new Hfs(textLine, sinkPath , SinkMode.REPLACE);
		Labels.set(sink, "Sink");
		outputPaths[0] = sinkPath;

		for (int i=0;i<sourcePaths.length;i++){
			fileSources.put("each_"+i, sources[i]);
		}

		// connect binds each tap in fileSources to the head pipe of the same name, and the single
		// sink to the tail pipe merge_.
		Flow mainFlow = flowConnector.connect("HGrid247-Merge2Dir", fileSources, sink, merge_);

		GraphFlowListenerLastUpdate gfa = new GraphFlowListenerLastUpdate();
		// Must come after sourcePaths is set above, because getMapFlow iterates over it.
		gfa.setMapFlow(getMapFlow());
		try{ gfa.setLogPath(logPath); } catch(Exception ignored){}
		gfa.setDisplayGraph(displayGraph);
		gfa.setAction2InputDir(action2InputDir);
		gfa.setJobtrackerURL(jobtrackerURL);
		inputPaths = sourcePaths;
		gfa.setInputOutputPath(inputPaths,outputPaths);
		gfa.setLogger(logger);

		if (args != null){

			// The last argument is passed as the name node; with exactly two arguments this is the
			// output path args[1].
			if (args.length>0)
				gfa.setNameNode(args[args.length-1]);

			if (args.length>4){
				// Arguments from index 4 onward that are neither key=value pairs nor -D options
				// are taken as the external ID; when several qualify, each overwrites the field,
				// so the last one wins.
				for (int i=4;i<args.length;i++){
					if (!args[i].contains("=") && !args[i].startsWith("-D")){

						externalID=args[i];
						gfa.setExternalID(externalID);
					}
				}
			}
		}
		gfa.setCascadeClass(Merge2Dir.class);
		mainFlow.addListener(gfa);

		Cascade inputCascade = cascadeCon.connect(new Flow[] {mainFlow});
		// complete blocks until the flow finishes, so the listener thread is stopped only after
		// that.
		inputCascade.complete();


		gfa.stopThread();
		System.out.println(gfa.getMessage());
		// Returns 0 whenever the cascade completes; failures reach main as exceptions instead.
		return 0;
	}

	/**
	 * Builds a map from node ID to Node describing, for each source i, the chain Source_i →
	 * TRA_Transformator_i → MRG_Merge → Sink, keyed by the same labels that run assigns. Every
	 * edge is a ChildNode carrying the "line" field. Requires sourcePaths to be set beforehand.
	 */
	private Map getMapFlow(){

		Map hFlow = new HashMap();
		for (int i=0;i<sourcePaths.length;i++){
			Node trans = new Node("TRA_"+"Transformator_"+i, "TRA_","Transformator_"+i, 260, 314);
			trans.addNextNode(new ChildNode("MRG_Merge", "line"));
			hFlow.put(trans.getID(), trans);
		}

		Node split;
		(split = new Node("MRG_Merge", "MRG_", "Merge", 458, 272)).addNextNode(new ChildNode("Sink", "line"));
		hFlow.put(split.getID(), split);


		for (int i=0;i<sourcePaths.length;i++){
			Node source = new Node("Source_"+i, "HFSSOURCE", "Source_"+i, 98, 309);
			source.addNextNode(new ChildNode("TRA_"+"Transformator_"+i, "line"));
			hFlow.put(source.getID(), source);
		}
		return hFlow;
	}


	public void setArgs(String[] args) {
	}

	public void setLogger(Logger2 logger) {
		this.logger = logger;
	}

	public void setStartDate(String startDateX) {
	}

	/**
	 * Returns the current time in the default zone, formatted as "yyyy-MM-dd HH:mm:ss".
	 */
	public String getTimeNow() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime());
	}

	/**
	 * Returns the same kind of timestamp with underscores as every separator, so the result
	 * contains no spaces or colons.
	 */
	public String timeNow2String() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime());
	}


	/**
	 * These factories are called once per source inside the loop in run, so each transformation
	 * gets fresh Fields and arrays. Both sides use the single field "line", the text field that
	 * TextLine produces alongside "offset".
	 */
	public Fields getField_outField_778500(){ return new Fields("line"); }
	public Fields getField_inField_778500(){ return new Fields("line"); }
	public byte[] getByteArry_outputFieldtype_778500(){ return new byte[] {0}; }
	public byte[] getByteArry_inputFieldType_778500(){ return new byte[] {0}; }
	/**
	 * Maps position 0 of the input to position 0 of the output through IdentityTransform.
	 */
	public void addTransform_fun_778500(Transformation247 trans_fun_778500){
			trans_fun_778500.addTransformation(new IdentityTransform(),new int[]{0},new int[]{0},"");
	};

	/**
	 * Returns true when dirPath exists on the default FileSystem, whether as a file or a
	 * directory. Returns false when the path is missing or an IOException is thrown, printing the
	 * message. For a file, a stream is opened, and the finally block tries to close it.
	 */
	public boolean checkReference(String dirPath){

			boolean result = false;
			FileSystem dfs=null;
			Configuration conf = new Configuration ();
			FSDataInputStream in =null;

			try{
				dfs=FileSystem.get(conf);
				Path path=new Path(dirPath);
				if(!dfs.exists(path))
				{
					System.out.println(path +" does not exist" );
				}
				else
				{
					if(dfs.isFile(path))
					{
						in = dfs.open(path);
					}
					result = true;
				}

			} catch (IOException e){
				System.out.println(e.getMessage());
			}finally{
				try{
					in.close();
					dfs.close();
				}catch(Exception ignored){}
			}

			return result;
	}
}
