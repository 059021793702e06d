/*
 * Builds and runs a Cascading job on Hadoop that reads two '|'-delimited text inputs and writes
 * two outputs. Lines from the first input are split into six fields and sent two ways. One branch
 * joins the fields back into a single DATE field for the first sink. The other inner-joins them on
 * SALES_ID with the SALES_ID and NAME fields split from the second input, groups by CITY and NAME,
 * and aggregates into SUM for the second sink. run reads settings from an optional .conf file and
 * builds the pipe graph from the numbered getter and addTransform_fun helpers. It then binds taps
 * through a FlowDef and runs the flow as a one-flow cascade, with a listener fed the node map from
 * getMapFlow.
 */
package utils247;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Each;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.HashJoin;
import cascading.pipe.joiner.InnerJoin;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.aggregator.Aggregator247;
import cascading.solusi247.aggregator.Sum;
import cascading.solusi247.flow.ChildNode;
import cascading.solusi247.flow.CombinedHfs;
import cascading.solusi247.flow.GraphFlowListenerLastUpdate;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.Node;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.operation.PipeSplitter;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation247;
import cascading.solusi247.transform.field.FieldJoiner;
import cascading.solusi247.transform.field.RegexSplitter;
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

/**
 * Extending Configured and implementing Tool lets ToolRunner in main parse generic Hadoop options
 * such as -D before the remaining arguments reach run.
 */
public class TestSplitRef extends Configured implements Tool {
	/**
	 * Hold the resolved input and output paths, one slot per tap, filled in run and handed to the
	 * listener.
	 */
	private String[] i_source = new String[2];
	private String[] o_sink = new String[2];
	private Logger2 logger;
	/**
	 * Whole seconds from the start to the end of run, truncated by integer division.
	 */
	private long elapsedTime = 0;
	/**
	 * The initial values of this field and the other settings fields through jobConfiguration,
	 * except externalID, are overwritten at the start of run. Change defaults in run or in the
	 * .conf file, not here.
	 */
	private String displayGraph = "Y";
	private String action2InputDir = "L";
	private String reduceNumber = "0";
	private String mapNumber = "0";
	private String compressOutput = "N";
	private String combinedInput = "N";
	private String maxSplitSize = "128";
	private String fileNdelimiter = "No\ufffd|";
	private String reuseJVM = "N";
	private String jobConfiguration ="";
	private String compresstype = "";
	private String jobtrackerURL = "localhost:50030";
	private String externalID = "";
	private String logpath = "";
	private String speculativeExecution="";
	private String ingoreUnexistsPath = "No";
	/**
	 * Loaded from the .conf file in run and read again later for per-tap path overrides.
	 */
	private Properties prop = new Properties();

	public static void main(String[] args) {
		System.out.println("");
		System.out.println("----------------------------------------------------------------------------------------------------");
		System.out.println("HGrid247 Version : 1.4.0");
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
		System.out.println("Copyright 2012 Example Data Systems. All Rights Reserved.");
		System.out.println("----------------------------------------------------------------------------------------------------");
		System.out.println("");
		System.out.println("Using HGrid247 Library Version : 2.3.5 (last modified : 2017-01-13)");
		System.out.println("");
		try {
			// ToolRunner strips generic options first, so run sees only the positional arguments
			// and any trailing extras.
			int res = ToolRunner.run(new Configuration(), new TestSplitRef(), args);
			System.exit(res);
		} catch (Exception ex) {
			// Raised when fewer than four positional arguments are given, because run reads
			// args[0] through args[3] unconditionally.
			if (ex instanceof ArrayIndexOutOfBoundsException) {
				System.out.println("Needed parameter(s) : <HFS-Source_1> <HFS-Source_3> <HFS-Sink_2> <HFS-Sink_4> ");
			}
			ex.printStackTrace();
			System.exit(1);
		}
	}

