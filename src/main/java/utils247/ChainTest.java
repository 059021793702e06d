/*
 * Builds and runs two chained Cascading flows on Hadoop over delimited sales text. The first flow
 * splits comma-separated input lines and branches them. One branch keeps rows with UNIT > 15 and
 * writes them to one sink. The other adds a computed TOTAL_PRICE and writes to a second sink,
 * which Partition_1374811545901 splits into subdirectories. The second flow reads that second sink
 * back, sums TOTAL_PRICE per KOTA and SALES_ID, joins the sums to a sales-name lookup on SALES_ID,
 * and writes KOTA, SALES and TOTAL_PRICE. run builds every pipe from the getField_*,
 * getByteArry_*, getIntArry_* and addTransform_fun_* helpers, whose index arrays must stay in step
 * with the field lists they pair with.
 */
package utils247;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.cascade.Cascades;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.CoGroup;
import cascading.pipe.Each;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.aggregator.Aggregator247;
import cascading.solusi247.aggregator.Sum;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.hdfs.HdfsUtil;
import cascading.solusi247.operation.KeepFilter247;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.Combiner247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.Transformation247;
import cascading.solusi247.transform.field.FieldJoiner;
import cascading.solusi247.transform.field.FileInput;
import cascading.solusi247.transform.field.RegexSplitter;
import cascading.solusi247.transform.math.Calculation;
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
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;
import org.apache.hadoop.util.Progressable;