	public int run(String[] args) {
		long startTime = System.currentTimeMillis();
		// -----------PROPERTIES-----------//
		reduceNumber = "";
		mapNumber = "";
		action2InputDir = "L";
		jobtrackerURL = "localhost:50030";
		compresstype = "DefaultCodec";
		displayGraph = "N";
		compressOutput = "N";
		logpath = "";
		speculativeExecution="";
		ingoreUnexistsPath="No";
		combinedInput = "N";
		maxSplitSize = "128";
		fileNdelimiter = "No,|";
		reuseJVM = "N";
		jobConfiguration ="";
		// The file looked up is the fully qualified class name plus ".conf", relative to the
		// working directory. Any failure, such as a missing file, is swallowed by the empty catch
		// and the defaults stay.
		String propFile = TestSplitRef.class.getName();
		FileInputStream propInFile;
		try {
			propFile += ".conf";
			propInFile = new FileInputStream(propFile);
			try { prop.load(propInFile); } finally { propInFile.close(); }
			logpath = prop.getProperty("logpath", logpath);
			displayGraph = prop.getProperty("displayGraph", displayGraph);
			action2InputDir = prop.getProperty("action2InputDir", action2InputDir);
			jobtrackerURL = prop.getProperty("jobtrackerURL", jobtrackerURL);
			// The file key is "reducerNumber", not the field name.
			reduceNumber = prop.getProperty("reducerNumber", reduceNumber);
			mapNumber = prop.getProperty("mapNumber", mapNumber);
			compressOutput = prop.getProperty("compressOutput", compressOutput);
			compresstype = prop.getProperty("compresstype",compresstype);
			speculativeExecution = prop.getProperty("speculativeExecution",speculativeExecution);
			ingoreUnexistsPath = prop.getProperty("ingoreUnexistsPath",ingoreUnexistsPath);
			combinedInput=prop.getProperty("combinedInput",combinedInput);
			maxSplitSize=prop.getProperty("maxSplitSize",maxSplitSize);
			fileNdelimiter=prop.getProperty("fileNdelimiter",fileNdelimiter);
			reuseJVM=prop.getProperty("reuseJVM",reuseJVM);
			jobConfiguration=prop.getProperty("jobConfiguration",jobConfiguration);
		} catch (Exception e) {
		}
		Properties properties = new Properties();
		// jobConfiguration uses the form "key,value;key,value". Entries without a comma are
		// skipped, and anything after a second comma is dropped. For example "a,1;b" sets only
		// a=1, and the default empty string sets nothing.
		String[] jobConfigArr = jobConfiguration.split(";");
		for (int i=0; i<jobConfigArr.length;i++) {
			String[] confArr = jobConfigArr[i].split(",");
			if (confArr.length > 1){
				properties.setProperty(confArr[0], confArr[1]);
			}
		}
		if (combinedInput.equals("Y")){
			// maxSplitSize is in megabytes and is converted to bytes, so 128 becomes 134217728. A
			// non-numeric value throws NumberFormatException here.
			properties.setProperty("combined.max.split.size", Long.parseLong(maxSplitSize)*1024*1024 + "");
			properties.setProperty("combined.include.file.delim", fileNdelimiter);
		}
		// ---------END PROPERTIES--------//
		cascading.property.AppProps.setApplicationJarClass(properties, TestSplitRef.class);
		FlowConnector flowConnector = new HadoopFlowConnector(properties);
		CascadeConnector cascadeConnector = new CascadeConnector();
		Fields outFields1 = this.getField_outField_443109();
		byte[] inputTypes1 = this.getByteArry_inputFieldType_443109();
		byte[] outputTypes1 = this.getByteArry_outputFieldtype_443109();
		Transformation247 transformation1 = new Transformation247(outFields1, inputTypes1, outputTypes1, "Transformator_1");
		transformation1.setLabel("TRA_Transformator_1");

		this.addTransform_fun_443109(transformation1);
		Fields inFields1 = this.getField_inField_443109();
		// The pipe name is the head name that flowDef.addSource uses to bind sourceTap1. trm3 is
		// bound to sourceTap2 the same way.
		Each trm = new Each("each_1393377443090", inFields1, transformation1);
		// Two tails: tail 0 feeds Transformator_2 and the first sink, tail 1 feeds the join and
		// aggregation.
		PipeSplitter splitter = new PipeSplitter(trm, 2, "SPL_Splitter_1");
		Labels.set(splitter, "SPL_Splitter_1");
		Fields outFields2 = this.getField_outField_484551();
		byte[] inputTypes2 = this.getByteArry_inputFieldType_484551();
		byte[] outputTypes2 = this.getByteArry_outputFieldtype_484551();
		Transformation247 transformation2 = new Transformation247(outFields2, inputTypes2, outputTypes2, "Transformator_2");
		transformation2.setLabel("TRA_Transformator_2");

		this.addTransform_fun_484551(transformation2);
		Fields inFields2 = this.getField_inField_484551();
		Each trm2 = new Each(splitter.getTails()[0], inFields2, transformation2);
		Fields outFields3 = this.getField_outField_549992();
		byte[] inputTypes3 = this.getByteArry_inputFieldType_549992();
		byte[] outputTypes3 = this.getByteArry_outputFieldtype_549992();
		Transformation247 transformation3 = new Transformation247(outFields3, inputTypes3, outputTypes3, "Transformator_3");
		transformation3.setLabel("TRA_Transformator_3");

		this.addTransform_fun_549992(transformation3);
		Fields inFields3 = this.getField_inField_549992();
		Each trm3 = new Each("each_1393377549979", inFields3, transformation3);
		Fields leftJoinFields = new Fields("SALES_ID");
		Fields rightJoinFields = new Fields("SALES_ID");
		// Declared output names must be unique, so the right side's SALES_ID becomes SALES_ID_1.
		// That gives the six left fields plus two right fields, eight in all.
		Fields joinedFields = new Fields("DATE", "CITY", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "SALES_ID_1","NAME");
		// Cascading's HashJoin holds the right-hand stream (trm3) in memory. The inner join drops
		// left tuples whose SALES_ID has no match on the right.
		HashJoin refJoin = new HashJoin(splitter.getTails()[1], leftJoinFields, trm3, rightJoinFields,joinedFields, new InnerJoin());
		Labels.set(refJoin, "RJO_RefJoin_2");

		Fields groupFields = new Fields("CITY", "NAME");
		GroupBy groupBy = new GroupBy(refJoin, groupFields);
		Labels.set(groupBy, "GRO_GroupBy_1");
		Fields aggOutputFields = new Fields("CITY", "NAME", "SUM");
		Fields sumFields = new Fields("SUM");

		// aggregator
		byte[] type = { 0, 0, 0, 0, 3, 6, 0, 0 };
		byte[] prms = { 0, 0, 0 };
		Aggregator247 agg = new Aggregator247(sumFields, type, prms);
		agg.setLabel("AGG_Aggregator_1");
		agg.setOutputFields(aggOutputFields);
		agg.addAggregator(new Sum(), 4, 3, 2, 0, "Sum");
		Fields aggArgumentFields = new Fields("DATE", "CITY", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "SALES_ID_1","NAME");
		// Runs the aggregator per CITY and NAME group over all eight joined fields, emitting only
		// CITY, NAME and SUM.
		Every every = new Every(groupBy, aggArgumentFields, agg, aggOutputFields);
		TextLine sourceScheme1 = new TextLine();
		// The default argument is evaluated before the lookup, so args[0] must exist even when the
		// .conf file supplies this key.
		String sourcePath1 = prop.getProperty("input_hfsTap_7427739", args[0]);
		Tap sourceTap1 = null;
		// With combinedInput "Y" the Hfs tap is wrapped in CombinedHfs, matching the combined.*
		// properties set earlier.
		if(combinedInput.equals("Y")) sourceTap1 = new CombinedHfs(new Hfs(sourceScheme1, sourcePath1));
		else sourceTap1 = new Hfs(sourceScheme1, sourcePath1);
		Labels.set(sourceTap1, "HFS-Source_1");
		i_source[0] = sourcePath1;
		
		//source 2      
		TextLine sourceScheme2 = new TextLine();
		String sourcePath2 = prop.getProperty("input_hfsTap_7545827", args[1]);
		i_source[1] = sourcePath2;
		Tap sourceTap2 = null;
		
		if(combinedInput.equals("Y")) sourceTap2 = new CombinedHfs(new Hfs(sourceScheme2, sourcePath2));
		else sourceTap2 = new Hfs(sourceScheme2, sourcePath2);
		
		Labels.set(sourceTap2, "HFS-Source_3");
		
		String sinkPath = prop.getProperty("output_hfsTap_7512426", args[2]);
		TextLine247 sinkScheme1 = new TextLine247();
		sinkScheme1.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		// SinkMode.REPLACE removes existing output at sinkPath before the flow writes.
		Tap sinkTap1 = new Hfs(sinkScheme1, sinkPath, SinkMode.REPLACE);
		Labels.set(sinkTap1, "HFS-Sink_2");
		o_sink[0] = sinkPath;

		// sinkPath is reused for the second sink, after its first value was already stored in
		// o_sink[0].
		sinkPath = prop.getProperty("output_hfsTap_8193307", args[3]);
		o_sink[1] = sinkPath;
		TextLine247 sinkScheme2 = new TextLine247();
		sinkScheme2.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		Tap sinkTap2 = new Hfs(sinkScheme2, sinkPath, SinkMode.REPLACE);
		Labels.set(sinkTap2, "HFS-Sink_4");
		
		FlowDef flowDef = new FlowDef();
		flowDef.setName("HGrid247-TestSplitRef");
		flowDef = flowDef.addSource(trm, sourceTap1);
		flowDef = flowDef.addSource(trm3, sourceTap2);
		flowDef = flowDef.addTailSink(trm2, sinkTap1);
		flowDef = flowDef.addTailSink(every, sinkTap2);
		// Planning happens here, so field mismatches in the assembly surface as exceptions that
		// propagate to main.
		Flow flow = flowConnector.connect(flowDef);
		GraphFlowListenerLastUpdate gfll = new GraphFlowListenerLastUpdate();
		gfll.setMapFlow(this.getMapFlow());
		try {
			gfll.setLogPath(logpath);
		} catch (Exception ex){}
		gfll.setDisplayGraph(this.displayGraph);
		gfll.setAction2InputDir(this.action2InputDir);
		gfll.setJobtrackerURL(this.jobtrackerURL);
		gfll.setInputOutputPath(i_source, o_sink);
		gfll.setLogger(logger);
		if (args != null) {
			if (args.length > 0){
				// The last argument, whatever it is, is passed as the name node.
				gfll.setNameNode(args[args.length-1]);
			}
			if (args.length > 4) {
				// Extra arguments after the fourth that contain no '=' and do not start with "-D"
				// become the external ID. The last such argument wins, so for "a b c d x=1 J7" it
				// is "J7".
				for (int i = 4; i < args.length; i++){
					if (!args[i].contains("=") && !args[i].startsWith("-D")){
						externalID=args[i];
						gfll.setExternalID(externalID);
					}
				}
			}
		}
		gfll.setCascadeClass(TestSplitRef.class);
		flow.addListener(gfll);
		Cascade cascade = cascadeConnector.connect(flow);
		// Blocks until the flow finishes. Failures propagate as exceptions to main, which exits
		// with 1.
		cascade.complete();
		long stopTime = System.currentTimeMillis();
		// Integer division truncates, so 2999 ms reports 0 seconds and 3000 ms reports 3.
		elapsedTime = (stopTime - startTime)/1000;
		// The listener thread is stopped after completion and before its message is read.
		gfll.stopThread();
		System.out.println("Elapsed time = "+elapsedTime+" seconds");
		System.out.println(gfll.getMessage());
		return 0;
	}

	/**
	 * Mirrors the pipe assembly as nodes keyed by getID(). Each node lists its downstream nodes
	 * along with the field text shown for that edge. No splitter node exists, so Transformator_1
	 * links straight to both Transformator_2 and RefJoin_2. The sink nodes have no next nodes. The
	 * labels set in run appear here as IDs, and a second put with the same ID would replace the
	 * earlier node.
	 */
	private Map getMapFlow() {
		Map<String, Node> mapFlow = new HashMap<String, Node>();
		// insert all the transformation in the boxes here
		Node node = null;
		node = new Node("RJO_RefJoin_2", "RJO_", "RefJoin_2", 373, 273);
		// for each node, have the list of nodes that connect to the current
		node.addNextNode(new ChildNode("GRO_GroupBy_1", "DATE, CITY, SALES_ID, ITEM_ID, UNIT, UNIT_PRICE . . ."));
		mapFlow.put(node.getID(), node);
		node = new Node("GRO_GroupBy_1", "GRO_", "GroupBy_1", 492, 259);
		node.addNextNode(new ChildNode("AGG_Aggregator_1", "DATE, CITY, SALES_ID, ITEM_ID, UNIT, UNIT_PRICE . . ."));
		mapFlow.put(node.getID(), node);
		node = new Node("TRA_Transformator_1", "TRA_", "Transformator_1", 253, 153);
		node.addNextNode(new ChildNode("TRA_Transformator_2", "Field"));
		node.addNextNode(new ChildNode("RJO_RefJoin_2", "Field"));
		mapFlow.put(node.getID(), node);
		node = new Node("TRA_Transformator_2", "TRA_", "Transformator_2", 489, 90);
		node.addNextNode(new ChildNode("HFS-Sink_2", "DATE"));
		mapFlow.put(node.getID(), node);
		node = new Node("AGG_Aggregator_1", "AGG_", "Aggregator_1", 588, 351);
		node.addNextNode(new ChildNode("HFS-Sink_4", "CITY, NAME, SUM"));
		mapFlow.put(node.getID(), node);
		
		// Hfs Source 2
		node = new Node("TRA_Transformator_3", "TRA_", "Transformator_3", 219, 289);
		node.addNextNode(new ChildNode("RJO_RefJoin_2", "SALES_ID, NAME"));
		mapFlow.put(node.getID(), node);

		node = new Node("HFS-Sink_2", "HFSSINK", "HFS-Sink_2", 644, 86);
		mapFlow.put(node.getID(), node);
		node = new Node("HFS-Source_1", "HFSSOURCE", "HFS-Source_1", 101, 155);
		node.addNextNode(new ChildNode("TRA_Transformator_1", "line"));
		mapFlow.put(node.getID(), node);
		
		//Hfs Source 2
		node = new Node("HFS-Source_3", "HFSSOURCE", "HFS-Source_3", 87, 289);
		node.addNextNode(new ChildNode("TRA_Transformator_3", "line"));
		mapFlow.put(node.getID(), node);

		node = new Node("HFS-Sink_4", "HFSSINK", "HFS-Sink_4", 650, 237);
		mapFlow.put(node.getID(), node);
		return mapFlow;
	}