public class ChainTest extends Configured implements Tool {
	/**
	 * run records sink paths here; index 0 is assigned twice and ends up holding flow B's sink
	 * path.
	 */
	private String[] outputPaths = new String[3];
	/**
	 * Whole seconds of the last run, truncated by integer division.
	 */
	private long elapsedSeconds = 0;
	/**
	 * These initial values are replaced at the start of run before the config file is read, so the
	 * values set there are the effective defaults.
	 */
	private String displayGraph = "Y";
	private String action2InputDir = "L";
	private String reducerNumber = "0";
	private String mapNumber = "0";
	private String jobTrackerUrl = "localhost:50030";
	private String compressOutput = "N";
	private String compressCodec = "";
	private String logPath = "";
	/**
	 * Filled from the .conf file. run also looks up per-tap path overrides in it under keys named
	 * input_hfsTap_* and output_hfsTap_*.
	 */
	private Properties config = new Properties();
	
		
	/**
	 * An ArrayIndexOutOfBoundsException from run is treated as too few arguments and prints the
	 * usage line instead of a stack trace. Any other failure prints the trace and exits with status
	 * 1.
	 */
	public static void main(String[] args) {
		System.out.println("");
		System.out.println("----------------------------------------------------------------------------------------------------");
		System.out.println("HGRID247 Version : 1.3.8");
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

		int status = 0;
		try {
			// ToolRunner moves generic Hadoop options such as -D key=value into the Configuration
			// and hands only the remaining arguments to run, so the positional indexes in run
			// count only those.
			status = ToolRunner.run(new Configuration(), new ChainTest(), args);			
			System.exit(status);
		} catch (Exception e) {
			// This branch returns without calling System.exit, so the process ends with status 0
			// after printing the usage line.
			if (e instanceof ArrayIndexOutOfBoundsException) {
				System.out.println("Needed parameter(s) : <input sales> <HFS-Source_5> <output agg> ");
				return;
			}
			else {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public int run(String[] args) {
		// Start of the interval reported as elapsed time at the end of run.
		long startMillis = System.currentTimeMillis();
		// "Default" is not a number, so unless the config file supplies a positive integer, the
		// task-count parsing below fails and no task count is set.
		this.reducerNumber = "Default";
		this.mapNumber = "Default";
		this.action2InputDir = "L";
		this.jobTrackerUrl = "localhost:50030";
		this.compressCodec = "DefaultCodec";
		this.displayGraph = "N";
		this.compressOutput = "N";
		this.logPath = "";

		// Resolves to the relative name utils247.ChainTest.conf, so the file is looked up in the
		// process working directory.
		String pathConfig = ChainTest.class.getName() + ".conf";

		// A missing or unreadable file is swallowed by the empty catch and the defaults above
		// stay. A load that fails partway also skips every getProperty line below, even for keys
		// it already loaded.
		try {
			FileInputStream fin = new FileInputStream(pathConfig);
			try {
				this.config.load(fin);
			} finally {
				fin.close();
			}

			// Some file keys differ from the field names: jobtrackerURL, compresstype and logpath
			// feed jobTrackerUrl, compressCodec and logPath.
			this.displayGraph = config.getProperty("displayGraph", this.displayGraph);
			this.action2InputDir = config.getProperty("action2InputDir", this.action2InputDir);
			this.jobTrackerUrl = config.getProperty("jobtrackerURL", this.jobTrackerUrl);
			this.reducerNumber = config.getProperty("reducerNumber", this.reducerNumber);
			this.mapNumber = config.getProperty("mapNumber", this.mapNumber);
			this.compressOutput = config.getProperty("compressOutput", this.compressOutput);
			this.compressCodec = config.getProperty("compresstype", this.compressCodec);
			this.logPath = config.getProperty("logpath", this.logPath);
		} catch (Exception e) {
			
		}
		
		Properties properties = new Properties();
		
		// Only the exact value Y turns compression on. The codec name is appended to the Hadoop
		// compress package, so the default DefaultCodec becomes
		// org.apache.hadoop.io.compress.DefaultCodec.
		if (compressOutput.equals("Y")) {
			properties.setProperty("mapred.output.compress", "true");
			properties.setProperty("mapred.output.compression.codec", "org.apache.hadoop.io.compress."+compressCodec);
		}
		
		// A non-numeric value throws and a value of zero or less is skipped; in both cases
		// mapred.reduce.tasks stays unset. A value of 4 sets it to 4.
		int tmpReducerNumber = 0;
		try {
			tmpReducerNumber = Integer.parseInt(this.reducerNumber);
			if (tmpReducerNumber > 0) properties.setProperty("mapred.reduce.tasks", tmpReducerNumber+"");
		} catch (Exception e) {			
			
		}
		
		// Same rule as the reducer count, applied to mapred.map.tasks.
		int tmpMapNumber = 0;
		try {
			tmpMapNumber = Integer.parseInt(mapNumber);
			if (tmpMapNumber > 0)  properties.setProperty("mapred.map.tasks", tmpMapNumber+"");
		} catch (Exception e) {			
			
		}
		
		// Records the jar containing this class in the properties so Hadoop ships it with the
		// jobs.
		cascading.property.AppProps.setApplicationJarClass(properties, ChainTest.class);
		// Both flows built below use this connector and therefore these properties.
		FlowConnector flowConnector0 = new HadoopFlowConnector( properties );
		CascadeConnector cascadeConnector = new CascadeConnector();

// Head of flow A: each text line is split on commas into six fields plus FILE_NAME. The head pipe
// name each_1367379938539_1 is where the single source tap attaches.
Fields field_outField_938585_1 = getField_outField_938585_1();
byte[] byteArry_inputFieldType_938585_1 = getByteArry_inputFieldType_938585_1();
byte[] byteArry_outputFieldtype_938585_1 = getByteArry_outputFieldtype_938585_1();
Transformation247 tra_938585_1 = new Transformation247(field_outField_938585_1, byteArry_inputFieldType_938585_1, byteArry_outputFieldtype_938585_1, "regex input");
tra_938585_1.setLabel("TRA_regex input");
addTransform_fun_938585_1(tra_938585_1);
Fields field_inField_938585_1 = getField_inField_938585_1();
Each each_1367379938539_1 = new Each( "each_1367379938539_1", field_inField_938585_1, tra_938585_1);
// The split stream branches here. pipe_1367380610661 feeds the filter branch, and
// pipe_1367380618601, also built on pipe_1367380591270, feeds the total-price branch, so every
// split row reaches both.
Pipe pipe_1367380591270 = new Pipe( "pipe_1367380591270" , each_1367379938539_1 );
Pipe pipe_1367380610661 = new Pipe( "pipe_1367380610661" , pipe_1367380591270 );
// A single condition, UNIT > 15, over the six split fields. The parenthesis, not-flag and connector
// arrays hold one entry each to match that one condition.
Fields arg_fil_321932_1 = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE");
String [] filterOpenParens = { "" };
String [] filterNotFlags = { "" };
String [] filterField = { "UNIT" };
String [] filterOp = { ">" };
String [] filterValue = { "15" };
String [] filterCloseParens = { "" };
String [] filterConnectors = { "" };
byte[] filterType = { 0,0,0,0,3,6,0 };
KeepFilter247 filter = new KeepFilter247(filterOpenParens, filterNotFlags, filterField, filterOp, filterValue, filterCloseParens, filterConnectors, filterType);
filter.setLabel("FIL_Filter_1");
filter.setLabel("FIL_Filter_1");
// Transformator_3 below selects all seven split fields, FILE_NAME included, from this Each's
// output, so the rows kept here must still carry them.
Each each_321932_1 = new Each( pipe_1367380610661,arg_fil_321932_1,filter);
Fields field_outField_336125_1 = getField_outField_336125_1();
byte[] byteArry_inputFieldType_336125_1 = getByteArry_inputFieldType_336125_1();
byte[] byteArry_outputFieldtype_336125_1 = getByteArry_outputFieldtype_336125_1();
Transformation247 tra_336125_1 = new Transformation247(field_outField_336125_1, byteArry_inputFieldType_336125_1, byteArry_outputFieldtype_336125_1, "Transformator_3");
tra_336125_1.setLabel("TRA_Transformator_3");
addTransform_fun_336125_1(tra_336125_1);
Fields field_inField_336125_1 = getField_inField_336125_1();
// Joins the six data fields with | into RESULT and copies FILE_NAME to FILENAME. This Each is the
// first tail of flow A.
Each each_336125_1 = new Each( each_321932_1,field_inField_336125_1,tra_336125_1);
Pipe pipe_1367380618601 = new Pipe( "pipe_1367380618601" , pipe_1367380591270 );
Fields field_outField_875892_1 = getField_outField_875892_1();
byte[] byteArry_inputFieldType_875892_1 = getByteArry_inputFieldType_875892_1();
byte[] byteArry_outputFieldtype_875892_1 = getByteArry_outputFieldtype_875892_1();
Transformation247 tra_875892_1 = new Transformation247(field_outField_875892_1, byteArry_inputFieldType_875892_1, byteArry_outputFieldtype_875892_1, "Transformator_2");
tra_875892_1.setLabel("TRA_Transformator_2");
addTransform_fun_875892_1(tra_875892_1);
Fields field_inField_875892_1 = getField_inField_875892_1();
// Keeps the six data fields and puts a computed TOTAL_PRICE in place of FILE_NAME. The next step
// joins all seven with | into RESULT, the format flow B splits again.
Each each_875892_1 = new Each( pipe_1367380618601,field_inField_875892_1,tra_875892_1);
Fields field_outField_501739_1 = getField_outField_501739_1();
byte[] byteArry_inputFieldType_501739_1 = getByteArry_inputFieldType_501739_1();
byte[] byteArry_outputFieldtype_501739_1 = getByteArry_outputFieldtype_501739_1();
Transformation247 tra_501739_1 = new Transformation247(field_outField_501739_1, byteArry_inputFieldType_501739_1, byteArry_outputFieldtype_501739_1, "Transformator_7");
tra_501739_1.setLabel("TRA_Transformator_7");
addTransform_fun_501739_1(tra_501739_1);
Fields field_inField_501739_1 = getField_inField_501739_1();
Each each_501739_1 = new Each( each_875892_1,field_inField_501739_1,tra_501739_1);
// Flow A's source is args[0] unless the config key input_hfsTap_9880194 overrides it. An invalid
// path ends the process with status 1 before any job starts.
TextLine input_hfsTap_9880194_1 = new TextLine();
String inputPath_hfsTap_9880194_1 = config.getProperty("input_hfsTap_9880194",args[0]);
boolean isValidInput_hfsTap_9880194_1 = HdfsUtil.validInputPath(inputPath_hfsTap_9880194_1);
if (!isValidInput_hfsTap_9880194_1) System.exit(1);
Tap input_hfsTap_9880194 = new Hfs( input_hfsTap_9880194_1 , inputPath_hfsTap_9880194_1);
Labels.set(input_hfsTap_9880194, "input data");
String outputPath_hfsTap_0797970_1 = config.getProperty("output_hfsTap_0797970",args[1]);
// Sink for the filter branch, written through HGridPartitionMultipleTextOutput and replaced on
// each run.
TextLine247 output_hfsTap_0797970_1 = new TextLine247();
output_hfsTap_0797970_1.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
Tap output_hfsTap_0797970 = new Hfs( output_hfsTap_0797970_1 , outputPath_hfsTap_0797970_1, SinkMode.REPLACE);
Labels.set(output_hfsTap_0797970, "output filter");
outputPaths[0] = outputPath_hfsTap_0797970_1;
// Second sink, args[2] by default. The same argument is the default source of flow B, which links
// the two flows; overriding only one of output_hfsTap_1545861 and input_hfsTap_1870397 breaks that
// link.
String outputPath_hfsTap_1545861_1 = config.getProperty("output_hfsTap_1545861",args[2]);
TextLine247 output_hfsTap_1545861_1 = new TextLine247();
String conf_output_hfsTap_1545861 = "0\u00d2\\|\u00d21";
// The second argument must equal the job key the partition class reads back,
// Partition_1374811545901.
output_hfsTap_1545861_1.setMyOutputFormat(Partition_1374811545901.class, "Partition_1374811545901",conf_output_hfsTap_1545861);
Tap output_hfsTap_1545861 = new Hfs( output_hfsTap_1545861_1 , outputPath_hfsTap_1545861_1, SinkMode.REPLACE);
Labels.set(output_hfsTap_1545861, "HFS-Sink_6");
outputPaths[1] = outputPath_hfsTap_1545861_1;
// tapsMap pairs pipes and taps by position, so each_336125_1 writes to the filter sink and
// each_501739_1 to the partitioned sink. Reordering either list swaps the outputs.
Flow flowProsesA = flowConnector0.connect("training.ProsesOrderA", input_hfsTap_9880194,
Cascades.tapsMap(Pipe.pipes(each_336125_1,each_501739_1), Tap.taps( output_hfsTap_0797970, output_hfsTap_1545861 )),  each_336125_1,each_501739_1);
// First head of flow B: lines from flow A's partitioned sink are split on a literal pipe back into
// the seven fields flow A joined, in the same order. Its name is a key of the sources map below.
Fields field_outField_875892_2 = getField_outField_875892_2();
byte[] byteArry_inputFieldType_875892_2 = getByteArry_inputFieldType_875892_2();
byte[] byteArry_outputFieldtype_875892_2 = getByteArry_outputFieldtype_875892_2();
Transformation247 tra_875892_2 = new Transformation247(field_outField_875892_2, byteArry_inputFieldType_875892_2, byteArry_outputFieldtype_875892_2, "Transformator_2");
tra_875892_2.setLabel("TRA_Transformator_2");
addTransform_fun_875892_2(tra_875892_2);
Fields field_inField_875892_2 = getField_inField_875892_2();
Each each_1367380875845_2 = new Each( "each_1367380875845_2", field_inField_875892_2, tra_875892_2);
// Combiner247 narrows each row to KOTA, SALES_ID and TOTAL_PRICE, grouping on input indexes 1 and
// 2 and combining index 6, under the label Sum.
Fields field_outField_916989_2 = getField_outField_916989_2();
String inType_916989_2 = "TANGGAL,KOTA,SALES_ID,ITEM_ID,UNIT,UNIT_PRICE,TOTAL_PRICE";
int[] intArry_groupField_916989_2 = getIntArry_groupField_916989_2();
int[] intArry_combineField_916989_2 = getIntArry_combineField_916989_2();
int[] intArry_combineType_916989_2 = getIntArry_combineType_916989_2();
byte[] byteArry_combinerOutputtype_916989_2 = getByteArry_combinerOutputtype_916989_2();
int[] intArry_combinerInput2Output_916989_2 = getIntArry_combinerInput2Output_916989_2();
Combiner247 combiner_916989_2 = new Combiner247(field_outField_916989_2, intArry_groupField_916989_2, intArry_combineField_916989_2, intArry_combineType_916989_2, byteArry_combinerOutputtype_916989_2, intArry_combinerInput2Output_916989_2, 5000, "-", inType_916989_2);
combiner_916989_2.setArrayLabel(new String[] {"Sum"});
combiner_916989_2.setInType(getByteArry_inputFieldType_916989_2());
combiner_916989_2.setLabel("COM_Combiner_1");
Fields field_inField_916989_2 = getField_inField_916989_2();
Each each_916989_2 = new Each(each_1367380875845_2,field_inField_916989_2,combiner_916989_2);
// Groups on the same two fields the combiner kept, so each KOTA and SALES_ID pair reaches one
// Every call.
Fields gb_arg_916989_2 = new Fields("KOTA", "SALES_ID");
GroupBy groupBy_916989_2 = new GroupBy( each_916989_2, gb_arg_916989_2);
Labels.set(groupBy_916989_2, "GRO_GroupBy_2");
// The Sum registered below produces one tuple per group: two rows of (CityA, S1) with TOTAL_PRICE
// 100 and 40 give (CityA, S1, 140).
Fields aggregatorOutFields = new Fields("KOTA", "SALES_ID", "TOTAL_PRICE");
Fields aggregatorInFields = new Fields("TOTAL_PRICE");
byte[] aggregatorOutTypes = { 0,0,6 };
byte[] aggregatorInTypes = { 0,0,6 };
Aggregator247 aggregator = new Aggregator247(aggregatorInFields, aggregatorOutTypes, aggregatorInTypes);
aggregator.setLabel("AGG_Aggregator_2");
aggregator.setOutputFields(aggregatorOutFields);
aggregator.addAggregator(new Sum(), 2, 6, 2, 6,"Sum");
Fields aggregatorArgFields = new Fields("KOTA", "SALES_ID", "TOTAL_PRICE");
Every every = new Every(groupBy_916989_2, aggregatorArgFields , aggregator , aggregatorOutFields);
// Second head, named each_1367390538093_2: lookup lines are split on a literal pipe into SALES_ID
// and SALES_NAME.
Fields field_outField_538093_2 = getField_outField_538093_2();
byte[] byteArry_inputFieldType_538093_2 = getByteArry_inputFieldType_538093_2();
byte[] byteArry_outputFieldtype_538093_2 = getByteArry_outputFieldtype_538093_2();
Transformation247 tra_538093_2 = new Transformation247(field_outField_538093_2, byteArry_inputFieldType_538093_2, byteArry_outputFieldtype_538093_2, "Transformator_6");
tra_538093_2.setLabel("TRA_Transformator_6");
addTransform_fun_538093_2(tra_538093_2);
Fields field_inField_538093_2 = getField_inField_538093_2();
Each each_1367390538093_2 = new Each( "each_1367390538093_2", field_inField_538093_2, tra_538093_2);
Fields joinLeftFields = new Fields("SALES_ID");
Fields joinRightFields = new Fields("SALES_ID");
Fields joinOutFields = new Fields("KOTA", "SALES_ID", "TOTAL_PRICE", "SALES_ID_1", "SALES_NAME");
// Joins the sums to the lookup on SALES_ID with CoGroup's default inner join. The declared output
// renames the right-hand SALES_ID to SALES_ID_1 because CoGroup rejects duplicate field names
// across the joined sides.
CoGroup coGroup = new CoGroup (every,joinLeftFields,each_1367390538093_2,joinRightFields,joinOutFields);
Labels.set(coGroup, "JOI_CoGroup_1");
Fields field_outField_016437_2 = getField_outField_016437_2();
byte[] byteArry_inputFieldType_016437_2 = getByteArry_inputFieldType_016437_2();
byte[] byteArry_outputFieldtype_016437_2 = getByteArry_outputFieldtype_016437_2();
Transformation247 tra_016437_2 = new Transformation247(field_outField_016437_2, byteArry_inputFieldType_016437_2, byteArry_outputFieldtype_016437_2, "Transformator_7");
tra_016437_2.setLabel("TRA_Transformator_7");
addTransform_fun_016437_2(tra_016437_2);
Fields field_inField_016437_2 = getField_inField_016437_2();
// Keeps KOTA, takes SALES_NAME (joined position 4) as SALES, and keeps TOTAL_PRICE; both SALES_ID
// columns are dropped.
Each each_016437_2 = new Each( coGroup,field_inField_016437_2,tra_016437_2);
TextLine input_hfsTap_0523441_2 = new TextLine();
// The lookup source defaults to args[3]. Like flow A's input, it and the next source end the
// process with status 1 when validation fails.
String inputPath_hfsTap_0523441_2 = config.getProperty("input_hfsTap_0523441",args[3]);
boolean isValidInput_hfsTap_0523441_2 = HdfsUtil.validInputPath(inputPath_hfsTap_0523441_2);
if (!isValidInput_hfsTap_0523441_2) System.exit(1);
Tap input_hfsTap_0523441 = new Hfs( input_hfsTap_0523441_2 , inputPath_hfsTap_0523441_2);
Labels.set(input_hfsTap_0523441, "input sales");
TextLine input_hfsTap_1870397_2 = new TextLine();
// Defaults to args[2], the path flow A's partitioned sink writes, so flow A must finish before
// flow B reads it.
String inputPath_hfsTap_1870397_2 = config.getProperty("input_hfsTap_1870397",args[2]);
boolean isValidInput_hfsTap_1870397_2 = HdfsUtil.validInputPath(inputPath_hfsTap_1870397_2);
if (!isValidInput_hfsTap_1870397_2) System.exit(1);
Tap input_hfsTap_1870397 = new Hfs( input_hfsTap_1870397_2 , inputPath_hfsTap_1870397_2);
Labels.set(input_hfsTap_1870397, "HFS-Source_5");
// getProperty evaluates args[4] before looking up the key. Five positional arguments are therefore
// required even when the config overrides every path, and fewer raise
// ArrayIndexOutOfBoundsException, which main turns into the usage line.
String outputPath_hfsTap_1617004_2 = config.getProperty("output_hfsTap_1617004",args[4]);
TextLine247 output_hfsTap_1617004_2 = new TextLine247();
output_hfsTap_1617004_2.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
Tap output_hfsTap_1617004 = new Hfs( output_hfsTap_1617004_2 , outputPath_hfsTap_1617004_2, SinkMode.REPLACE);
Labels.set(output_hfsTap_1617004, "output agg");
outputPaths[0] = outputPath_hfsTap_1617004_2;
// Keys must equal the head pipe names given to the Each constructors above; a head without a
// matching source makes the connect call fail.
Map<String, Tap> sourcesProsesB = new HashMap<String, Tap>();
sourcesProsesB.put("each_1367390538093_2", input_hfsTap_0523441);
sourcesProsesB.put("each_1367380875845_2", input_hfsTap_1870397);
Flow flowProsesB = flowConnector0.connect("training.ProsesOrderB", sourcesProsesB, output_hfsTap_1617004, each_016437_2);
// Both flows go into one cascade, and complete() blocks until it finishes.
Cascade cascade = cascadeConnector.connect( flowProsesA , flowProsesB );
cascade.complete();
	
		long endMillis = System.currentTimeMillis();
		// Integer division truncates: 2999 ms reports 2 seconds.
		elapsedSeconds = (endMillis - startMillis)/1000;

		System.out.println("Elapsed time = "+elapsedSeconds+" seconds");

		return 0;
	}
	
	/**
	 * Returns false with a printed message when fullPath is absent from the default file system.
	 * Otherwise it returns true unless an IOException occurs. A regular file is opened but not
	 * read; a directory is accepted without opening.
	 */
	public boolean checkReference(String fullPath) {
		boolean status = false;
		org.apache.hadoop.fs.FileSystem fs = null;
		Configuration conf = new Configuration( );
		FSDataInputStream in = null;
		
		try {
			fs = FileSystem.get(conf);
			
			Path path = new Path(fullPath);
			
			if (!fs.exists(path)) {
				System.out.println(path +" does not exist");
				return false;
			}

			if (fs.isFile(path)) {
				in = fs.open(path);
			}
			
			status = true;
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			// If FileSystem.get threw, fs is still null here and the exception from close is
			// swallowed by the empty catch.
			try {
				if (in != null) in.close();
				fs.close();
			} catch (Exception e) {
				
			}
		}
		
		return status;
	}

	public void setArgs(String[] args) {

	}
	
	public void setLogger(Logger2 logger) {

	}
	
	public void setStartDate(String startDate) {
		
	}
	
	/**
	 * Formats the current moment in the JVM's default time zone as year-month-day and 24-hour time
	 * with colons.
	 */
	public String getTimeNow() {
		Calendar dt = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateformat.setTimeZone(TimeZone.getDefault());
		return dateformat.format(dt.getTime());
	}
	
	/**
	 * Same moment and zone as getTimeNow, but every separator is an underscore, so the text has no
	 * spaces or colons.
	 */
	public String timeNow2String() {
		Calendar dt = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		dateformat.setTimeZone(TimeZone.getDefault());
		return dateformat.format(dt.getTime());
	}

	/**
	 * TextLine sources produce offset and line fields; only line is passed to the split.
	 */
	public Fields getField_inField_538093_2(){
		Fields field = new Fields("line");
		return field;
	}
	/**
	 * Position 0 receives the |-joined data fields and position 1 the file name, as mapped in
	 * addTransform_fun_336125_1.
	 */
	public Fields getField_outField_336125_1(){
		Fields field = new Fields("RESULT", "FILENAME");
		return field;
	}
	public Fields getField_outField_501739_1(){
		Fields field = new Fields("RESULT");
		return field;
	}
	public Fields getField_inField_336125_1(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "FILE_NAME");
		return field;
	}
	public Fields getField_inField_501739_1(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "TOTAL_PRICE");
		return field;
	}
	/**
	 * Matches the CoGroup's declared output, so in addTransform_fun_016437_2 index 4 means
	 * SALES_NAME and index 2 means TOTAL_PRICE.
	 */
	public Fields getField_inField_016437_2(){
		Fields field = new Fields("KOTA", "SALES_ID", "TOTAL_PRICE", "SALES_ID_1", "SALES_NAME");
		return field;
	}
	public Fields getField_outField_016437_2(){
		Fields field = new Fields("KOTA", "SALES", "TOTAL_PRICE");
		return field;
	}
	/**
	 * getIntArry_groupField_916989_2 and getIntArry_combineField_916989_2 index into this list, so
	 * 1 and 2 are KOTA and SALES_ID and 6 is TOTAL_PRICE.
	 */
	public Fields getField_inField_916989_2(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "TOTAL_PRICE");
		return field;
	}
	public Fields getField_outField_538093_2(){
		Fields field = new Fields("SALES_ID", "SALES_NAME");
		return field;
	}
	public Fields getField_inField_938585_1(){
		Fields field = new Fields("line");
		return field;
	}
	public Fields getField_inField_875892_1(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "FILE_NAME");
		return field;
	}
	/**
	 * Positions 0 to 5 come from the comma split and 6 from FileInput, matching the output arrays
	 * in addTransform_fun_938585_1.
	 */
	public Fields getField_outField_938585_1(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "FILE_NAME");
		return field;
	}
	public Fields getField_outField_875892_2(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "TOTAL_PRICE");
		return field;
	}
	public Fields getField_inField_875892_2(){
		Fields field = new Fields("line");
		return field;
	}
	/**
	 * Same names and order as getField_outField_875892_2, because flow B re-splits the |-joined
	 * line back into exactly these fields.
	 */
	public Fields getField_outField_875892_1(){
		Fields field = new Fields("TANGGAL", "KOTA", "SALES_ID", "ITEM_ID", "UNIT", "UNIT_PRICE", "TOTAL_PRICE");
		return field;
	}
	public Fields getField_outField_916989_2(){
		Fields field = new Fields("KOTA", "SALES_ID", "TOTAL_PRICE");
		return field;
	}
	/**
	 * Each type array has one entry per field in the field list with the same suffix and
	 * direction. Changing a field list means changing its type array's length and order too.
	 */
	public byte[] getByteArry_outputFieldtype_875892_1() {
		byte[] array = {0,0,0,0,3,0,6};
		return array;
	}
	public byte[] getByteArry_inputFieldType_538093_2() {
		byte[] array = {0};
		return array;
	}
	public byte[] getByteArry_inputFieldType_875892_1() {
		byte[] array = {0,0,0,0,3,6,0};
		return array;
	}
	public byte[] getByteArry_inputFieldType_875892_2() {
		byte[] array = {0};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_875892_2() {
		byte[] array = {0,0,0,0,3,0,6};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_538093_2() {
		byte[] array = {0,0};
		return array;
	}
	public byte[] getByteArry_inputFieldType_938585_1() {
		byte[] array = {0};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_938585_1() {
		byte[] array = {0,0,0,0,3,6,0};
		return array;
	}
	public byte[] getByteArry_combinerOutputtype_916989_2() {
		byte[] array = {0,0,6};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_501739_1() {
		byte[] array = {0};
		return array;
	}
	public byte[] getByteArry_inputFieldType_016437_2() {
		byte[] array = {0,0,6,0,0};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_336125_1() {
		byte[] array = {0,0};
		return array;
	}
	public byte[] getByteArry_inputFieldType_501739_1() {
		byte[] array = {0,0,0,0,3,0,6};
		return array;
	}
	public byte[] getByteArry_inputFieldType_916989_2() {
		byte[] array = {0,0,0,0,3,0,6};
		return array;
	}
	public byte[] getByteArry_inputFieldType_336125_1() {
		byte[] array = {0,0,0,0,3,6,0};
		return array;
	}
	public byte[] getByteArry_outputFieldtype_016437_2() {
		byte[] array = {0,0,6};
		return array;
	}
	/**
	 * Index 6 of getField_inField_916989_2, TOTAL_PRICE.
	 */
	public int[] getIntArry_combineField_916989_2() {
		int[] array = {6};
		return array;
	}
	public int[] getIntArry_combineType_916989_2() {
		int[] array = {2};
		return array;
	}
	/**
	 * Indexes 1 and 2, KOTA and SALES_ID, the same fields the GroupBy in run uses.
	 */
	public int[] getIntArry_groupField_916989_2() {
		int[] array = {1,2};
		return array;
	}
	public int[] getIntArry_combinerInput2Output_916989_2() {
		int[] array = {0,1,2};
		return array;
	}
	
	/**
	 * In each addTransformation call, the first index array lists input positions, the second
	 * lists output positions, and the last argument is the step's parameter. Here positions 0 to 5
	 * are joined with | into RESULT and position 6 is copied to FILENAME, so d,CityA,S1,I1,20,5
	 * becomes d|CityA|S1|I1|20|5.
	 */
	public void addTransform_fun_336125_1(Transformation247 TRA_336125_1) {
		int[] grouping_336125_1_0 = { 0,1,2,3,4,5 };
		int[] combine_336125_1_0 = { 0 };
		FieldJoiner fun_336125_1_0 = new FieldJoiner(new HGridLabel("FieldJoiner(|)"));
		TRA_336125_1.addTransformation(fun_336125_1_0, grouping_336125_1_0, combine_336125_1_0, "|");
		
		int[] grouping_336125_1_1 = { 6 };
		int[] combine_336125_1_1 = { 1 };
		IdentityTransform fun_336125_1_1 = new IdentityTransform();
		TRA_336125_1.addTransformation(fun_336125_1_1, grouping_336125_1_1, combine_336125_1_1, "");
		
				
	}
	/**
	 * Copies positions 0 to 5 one by one and fills output 6, TOTAL_PRICE, from a calculation with
	 * no input indexes. Its label gives UNIT times UNIT_PRICE, so 20 and 5 give 100. Input 6,
	 * FILE_NAME, has no mapping and is dropped.
	 */
	public void addTransform_fun_875892_1(Transformation247 TRA_875892_1) {
		int[] grouping_875892_1_0 = { 0 };
		int[] combine_875892_1_0 = { 0 };
		IdentityTransform fun_875892_1_0 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_0, grouping_875892_1_0, combine_875892_1_0, "");
		
		int[] grouping_875892_1_1 = { 1 };
		int[] combine_875892_1_1 = { 1 };
		IdentityTransform fun_875892_1_1 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_1, grouping_875892_1_1, combine_875892_1_1, "");
		
		int[] grouping_875892_1_2 = { 2 };
		int[] combine_875892_1_2 = { 2 };
		IdentityTransform fun_875892_1_2 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_2, grouping_875892_1_2, combine_875892_1_2, "");
		
		int[] grouping_875892_1_3 = { 3 };
		int[] combine_875892_1_3 = { 3 };
		IdentityTransform fun_875892_1_3 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_3, grouping_875892_1_3, combine_875892_1_3, "");
		
		int[] grouping_875892_1_4 = { 4 };
		int[] combine_875892_1_4 = { 4 };
		IdentityTransform fun_875892_1_4 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_4, grouping_875892_1_4, combine_875892_1_4, "");
		
		int[] grouping_875892_1_5 = { 5 };
		int[] combine_875892_1_5 = { 5 };
		IdentityTransform fun_875892_1_5 = new IdentityTransform();
		TRA_875892_1.addTransformation(fun_875892_1_5, grouping_875892_1_5, combine_875892_1_5, "");
		
		int[] grouping_875892_1_6 = {  };
		int[] combine_875892_1_6 = { 6 };
		Calculation fun_875892_1_6 = new Calculation(new HGridLabel("Calculation((UNIT*UNIT_PRICE))"));
		TRA_875892_1.addTransformation(fun_875892_1_6, grouping_875892_1_6, combine_875892_1_6, "*(UNIT_PRICE UNIT)");
		
				
	}
	/**
	 * Output 1 (SALES) comes from input 4 (SALES_NAME), not input 1. Inputs 1 and 3, the two
	 * SALES_ID columns, are left out.
	 */
	public void addTransform_fun_016437_2(Transformation247 TRA_016437_2) {
		int[] grouping_016437_2_0 = { 0 };
		int[] combine_016437_2_0 = { 0 };
		IdentityTransform fun_016437_2_0 = new IdentityTransform();
		TRA_016437_2.addTransformation(fun_016437_2_0, grouping_016437_2_0, combine_016437_2_0, "");
		
		int[] grouping_016437_2_1 = { 4 };
		int[] combine_016437_2_1 = { 1 };
		IdentityTransform fun_016437_2_1 = new IdentityTransform();
		TRA_016437_2.addTransformation(fun_016437_2_1, grouping_016437_2_1, combine_016437_2_1, "");
		
		int[] grouping_016437_2_2 = { 2 };
		int[] combine_016437_2_2 = { 2 };
		IdentityTransform fun_016437_2_2 = new IdentityTransform();
		TRA_016437_2.addTransformation(fun_016437_2_2, grouping_016437_2_2, combine_016437_2_2, "");
		
				
	}
	/**
	 * Splits the single line on the regex \\|, a literal pipe, into seven outputs in flow A's
	 * joined order.
	 */
	public void addTransform_fun_875892_2(Transformation247 TRA_875892_2) {
		int[] grouping_875892_2_0 = { 0 };
		int[] combine_875892_2_0 = { 0,1,2,3,4,5,6 };
		RegexSplitter fun_875892_2_0 = new RegexSplitter(new HGridLabel("RegexSplitter(\\|)"));
		TRA_875892_2.addTransformation(fun_875892_2_0, grouping_875892_2_0, combine_875892_2_0, "\\|");
		
				
	}
	/**
	 * Splits on commas into outputs 0 to 5; FileInput, with no input index, then supplies output
	 * 6, FILE_NAME.
	 */
	public void addTransform_fun_938585_1(Transformation247 TRA_938585_1) {
		int[] grouping_938585_1_0 = { 0 };
		int[] combine_938585_1_0 = { 0,1,2,3,4,5 };
		RegexSplitter fun_938585_1_0 = new RegexSplitter(new HGridLabel("RegexSplitter(,)"));
		TRA_938585_1.addTransformation(fun_938585_1_0, grouping_938585_1_0, combine_938585_1_0, ",");
		
		int[] grouping_938585_1_1 = {  };
		int[] combine_938585_1_1 = { 6 };
		FileInput fun_938585_1_1 = new FileInput(new HGridLabel("FileInput"));
		TRA_938585_1.addTransformation(fun_938585_1_1, grouping_938585_1_1, combine_938585_1_1, "");
		
				
	}
	/**
	 * Splits each lookup line on a literal pipe into SALES_ID and SALES_NAME, so S1|Name one gives
	 * S1 and Name one.
	 */
	public void addTransform_fun_538093_2(Transformation247 TRA_538093_2) {
		int[] grouping_538093_2_0 = { 0 };
		int[] combine_538093_2_0 = { 0,1 };
		RegexSplitter fun_538093_2_0 = new RegexSplitter(new HGridLabel("RegexSplitter(\\|)"));
		TRA_538093_2.addTransformation(fun_538093_2_0, grouping_538093_2_0, combine_538093_2_0, "\\|");
		
				
	}
	/**
	 * Joins all seven positions with | into the single RESULT field, e.g. d|CityA|S1|I1|20|5|100,
	 * which flow B splits on the pipe again.
	 */
	public void addTransform_fun_501739_1(Transformation247 TRA_501739_1) {
		int[] grouping_501739_1_0 = { 0,1,2,3,4,5,6 };
		int[] combine_501739_1_0 = { 0 };
		FieldJoiner fun_501739_1_0 = new FieldJoiner(new HGridLabel("FieldJoiner(|)"));
		TRA_501739_1.addTransformation(fun_501739_1_0, grouping_501739_1_0, combine_501739_1_0, "|");
		
				
 	}

	/**
	 * Hadoop output format that prefixes file names with hgrid247- and, when configured, writes
	 * each record under a subdirectory built from part of its value. Settings are parsed after the
	 * super call in getRecordWriter, which works because the returned writer asks
	 * generateFileNameForKeyValue for a name only as records arrive.
	 */
	public static class Partition_1374811545901 extends MultipleTextOutputFormat<Text, Text> {
		/**
		 * -1 turns subdirectory partitioning off; it stays -1 when the job key is absent.
		 */
		private int keyColumn = -1;
		private String keySeparator;
		private int[] keyColumns = null; 

		@Override
		protected String generateLeafFileName(String name) {
			// part-00000 becomes hgrid247-00000; a name with no dash or with more than one dash is
			// kept whole after the prefix.
			String array[] = name.split("-");
			if (array.length == 2) {
				return "hgrid247-"+array[1]; 
			} else {
				return "hgrid247-"+name;
			}
		}

		@Override
		@SuppressWarnings("rawtypes")
		public RecordWriter getRecordWriter(FileSystem fs, JobConf job,
				String name, Progressable progress) {
			RecordWriter rw = null;
			// Read under the same name that run passes to setMyOutputFormat along with the
			// settings string.
			String conf = job.get("Partition_1374811545901");

			// A failure here is swallowed and null is returned as the writer.
			try {
				rw = super.getRecordWriter(fs, job, name, progress);
			} catch (Exception e) { }

			if (conf!=null){
				// Part 0 is the key column, optional part 1 a regex separator, optional part 2
				// comma-separated sub-column indexes; run's string gives 0, \\| and {1}. A parse
				// error prints a trace and keeps whatever was already set.
				String arrayConf[] = conf.split("\u00d2");
				try {
					keyColumn = Integer.parseInt(arrayConf[0]); 
					if (arrayConf.length >= 2) {
						keySeparator = arrayConf[1];
					}
					if (arrayConf.length >= 3) {
						String ar[] = arrayConf[2].split(",");
						keyColumns = new int[ar.length];
						for (int i=0; i < ar.length; i++) {
							keyColumns[i] = Integer.parseInt(ar[i]);
						}
					}
				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
			return rw;
		}

		@Override
		protected String generateFileNameForKeyValue(Text key, Text value, String string) {	
			String name = "";
			// The leaf name follows the same dash rule as generateLeafFileName.
			String array[] = string.split("-");

			if (array.length == 2) {
				name = "hgrid247-"+array[1]; 
			} else {
				name = "hgrid247-"+string;
			}

			String ret = "";
			if (keyColumn >= 0) {
				// Splitting on tabs means keyColumn counts tab-separated fields; an index past the
				// end throws.
				String array2[] = value.toString().split("\\t");
				String k = array2[keyColumn];

				// Without both a separator and sub-columns, the whole key column names the
				// directory. Otherwise the chosen parts are concatenated with nothing between
				// them: A|B|C with columns {1,2} gives BC. With run's settings,
				// d|CityA|S1|I1|20|5|100 and part-00000 give CityA/hgrid247-00000.
				if (keySeparator == null || keyColumns == null) {
					ret = array2[keyColumn];
				} else {
					array2 = k.split(keySeparator);
					for(int i=0; i < keyColumns.length; i++) {
						ret += array2[keyColumns[i]];
					}
				}

				ret += "/"+name;
			} else {
				// With keyColumn at -1, the file goes straight into the output directory as
				// hgrid247- plus the suffix.
				ret = name;
			}

			return ret;
		}
	}
}