	public void setArgs(String[] args) {
	}

	public void setLogger(Logger2 logger) {
		this.logger = logger;
	}

	public void setStartDate(String startDate) {
	}

	/**
	 * Current time in the JVM's default zone, formatted as yyyy-MM-dd HH:mm:ss.
	 */
	public String getTimeNow() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String timeNow = dateFormat.format(calendar.getTime());
		return timeNow;
	}

	/**
	 * Same instant as getTimeNow but with only digits and underscores, so it has no spaces or
	 * colons.
	 */
	public String timeNow2String() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String timeNow = dateFormat.format(calendar.getTime());
		return timeNow;
	}

	/**
	 * Each numeric suffix ties getters and an addTransform_fun method to one Transformation247 in
	 * run: 443109 is Transformator_1, 484551 is Transformator_2 and 549992 is Transformator_3.
	 */
	public Fields getField_outField_484551() {
		return new Fields("DATE");
	}

	public Fields getField_inField_484551() {
		// These are the same six fields Transformator_1 outputs, so Transformator_2 reads all of
		// them.
		return new Fields("DATE", "CITY", "SALES_ID", "ITEM_ID", "UNIT","UNIT_PRICE");
	}

	public Fields getField_inField_443109() {
		return new Fields("line");
	}
	
	public Fields getField_inField_549992() {
		return new Fields("line");
	}
	
	/**
	 * Paired with the '|' splitter in addTransform_fun_443109, these names take the pieces in
	 * output positions 0 to 5. A line a|b|c|d|e|f would give DATE=a through UNIT_PRICE=f.
	 */
	public Fields getField_outField_443109() {
		return new Fields("DATE", "CITY", "SALES_ID", "ITEM_ID", "UNIT","UNIT_PRICE");
	}
	
	public Fields getField_outField_549992() {
		// SALES_ID is the right-hand join key, and NAME is later a grouping field.
		return new Fields("SALES_ID", "NAME");
	}

	/**
	 * Six entries for the six input fields. They equal getByteArry_outputFieldtype_443109 because
	 * those fields pass straight from Transformator_1 into Transformator_2.
	 */
	public byte[] getByteArry_inputFieldType_484551() {
		// instantiate an array for the inputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 input field, number is 0,1,2
		byte[] bin = { 0, 0, 0, 0, 3, 6 };
		return bin;
	}

	/**
	 * One entry for the single "line" field from the TextLine source.
	 */
	public byte[] getByteArry_inputFieldType_443109() {
		// instantiate an array for the inputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 input field, number is 0,1,2
		byte[] bin = { 0 };
		return bin;
	}

	/**
	 * Two entries, one each for SALES_ID and NAME.
	 */
	public byte[] getByteArry_outputFieldtype_549992() {
		// instantiate an array for the outputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 output field, number is 0,1,2
		byte[] bin = { 0,0};
		return bin;
	}

	/**
	 * One entry for the single "line" field.
	 */
	public byte[] getByteArry_inputFieldType_549992() {
		// instantiate an array for the inputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 input field, number is 0,1,2
		byte[] bin = {0};			
		return bin;
	}	
	
	/**
	 * One entry for the single DATE output field.
	 */
	public byte[] getByteArry_outputFieldtype_484551() {
		// instantiate an array for the outputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 output field, number is 0,1,2
		byte[] bin = { 0 };
		return bin;
	}

	/**
	 * Six entries matching getField_outField_443109. Changing them means changing the input types
	 * of 484551 as well.
	 */
	public byte[] getByteArry_outputFieldtype_443109() {
		// instantiate an array for the outputField streams as long as the
		// number of the fields
		// start from the first field starting from 0 and ending with n-1
		// for a 3 output field, number is 0,1,2
		byte[] bin = { 0, 0, 0, 0, 3, 6};
		return bin;
	}

	/**
	 * Reads input position 0 and writes output positions 0 and 1. The Java string "\\|" is the
	 * regex \| so it matches a literal pipe, since a bare | means alternation.
	 */
	public void addTransform_fun_549992(Transformation247 tra549992) {
		// operation 1
		// register its parameters
		int[] pars1 = { 0 };
		RegexSplitter rs1 = new RegexSplitter(new HGridLabel("RegexSplitter(\\|)"));
		int[] pars2New = { 0,1};
		// create the operation
		tra549992.addTransformation(rs1, pars1, pars2New, "\\|");
	}	
	
	/**
	 * Same splitter as Transformator_3, but it writes six output positions for the six declared
	 * fields.
	 */
	public void addTransform_fun_443109(Transformation247 tra443109) {
		// operation 1
		// register its parameters
		int[] pars1 = { 0 };
		RegexSplitter rs1 = new RegexSplitter(new HGridLabel("RegexSplitter(\\|)"));
		int[] pars2New = { 0, 1, 2, 3, 4, 5};
		// create the operation
		tra443109.addTransformation(rs1, pars1, pars2New, "\\|");
	}

	
	/**
	 * Reads all six input positions and writes output position 0, DATE. The delimiter is a plain
	 * "|", not the escaped regex the splitters use.
	 */
	public void addTransform_fun_484551(Transformation247 tra484551) {
		// Tra function: FieldJoiner
		// operation 1
		int[] pars1 = { 0,1,2,3,4,5 };
		FieldJoiner fj1 = new FieldJoiner(new HGridLabel("FieldJoiner(|)"));
		int[] pars2 = { 0 };
		String delimiter = "|";
		tra484551.addTransformation(fj1, pars1, pars2, delimiter);
	}

	/**
	 * Returns true when the path exists on the default FileSystem of a fresh Configuration,
	 * whether it is a file or a directory. It prints a message and returns false when the path is
	 * missing or an IOException occurs. A file is opened only to be closed again in finally, and
	 * the inner catch ignores any close failure.
	 */
	public boolean checkReference(String path) {
		boolean isExist = false;
		FileSystem hdfs = null;
		Configuration conf = new Configuration();
		FSDataInputStream in=null;
		try {
			hdfs = FileSystem.get(conf);
			Path hdfsfile = new Path(path);

			if (!hdfs.exists(hdfsfile))
				System.out.println(hdfsfile + " does not exist");
			else {
				if (hdfs.isFile(hdfsfile))
					in = hdfs.open(hdfsfile);
				isExist = true;
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			try {
				if (in != null) in.close();
				hdfs.close();
			} catch (Exception e) {
			}
		}
		return isExist;
	}
	
	/**
	 * Same selection rule as run, but returns "-" when there are four or fewer arguments or no
	 * argument qualifies. For example, "a b c d -Dx=1" yields "-".
	 */
	public String getExternalID(String[] args) {
		String extID = "-";
		if (args.length > 4) {
			for (int i = 4; i < args.length; i++){
				if (!args[i].contains("=") && !args[i].startsWith("-D")){
					extID=args[i];
				}
			}
		}
		return extID;
	}
}
