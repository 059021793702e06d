/*
 * Turns pipe-delimited text records into three outputs with a single Cascading flow on Hadoop:
 * per-bonus rows that pass two filters, rejected records cut to their first nine columns, and a
 * record count for each source file. The run method reads optional settings, builds the Hadoop job
 * properties and parses each input line into ten fields. It then splits the stream into a bonus
 * branch and a counting branch. The bonus branch expands a packed column into ten bonus triples,
 * groups and ranks the rows, and filters them into kept and rejected tails. The run method then
 * binds the three tails to three text sinks and runs the flow as a cascade, which blocks until it
 * finishes.
 */
package utils247;

import cascading.cascade.Cascade;
import cascading.solusi247.operation.Labels;
import cascading.cascade.CascadeConnector;
import cascading.cascade.Cascades;
import cascading.flow.Flow;
import cascading.flow.FlowConnector;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Each;
import cascading.pipe.Every;
import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.aggregator.Aggregator247;
import cascading.solusi247.aggregator.Sum;
import cascading.solusi247.buffer.Ranking;
import cascading.solusi247.flow.HGridPartitionMultipleTextOutput;
import cascading.solusi247.flow.TextLine247;
import cascading.solusi247.hdfs.HdfsUtil;
import cascading.solusi247.operation.KeepFilter247;
import cascading.solusi247.operation.SplitFilter;
import cascading.solusi247.scheduler.Logger2;
import cascading.solusi247.transform.CRTranspose247;
import cascading.solusi247.transform.Combiner247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.IdentityTransform;
import cascading.solusi247.transform.Transformation247;
import cascading.solusi247.transform.field.FileInput;
import cascading.solusi247.transform.field.RegexSplitter;
import cascading.solusi247.transform.string.Substring;
import cascading.solusi247.transform.string.Trim;
import cascading.solusi247.transform.transpose.CRTranspose;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 * Implements Hadoop's Tool so that main can start it through ToolRunner, which hands run the
 * arguments left after Hadoop's generic options are taken out.
 */
public class ClassName  extends Configured implements Tool {
	/**
	 * Holds the three sink paths in the order the taps are bound at the end of run: 0 for kept
	 * bonus rows, 1 for rejected records and 2 for per-file record counts.
	 */
	private String[] outputPaths= new String[3];
	private String displayGraph = "Y";
	private String inputDir = "L";
	/**
	 * Along with the fields around it, this initializer is replaced in run before it is read, so
	 * the values assigned at the top of run are the real defaults.
	 */
	private String reducerNumber = "0";
	private String mapNumber = "0";
	private String compressOutput = "N";
	private String compressType = "";
	private String jobtrackerUrl = "localhost:50030";
	private String logPath = "";
	/**
	 * Filled from the settings file in run; it stays empty when that file is missing, and
	 * getProperty then returns the given default. It is also consulted later in run for the input
	 * and output paths.
	 */
	private Properties config = new Properties();

	/**
	 * Prints a banner, then runs the job through ToolRunner and exits with the status that run
	 * returns.
	 */
	public static void main( String[] args ) 
	{ 
		System.out.println("");
		System.out.println("----------------------------------------------------------------------------------------------------");
		System.out.println("HGRID247 Version : 1.3.8");
		System.out.println("");
		System.out.println("     AAA        CCCCCCC   MM       MM  EEEEEEEEEE");
		System.out.println("    AA AA     CC      CC  MMM     MMM  EE        ");
		System.out.println("   AA   AA   CC           MM M   M MM  EE        ");
		System.out.println("  AA     AA  CC           MM  M M  MM  EE        ");
		System.out.println("  AA     AA  CC           MM   M   MM  EEEEEEEE  ");
		System.out.println("  AAAAAAAAA  CC           MM       MM  EE        ");
		System.out.println("  AA     AA  CC           MM       MM  EE        ");
		System.out.println("  AA     AA  CC           MM       MM  EE        ");
		System.out.println("  AA     AA  CC           MM       MM  EE        ");
		System.out.println("  AA     AA   CC      CC  MM       MM  EE        ");
		System.out.println("  AA     AA     CCCCCCC   MM       MM  EEEEEEEEEE");
		System.out.println("");		
		System.out.println("Copyright 2012 Acme Data Corp. All Rights Reserved.");
		System.out.println("----------------------------------------------------------------------------------------------------");
		System.out.println("");
		try {
			// The run method returns 0 every time it reaches its end, so this exit status is 0
			// after a completed cascade.
			int res = ToolRunner.run(new Configuration(), new ClassName(), args);
			System.exit(res);
		} catch (Exception e) {
			// A missing positional argument surfaces as this exception. Other failures, including
			// a failed cascade, print a stack trace, and main then exits with status 1.
			if(e instanceof ArrayIndexOutOfBoundsException){
				// No System.exit follows this message, so main returns normally here instead of
				// exiting with status 1.
				System.out.println("Needed parameter(s) : ");
			}
			else{
				e.printStackTrace();
				System.exit(1);
			}
		} 
	} 

	/**
	 * Builds and runs the whole job in a fixed order: settings, job properties, pipe assembly,
	 * taps, then connect and complete. Each pipe must be built from the one before it, so the
	 * assembly order follows the data path. The method returns 0 after the cascade completes; a
	 * missing path argument or a failed cascade surfaces as an exception for main to handle.
	 */
	public int run(String[] args) {
		
		// Resets every setting on each call, so a second run on the same instance does not keep
		// values from the previous settings file.
		this.reducerNumber = "Default";
		this.mapNumber = "Default";
		this.inputDir = "L";
		this.jobtrackerUrl = "localhost:50030";
		this.compressType = "DefaultCodec";
		this.displayGraph = "N";
		this.compressOutput="N";
		this.logPath = "";
		
		FileInputStream 	fileInput	= null;

		String confPath               = "";
				
		// Gives the string "utils247.ClassName.conf"; FileInputStream resolves it against the
		// process working directory, not the classpath.
		confPath = ClassName.class.getName() + ".conf";
		
		// The settings file is optional; the defaults above stay when it cannot be read.
		try
		{
			fileInput = new FileInputStream(confPath);
			this.config.load(fileInput);
			fileInput.close();

			// Keys are case-sensitive and must be spelled as written here, for example
			// "jobtrackerURL", "compresstype" and "logpath". A key that is absent keeps the
			// default set above.
			this.displayGraph = config.getProperty("displayGraph", displayGraph);
			this.inputDir = config.getProperty("action2InputDir", inputDir);

			this.jobtrackerUrl = config.getProperty("jobtrackerURL", jobtrackerUrl);
			this.reducerNumber = config.getProperty("reducerNumber", reducerNumber);
			this.mapNumber = config.getProperty("mapNumber", mapNumber);
			this.compressOutput = config.getProperty("compressOutput", this.compressOutput);
			this.compressType = config.getProperty("compresstype", compressType);
			this.logPath = config.getProperty("logpath", logPath);
		}
		catch(Exception ex)
		{
			if(fileInput != null){
				try{
					fileInput.close();
				}
				catch(IOException e){
				}
			}
		}

		final Properties properties = new Properties();
		// Compression is switched on only by the exact string "Y". The codec class name is built
		// by appending compressType to the Hadoop compress package, so the default gives
		// org.apache.hadoop.io.compress.DefaultCodec.
		if(compressOutput.equals("Y")){
			properties.setProperty("mapred.output.compress", "true");
			properties.setProperty("mapred.output.compression.codec", "org.apache.hadoop.io.compress."+compressType);
		}
		try{
			// With the default "Default", parseInt throws and the empty catch leaves Hadoop's own
			// setting in place. With "8", mapred.reduce.tasks becomes 8, while "0" or a negative
			// number sets nothing.
			int numReduce = Integer.parseInt(reducerNumber);
			if(numReduce>0){
				properties.setProperty("mapred.reduce.tasks", ""+numReduce);
			}
		}
		catch(Exception e){

		}

		try{
			// Follows the same rule as the reducer count: only a positive integer sets
			// mapred.map.tasks, and any other value leaves it unset.
			int numMap = Integer.parseInt(mapNumber);
			if(numMap>0){
				properties.setProperty("mapred.map.tasks", ""+numMap);
			}
		}
		catch(Exception e){

		}
		// Records this class as the application jar class, so Hadoop ships the jar that contains
		// it to the task nodes.
		cascading.property.AppProps.setApplicationJarClass(properties, ClassName.class);
		FlowConnector flowConnector = new HadoopFlowConnector(properties);
		
		CascadeConnector cascadeConnector = new CascadeConnector();
		
		// Configures the first step, which maps the single "line" input to the ten fields TIMEID
		// through FILENAME. The mapping is given by addTransform_fun_721363.
		Fields PI_field_outField_721363=getField_outField_721363();
		byte[] PI_byteArry_inputFieldType_721363=getByteArry_inputFieldType_721363();
		byte[] PI_byteArry_outputFieldtype_721363=getByteArry_outputFieldtype_721363();
		Transformation247 TRA_PITransform_Extract = new Transformation247(PI_field_outField_721363, PI_byteArry_inputFieldType_721363, PI_byteArry_outputFieldtype_721363, "PITransform_Extract");
		TRA_PITransform_Extract.setLabel("TRA_PITransform_Extract");
		addTransform_fun_721363(TRA_PITransform_Extract);

		Fields field_inField_721363=getField_inField_721363();
		// This Each is the only head of the assembly, so the single source tap passed to connect
		// feeds it.
		Each each_1371796721288 = new Each("each_1371796721288", field_inField_721363, TRA_PITransform_Extract);

		// This Pipe is the branch point: the Pipes at the next step and further down both take it
		// as their parent. One branch carries the bonus rows and the other carries the record
		// count.
		Pipe pipe_1372905140095 = new Pipe("pipe_1372905140095", each_1371796721288);

		Pipe pipe_1372905149903 = new Pipe("pipe_1372905149903", pipe_1372905140095);

		Fields PI_field_outField_865493=getField_outField_865493();
		byte[] PI_byteArry_inputFieldType_865493=getByteArry_inputFieldType_865493();
		byte[] PI_byteArry_outputFieldtype_865493=getByteArry_outputFieldtype_865493();
		Transformation247 TRA_PITransform_ExtractBonusColumn = new Transformation247(PI_field_outField_865493, PI_byteArry_inputFieldType_865493, PI_byteArry_outputFieldtype_865493, "PITransform_ExtractBonusColumn");
		TRA_PITransform_ExtractBonusColumn.setLabel("TRA_PITransform_ExtractBonusColumn");
		addTransform_fun_865493(TRA_PITransform_ExtractBonusColumn);

		Fields field_inField_865493=getField_inField_865493();
		// Takes the ten extracted fields and yields nineteen fields: the first nine copied, with
		// REMAINING_QUOTA expanded into BONUS1 to BONUS10. FILENAME is not passed on.
		Each each_1371799693135 = new Each(pipe_1372905149903, field_inField_865493, TRA_PITransform_ExtractBonusColumn);

		Fields PI_field_outField_553799=getField_outField_553799();
		byte[] PI_byteArry_inputFieldType_553799=getByteArry_inputFieldType_553799();
		byte[] PI_byteArry_outputFieldtype_553799=getByteArry_outputFieldtype_553799();
		Transformation247 TRA_PITransform_ExtractBonusValue = new Transformation247(PI_field_outField_553799, PI_byteArry_inputFieldType_553799, PI_byteArry_outputFieldtype_553799, "PITransform_ExtractBonusValue");
		TRA_PITransform_ExtractBonusValue.setLabel("TRA_PITransform_ExtractBonusValue");
		addTransform_fun_553799(TRA_PITransform_ExtractBonusValue);

		Fields field_inField_553799=getField_inField_553799();
		// Expands each of BONUS1 to BONUS10 into three fields, giving nine leading fields plus
		// thirty bonus fields, thirty-nine in all.
		Each each_1371798434186 = new Each(each_1371799693135, field_inField_553799, TRA_PITransform_ExtractBonusValue);

		// Grouping and sorting use the same four fields, so every group holds rows that share
		// TIMEID, EXP_DATE, MSISDN and REMAINING_QUOTA.
		Fields field_group_1371798434186 = new Fields( new Comparable[]{"TIMEID", "EXP_DATE", "MSISDN", "REMAINING_QUOTA"});
		Fields field_sort_1371798434186 = new Fields( new Comparable[]{"TIMEID", "EXP_DATE", "MSISDN", "REMAINING_QUOTA"});
		GroupBy GRO_PITransform_GroupBy_TimeID_ExpDate_Msisdn_Bonus = new GroupBy(each_1371798434186, field_group_1371798434186, field_sort_1371798434186);
		Labels.set(GRO_PITransform_GroupBy_TimeID_ExpDate_Msisdn_Bonus, "GRO_PITransform_GroupBy_TimeID_ExpDate_Msisdn_Bonus");

		Fields field_inField_1371828721059=new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10", "RANKING"});
		Fields field_outField_1371828721059=new Fields( new Comparable[]{"RANKING"});
		byte[] byteArry_inputFieldType_1371828721059=new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		byte[] byteArry_outputFieldType_1371828721059=new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Configures the buffer that runs once per group. It declares the single field RANKING and
		// is given the thirty-nine input names, the same names plus RANKING as output, and the
		// group and sort fields used by the GroupBy above.
		Ranking BUF_PITransform_NO_Duplicate=new Ranking(field_outField_1371828721059);
		BUF_PITransform_NO_Duplicate.setParameter("1");
		BUF_PITransform_NO_Duplicate.setInputField("TIMEID,MSISDN,PAY_CHANEL,BONUS_TYPE,REMAINING_QUOTA,EXP_DATE,OFFER_ID,PAYMENT_CATEGORY,COM_ID,BONUSID1,BONUSBAL1,BONUSTYPE1,BONUSID2,BONUSBAL2,BONUSTYPE2,BONUSID3,BONUSBAL3,BONUSTYPE3,BONUSID4,BONUSBAL4,BONUSTYPE4,BONUSID5,BONUSBAL5,BONUSTYPE5,BONUSID6,BONUSBAL6,BONUSTYPE6,BONUSID7,BONUSBAL7,BONUSTYPE7,BONUSID8,BONUSBAL8,BONUSTYPE8,BONUSID9,BONUSBAL9,BONUSTYPE9,BONUSID10,BONUSBAL10,BONUSTYPE10");
		BUF_PITransform_NO_Duplicate.setOutputField("TIMEID,MSISDN,PAY_CHANEL,BONUS_TYPE,REMAINING_QUOTA,EXP_DATE,OFFER_ID,PAYMENT_CATEGORY,COM_ID,BONUSID1,BONUSBAL1,BONUSTYPE1,BONUSID2,BONUSBAL2,BONUSTYPE2,BONUSID3,BONUSBAL3,BONUSTYPE3,BONUSID4,BONUSBAL4,BONUSTYPE4,BONUSID5,BONUSBAL5,BONUSTYPE5,BONUSID6,BONUSBAL6,BONUSTYPE6,BONUSID7,BONUSBAL7,BONUSTYPE7,BONUSID8,BONUSBAL8,BONUSTYPE8,BONUSID9,BONUSBAL9,BONUSTYPE9,BONUSID10,BONUSBAL10,BONUSTYPE10, RANKING");
		BUF_PITransform_NO_Duplicate.setGroupField("TIMEID,EXP_DATE,MSISDN,REMAINING_QUOTA");
		BUF_PITransform_NO_Duplicate.setSortField("TIMEID,EXP_DATE,MSISDN,REMAINING_QUOTA");
		BUF_PITransform_NO_Duplicate.setInputFieldType(byteArry_inputFieldType_1371828721059);
		BUF_PITransform_NO_Duplicate.setOutputFieldType(byteArry_outputFieldType_1371828721059);
		BUF_PITransform_NO_Duplicate.setLabel("BUF_PITransform_NO_Duplicate");

		Fields field_declare_argument_1371828721059=new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10"});
		// Passes the thirty-nine data fields to the buffer. The output selector names those fields
		// plus RANKING, so downstream tuples have forty fields.
		Every FIL_PITransform_Filter_Last_Bonus_RANKING_TEMP = new Every(GRO_PITransform_GroupBy_TimeID_ExpDate_Msisdn_Bonus, field_declare_argument_1371828721059, BUF_PITransform_NO_Duplicate, field_inField_1371828721059);


		Fields field_read_1371828447711=new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10", "RANKING"});
		// The seven arrays below are parallel, one entry per condition, and are read column by
		// column. The six columns spell EXP_DATE > "[0]" AND (REMAINING_QUOTA Is Not Null AND
		// REMAINING_QUOTA != " ") AND (MSISDN != "0" AND MSISDN != " " AND MSISDN Is Not Null).
		// The last and/or entry is empty because no condition follows it.
		String[] filter_open_parenthese_FIL_PITransform_Filter_Last_Bonus={"", "(", "", "(", "", ""};
		String[] filter_not_condition_FIL_PITransform_Filter_Last_Bonus={"", "", "", "", "", ""};
		String[] filter_field_name_FIL_PITransform_Filter_Last_Bonus={"EXP_DATE", "REMAINING_QUOTA", "REMAINING_QUOTA", "MSISDN", "MSISDN", "MSISDN"};
		String[] filter_operator_FIL_PITransform_Filter_Last_Bonus={">", "Is Not Null", "!=", "!=", "!=", "Is Not Null"};
		String[] filter_value_FIL_PITransform_Filter_Last_Bonus={"[0]", "", " ", "0", " ", ""};
		String[] filter_closed_parenthese_FIL_PITransform_Filter_Last_Bonus={"", "", ")", "", "", ")"};
		String[] filter_and_or_FIL_PITransform_Filter_Last_Bonus={"AND", "AND", "AND", "AND", "AND", ""};
		byte[] filter_field_type_FIL_PITransform_Filter_Last_Bonus={0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		KeepFilter247 FIL_PITransform_Filter_Last_Bonus=new KeepFilter247(filter_open_parenthese_FIL_PITransform_Filter_Last_Bonus, filter_not_condition_FIL_PITransform_Filter_Last_Bonus, filter_field_name_FIL_PITransform_Filter_Last_Bonus, filter_operator_FIL_PITransform_Filter_Last_Bonus, filter_value_FIL_PITransform_Filter_Last_Bonus, filter_closed_parenthese_FIL_PITransform_Filter_Last_Bonus, filter_and_or_FIL_PITransform_Filter_Last_Bonus, filter_field_type_FIL_PITransform_Filter_Last_Bonus);
		FIL_PITransform_Filter_Last_Bonus.setLabel("FIL_PITransform_Filter_Last_Bonus");

		FIL_PITransform_Filter_Last_Bonus.setLabel("FIL_PITransform_Filter_Last_Bonus");
		// Applies the filter to the forty-field ranked rows and exposes two tails, which are used
		// below as separate branches.
		SplitFilter FIL_PITransform_Filter_Last_Bonus_SplitFilter=new SplitFilter(FIL_PITransform_Filter_Last_Bonus_RANKING_TEMP,field_read_1371828447711,FIL_PITransform_Filter_Last_Bonus);


		// Tail 1 carries the records rejected by the filter, tail 0 the kept ones.
		Pipe pipe_1371798448144 = new Pipe("pipe_1371798448144", FIL_PITransform_Filter_Last_Bonus_SplitFilter.getTails()[1]);


		// Configures a step that keeps only the first nine fields of a rejected record; the
		// mapping is in addTransform_fun_630101.
		Fields PI_field_outField_630101=getField_outField_630101();
		byte[] PI_byteArry_inputFieldType_630101=getByteArry_inputFieldType_630101();
		byte[] PI_byteArry_outputFieldtype_630101=getByteArry_outputFieldtype_630101();
		Transformation247 TRA_PITransform_Reject_Reformat = new Transformation247(PI_field_outField_630101, PI_byteArry_inputFieldType_630101, PI_byteArry_outputFieldtype_630101, "PITransform_Reject_Reformat");
		TRA_PITransform_Reject_Reformat.setLabel("TRA_PITransform_Reject_Reformat");
		addTransform_fun_630101(TRA_PITransform_Reject_Reformat);

		Fields field_inField_630101=getField_inField_630101();
		// The renaming Pipe above gives this branch a name of its own. This matters because
		// tapsMap keys each sink by its tail pipe's name.
		Each each_1371799702755 = new Each(pipe_1371798448144, field_inField_630101, TRA_PITransform_Reject_Reformat);

		// This second child of the branch point starts the counting branch and gives it its own
		// tail name for the sink mapping.
		Pipe pipe_1372905160294 = new Pipe("pipe_1372905160294", pipe_1372905140095);

		Fields c_field_outField_170078=getField_outField_170078();
		int[] c_intArry_groupField_170078 =  getIntArry_groupField_170078();
		int[] c_intArry_combineField_170078 =getIntArry_combineField_170078();
		int[] c_intArry_combineType_170078 = getIntArry_combineType_170078(); 
		byte[] c_byteArry_combinerOutputtype_170078 =getByteArry_combinerOutputtype_170078();
		int[] c_intArry_combinerInput2Output_170078 = getIntArry_combinerInput2Output_170078();
		// Passed as the combiner's limit on distinct entries.
		int maxUnique=5000;

		// Configures the pre-aggregation on the ten extracted fields. Its group and combine
		// positions are both {9}, which is FILENAME in getField_inField_170078. It declares
		// FILENAME and TOTAL_RECORDS, and "-" and the field-name list are passed to it as they
		// stand.
		Combiner247 COM_PILog_Pre_Sum_Total_Records=new Combiner247(c_field_outField_170078, c_intArry_groupField_170078, c_intArry_combineField_170078, c_intArry_combineType_170078, c_byteArry_combinerOutputtype_170078, c_intArry_combinerInput2Output_170078,maxUnique,"-","TIMEID,MSISDN,PAY_CHANEL,BONUS_TYPE,REMAINING_QUOTA,EXP_DATE,OFFER_ID,PAYMENT_CATEGORY,COM_ID,FILENAME");
		COM_PILog_Pre_Sum_Total_Records.setArrayLabel(new String[]{"Count"});

		COM_PILog_Pre_Sum_Total_Records.setInType(getByteArry_inputFieldType_170078());
		COM_PILog_Pre_Sum_Total_Records.setLabel("COM_PILog_Pre_Sum_Total_Records");

		Fields field_inField_170078=getField_inField_170078();
		Each each_1371809832665 = new Each(pipe_1372905160294, field_inField_170078, COM_PILog_Pre_Sum_Total_Records);

		Fields field_groupBy_170078=new Fields( new Comparable[]{"FILENAME"});
		// Brings all partial results for one FILENAME together, so the Every below sees each file
		// name in one group.
		GroupBy GRO_PILog_GroupBy_Filename = new GroupBy(each_1371809832665, field_groupBy_170078);
		Labels.set(GRO_PILog_GroupBy_Filename, "GRO_PILog_GroupBy_Filename");

		Fields field_outField_560678=new Fields( new Comparable[]{"FILENAME", "TOTAL_RECORDS"});
		Fields field_declare_argument_560678=new Fields( new Comparable[]{"TOTAL_RECORDS"});
		byte[] inType_Agg_560678=new byte[]{0, 0};
		byte[] outType_Agg_560678=new byte[]{0, 0};
		// The aggregator declares TOTAL_RECORDS as its argument and FILENAME and TOTAL_RECORDS as
		// its output; the two-entry type arrays have one entry per field.
		Aggregator247 Agg_PILog_Sum_Total_Records = new Aggregator247(field_declare_argument_560678, inType_Agg_560678, outType_Agg_560678);
		Agg_PILog_Sum_Total_Records.setLabel("AGG_PILog_Sum_Total_Records");
		Agg_PILog_Sum_Total_Records.setOutputFields(field_outField_560678);

		// Registers a Sum instance on the aggregator under the label "Sum"; the four integers are
		// passed to Aggregator247 unchanged.
		Agg_PILog_Sum_Total_Records.addAggregator(new Sum(), 1, 0, 1, 0, "Sum");

		Fields field_declare_argument_560678_1=new Fields( new Comparable[]{"FILENAME", "TOTAL_RECORDS"});
		// The result of this Every is the tail bound to the record-count sink, with one FILENAME
		// and TOTAL_RECORDS row per group.
		Every AGGSum_PILog_Pre_Sum_Total_Records = new Every(GRO_PILog_GroupBy_Filename, field_declare_argument_560678_1, Agg_PILog_Sum_Total_Records,field_outField_560678);

		Fields PI_field_outField_840715=getField_outField_840715();
		byte[] PI_byteArry_inputFieldType_840715=getByteArry_inputFieldType_840715();
		byte[] PI_byteArry_outputFieldtype_840715=getByteArry_outputFieldtype_840715();
		// Configures a step that maps the forty ranked fields to the seven fields CALL_YEAR
		// through PREFIX1, as set up in addTransform_fun_840715.
		CRTranspose247 TRA_PITransform_Transpose_Last_Bonus = new CRTranspose247(PI_field_outField_840715, PI_byteArry_inputFieldType_840715, PI_byteArry_outputFieldtype_840715, "PITransform_Transpose_Last_Bonus");
		TRA_PITransform_Transpose_Last_Bonus.setLabel("TRA_PITransform_Transpose_Last_Bonus");
		addTransform_fun_840715(TRA_PITransform_Transpose_Last_Bonus);

		Fields field_inField_840715=getField_inField_840715();
		// Takes tail 0 of the split, so only rows that passed the filter reach the transpose.
		Each each_1371798413214 = new Each(FIL_PITransform_Filter_Last_Bonus_SplitFilter.getTails()[0], field_inField_840715, TRA_PITransform_Transpose_Last_Bonus);

		Fields field_declare_argument_565619=new Fields( new Comparable[]{"CALL_YEAR", "CALL_MONTH", "PREFIX", "BONUSID", "BONUSBAL", "BONUSTYPE", "PREFIX1"});
		// Another set of parallel arrays, with twelve conditions and no parentheses, all joined by
		// AND. A row must have CALL_YEAR and CALL_MONTH not "0" and not null, BONUSID and
		// BONUSTYPE not " " and not null, BONUSBAL not null and a number, and PREFIX not null and
		// not "0".
		String[] filter_open_parenthese_FIL_PITransform_Filter_Valid_Transaction={"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] filter_not_condition_FIL_PITransform_Filter_Valid_Transaction={"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] filter_field_name_FIL_PITransform_Filter_Valid_Transaction={"CALL_YEAR", "CALL_YEAR", "CALL_MONTH", "CALL_MONTH", "BONUSID", "BONUSID", "BONUSBAL", "BONUSBAL", "BONUSTYPE", "BONUSTYPE", "PREFIX", "PREFIX"};
		String[] filter_operator_FIL_PITransform_Filter_Valid_Transaction={"!=", "Is Not Null", "!=", "Is Not Null", "!=", "Is Not Null", "Is Not Null", "Is Number", "!=", "Is Not Null", "Is Not Null", "!="};
		String[] filter_value_FIL_PITransform_Filter_Valid_Transaction={"0", "", "0", "", " ", "", "", "", " ", "", "", "0"};
		String[] filter_closed_parenthese_FIL_PITransform_Filter_Valid_Transaction={"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] filter_and_or_FIL_PITransform_Filter_Valid_Transaction={"AND", "AND", "AND", "AND", "AND", "AND", "AND", "AND", "AND", "AND", "AND", ""};
		byte[] filter_field_type_FIL_PITransform_Filter_Valid_Transaction={0, 0, 0, 0, 0, 0, 0};
		KeepFilter247 FIL_PITransform_Filter_Valid_Transaction=new KeepFilter247(filter_open_parenthese_FIL_PITransform_Filter_Valid_Transaction, filter_not_condition_FIL_PITransform_Filter_Valid_Transaction, filter_field_name_FIL_PITransform_Filter_Valid_Transaction, filter_operator_FIL_PITransform_Filter_Valid_Transaction, filter_value_FIL_PITransform_Filter_Valid_Transaction, filter_closed_parenthese_FIL_PITransform_Filter_Valid_Transaction, filter_and_or_FIL_PITransform_Filter_Valid_Transaction, filter_field_type_FIL_PITransform_Filter_Valid_Transaction);
		FIL_PITransform_Filter_Valid_Transaction.setLabel("FIL_PITransform_Filter_Valid_Transaction");

		FIL_PITransform_Filter_Valid_Transaction.setLabel("FIL_PITransform_Filter_Valid_Transaction");
		// Applies the second filter to the seven transposed fields; this Each is the tail bound to
		// the kept-bonus sink.
		Each FIL_PITransform_Filter_Valid_Transaction_Each = new Each(each_1371798413214, field_declare_argument_565619, FIL_PITransform_Filter_Valid_Transaction);

		// input and output taps

		TextLine inputFormat_6716957 = new TextLine();
		// The default argument args[1] is evaluated before getProperty runs, so a second
		// command-line argument is required even when the settings file supplies every path.
		// Without it an ArrayIndexOutOfBoundsException reaches main, and args[0] is never read.
		String inputPath_6716957 = config.getProperty("input_hfsTap_6716957",args[1]);
		// Stops the process with status 1 before any flow is built when HdfsUtil rejects the input
		// path.
		if(!HdfsUtil.validInputPath(inputPath_6716957)){
			System.exit(1);
		}
		// Uses a plain TextLine scheme, whose tuples carry "offset" and "line"; the head Each
		// selects only "line".
		Hfs hfsTap_6716957 = new Hfs(inputFormat_6716957,inputPath_6716957);
		Labels.set(hfsTap_6716957, "PITransform_Input");

		// Like the input, each output path falls back to args[1] when its key
		// (output_hfsTap_6769051, output_hfsTap_8467993 or output_hfsTap_5228952) is absent from
		// the settings file.
		String outputPath_6769051 = config.getProperty("output_hfsTap_6769051",args[1]);
		
		TextLine247 inTextLine247_6769051  = new TextLine247();
		inTextLine247_6769051.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		// SinkMode.REPLACE makes Cascading delete any existing data at the path before the flow
		// writes.
		Hfs hfsTap_6769051 = new Hfs(inTextLine247_6769051, outputPath_6769051, SinkMode.REPLACE);
		Labels.set(hfsTap_6769051, "PITransform_Last_Bonus_Output");
		outputPaths[0]=outputPath_6769051;
		
		String outputPath_630101 = config.getProperty("output_hfsTap_8467993",args[1]);
		
		TextLine247 inTextLine247_630101  = new TextLine247();
		inTextLine247_630101.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		Hfs hfsTap_630101 = new Hfs(inTextLine247_630101, outputPath_630101, SinkMode.REPLACE);
		Labels.set(hfsTap_630101, "PITransform_Reject_Output");
		outputPaths[1]=outputPath_630101;
		
		String outputPath_170078 = config.getProperty("output_hfsTap_5228952",args[1]);
		
		TextLine247 inTextLine247_170078  = new TextLine247();
		inTextLine247_170078.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		Hfs hfsTap_170078 = new Hfs(inTextLine247_170078, outputPath_170078, SinkMode.REPLACE);
		Labels.set(hfsTap_170078, "PILog_Records");
		outputPaths[2]=outputPath_170078;
				        		
		// Cascades.tapsMap pairs pipes and taps by position and keys each tap by its pipe's name.
		// The tails and taps must therefore stay in the same order: the filtered bonus rows go to
		// the first tap, the rejects to the second and the counts to the third.
		Flow flow = flowConnector.connect("utils247.PITransform", hfsTap_6716957,  Cascades.tapsMap(Pipe.pipes(FIL_PITransform_Filter_Valid_Transaction_Each, each_1371799702755, AGGSum_PILog_Pre_Sum_Total_Records), Tap.taps(hfsTap_6769051, hfsTap_630101, hfsTap_170078)), FIL_PITransform_Filter_Valid_Transaction_Each, each_1371799702755, AGGSum_PILog_Pre_Sum_Total_Records );
		Cascade cascade = cascadeConnector.connect(flow);
		// complete() blocks until the one-flow cascade has finished, and throws if it fails.
		cascade.complete();


		
		return 0;

	}

	/**
	 * Returns false when the path does not exist or when a filesystem call throws an IOException,
	 * and true otherwise. For a file it also opens the file, so one that cannot be opened gives
	 * false. A directory that exists gives true without being opened.
	 */
	public boolean checkReference(String filePath) {
		boolean exist = true;
		FileSystem fs = null;
		Path input = null;
		Configuration conf = new Configuration();
		FSDataInputStream fullList = null;

		try {
			fs = FileSystem.get(conf);
			Path path = new Path(filePath);
			if (!fs.exists(path)) {
				System.out.println(path + " does not exist");
				exist = false;
				return exist;
			}
			if (fs.isFile(path)) {
				input = path;
				fullList = fs.open(input);
			}

		} 
		catch (IOException e) {
			exist = false;

			System.out.println(e.getMessage());
		}finally{
			try{
				if (fullList != null) fullList.close();
				// When FileSystem.get throws, fs is still null and this call throws; the empty
				// catch below absorbs it.
				fs.close();
			}
			catch(Exception e){

			}
		}
		return exist;
	}
	
	public void  setArgs(String[] args) {

	}
	
	public void  setLogger(Logger2 logger) {

	}
	
	public void  setStartDate(String startDate) {

	}
	
	/**
	 * Formats the current time in the JVM's default zone as a 24-hour, zero-padded,
	 * nineteen-character string with dashes, a space and colons.
	 */
	public String getTimeNow(){
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(calendar.getTime());
		
	}
	
	/**
	 * Uses the same fields as getTimeNow but with underscores between every part, so the result
	 * has no spaces or colons.
	 */
	public String timeNow2String(){

		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(calendar.getTime());

	}
	
	/**
	 * Ten names, with FILENAME at position 9; the combiner's group and combine positions {9} refer
	 * to it.
	 */
	public Fields getField_inField_170078(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "FILENAME"});
	}

	/**
	 * Nineteen names, where position 9 + k holds BONUS(k+1) for k from 0 to 9.
	 */
	public Fields getField_inField_553799(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUS1", "BONUS2", "BONUS3", "BONUS4", "BONUS5", "BONUS6", "BONUS7", "BONUS8", "BONUS9", "BONUS10"});
	}

	/**
	 * Forty names, thirty-nine data fields plus RANKING, used as the input of the reject step.
	 */
	public Fields getField_inField_630101(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10", "RANKING"});
	}

	/**
	 * Field positions 0 to 8 are filled from the split line and position 9, FILENAME, by the
	 * second step of addTransform_fun_721363.
	 */
	public Fields getField_outField_721363(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "FILENAME"});
	}

	/**
	 * Same two names as the record-count output.
	 */
	public Fields getField_outField_170078(){
		return new Fields( new Comparable[]{"FILENAME", "TOTAL_RECORDS"});
	}

	/**
	 * Output positions 0 to 6 correspond to the output indices used in addTransform_fun_840715.
	 */
	public Fields getField_outField_840715(){
		return new Fields( new Comparable[]{"CALL_YEAR", "CALL_MONTH", "PREFIX", "BONUSID", "BONUSBAL", "BONUSTYPE", "PREFIX1"});
	}

	public Fields getField_outField_553799(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10"});
	}

	/**
	 * Selects only the "line" field from TextLine's tuple, dropping "offset".
	 */
	public Fields getField_inField_721363(){
		return new Fields( new Comparable[]{"line"});
	}

	/**
	 * Only the first nine fields, so rejected records are written without their bonus columns or
	 * RANKING.
	 */
	public Fields getField_outField_630101(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID"});
	}

	/**
	 * Ten names; position 4, REMAINING_QUOTA, is the one expanded into BONUS1 to BONUS10.
	 */
	public Fields getField_inField_865493(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "FILENAME"});
	}

	/**
	 * Forty names, the same as the ranked rows; positions 9 to 17 are the first three bonus
	 * triples read by the transpose.
	 */
	public Fields getField_inField_840715(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUSID1", "BONUSBAL1", "BONUSTYPE1", "BONUSID2", "BONUSBAL2", "BONUSTYPE2", "BONUSID3", "BONUSBAL3", "BONUSTYPE3", "BONUSID4", "BONUSBAL4", "BONUSTYPE4", "BONUSID5", "BONUSBAL5", "BONUSTYPE5", "BONUSID6", "BONUSBAL6", "BONUSTYPE6", "BONUSID7", "BONUSBAL7", "BONUSTYPE7", "BONUSID8", "BONUSBAL8", "BONUSTYPE8", "BONUSID9", "BONUSBAL9", "BONUSTYPE9", "BONUSID10", "BONUSBAL10", "BONUSTYPE10", "RANKING"});
	}
	
	/**
	 * Nineteen names: nine leading fields, then BONUS1 to BONUS10 at positions 9 to 18.
	 */
	public Fields getField_outField_865493(){
		return new Fields( new Comparable[]{"TIMEID", "MSISDN", "PAY_CHANEL", "BONUS_TYPE", "REMAINING_QUOTA", "EXP_DATE", "OFFER_ID", "PAYMENT_CATEGORY", "COM_ID", "BONUS1", "BONUS2", "BONUS3", "BONUS4", "BONUS5", "BONUS6", "BONUS7", "BONUS8", "BONUS9", "BONUS10"});
	}

	public byte[] getByteArry_outputFieldtype_553799(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * Ten entries, one per name in getField_inField_865493.
	 */
	public byte[] getByteArry_inputFieldType_865493(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_outputFieldtype_630101(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * One entry, matching the single "line" input field.
	 */
	public byte[] getByteArry_inputFieldType_721363(){
		return new byte[]{0};
	}

	public byte[] getByteArry_inputFieldType_170078(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_inputFieldType_553799(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_inputFieldType_630101(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * Two entries, one per name of the combiner's declared output.
	 */
	public byte[] getByteArry_combinerOutputtype_170078(){
		return new byte[]{0, 0};
	}

	public byte[] getByteArry_outputFieldtype_840715(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_inputFieldType_840715(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_outputFieldtype_865493(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	public byte[] getByteArry_outputFieldtype_721363(){
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * Passed to the combiner unchanged alongside the group, combine and type arrays below.
	 */
	public int [] getIntArry_combinerInput2Output_170078(){
		return new int [] {0, 1};
	}

	public int [] getIntArry_groupField_170078(){
		return new int [] {9};
	}

	public int [] getIntArry_combineField_170078(){
		return new int [] {9};
	}

	public int [] getIntArry_combineType_170078(){
		return new int [] {3};
	}

	/**
	 * Registers two steps on the extract transformation: the pattern "\\|" on input 0 fills
	 * outputs 0 to 8, and FileInput, with no input positions, fills output 9 (FILENAME). In Java
	 * regex "\\|" matches a literal vertical bar, whereas an unescaped bar would be an alternation
	 * of two empty patterns.
	 */
	public void addTransform_fun_721363(Transformation247 trans){

		RegexSplitter tr1 = new RegexSplitter(new HGridLabel("RegexSplitter(\\|)"));
		trans.addTransformation(tr1, new int[]{0}, new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, "\\|");

		FileInput tr2 = new FileInput(new HGridLabel("FileInput"));
		trans.addTransformation(tr2, new int[]{}, new int[]{9}, "");

	}

	/**
	 * Copies positions 0 to 8 unchanged, then maps each input 9 + k to outputs 9 + 3k through 11 +
	 * 3k. For example, input 12 (BONUS4) fills 18, 19 and 20, which are BONUSID4, BONUSBAL4 and
	 * BONUSTYPE4.
	 */
	public void addTransform_fun_553799(Transformation247 trans){

		IdentityTransform tr1 = new IdentityTransform();
		trans.addTransformation(tr1, new int[]{0}, new int[]{0}, "");

		IdentityTransform tr2 = new IdentityTransform();
		trans.addTransformation(tr2, new int[]{1}, new int[]{1}, "");

		IdentityTransform tr3 = new IdentityTransform();
		trans.addTransformation(tr3, new int[]{2}, new int[]{2}, "");

		IdentityTransform tr4 = new IdentityTransform();
		trans.addTransformation(tr4, new int[]{3}, new int[]{3}, "");

		IdentityTransform tr5 = new IdentityTransform();
		trans.addTransformation(tr5, new int[]{4}, new int[]{4}, "");

		IdentityTransform tr6 = new IdentityTransform();
		trans.addTransformation(tr6, new int[]{5}, new int[]{5}, "");

		IdentityTransform tr7 = new IdentityTransform();
		trans.addTransformation(tr7, new int[]{6}, new int[]{6}, "");

		IdentityTransform tr8 = new IdentityTransform();
		trans.addTransformation(tr8, new int[]{7}, new int[]{7}, "");

		IdentityTransform tr9 = new IdentityTransform();
		trans.addTransformation(tr9, new int[]{8}, new int[]{8}, "");

		// In each pair below, the splitter gets its "#,true" parameter through setParameter and is
		// chained behind a Trim. The Trim is what gets registered, so the Trim is the step that
		// addTransformation receives.
		RegexSplitter tr10 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr10.setParameter("#,true");

		Trim tr11 = new Trim(new HGridLabel("Trim()"));
		tr11.setNextTransform(tr10);
		// Input 9 (BONUS1) fills outputs 9, 10 and 11, which are BONUSID1, BONUSBAL1 and
		// BONUSTYPE1; the groups that follow step through the inputs one at a time and the outputs
		// three at a time.
		trans.addTransformation(tr11, new int[]{9}, new int[]{9, 10, 11}, "");

		RegexSplitter tr12 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr12.setParameter("#,true");

		Trim tr13 = new Trim(new HGridLabel("Trim()"));
		tr13.setNextTransform(tr12);
		trans.addTransformation(tr13, new int[]{10}, new int[]{12, 13, 14}, "");

		RegexSplitter tr14 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr14.setParameter("#,true");

		Trim tr15 = new Trim(new HGridLabel("Trim()"));
		tr15.setNextTransform(tr14);
		trans.addTransformation(tr15, new int[]{11}, new int[]{15, 16, 17}, "");

		RegexSplitter tr16 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr16.setParameter("#,true");

		Trim tr17 = new Trim(new HGridLabel("Trim()"));
		tr17.setNextTransform(tr16);
		trans.addTransformation(tr17, new int[]{12}, new int[]{18, 19, 20}, "");

		RegexSplitter tr18 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr18.setParameter("#,true");

		Trim tr19 = new Trim(new HGridLabel("Trim()"));
		tr19.setNextTransform(tr18);
		trans.addTransformation(tr19, new int[]{13}, new int[]{21, 22, 23}, "");

		RegexSplitter tr20 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr20.setParameter("#,true");

		Trim tr21 = new Trim(new HGridLabel("Trim()"));
		tr21.setNextTransform(tr20);
		trans.addTransformation(tr21, new int[]{14}, new int[]{24, 25, 26}, "");

		RegexSplitter tr22 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr22.setParameter("#,true");

		Trim tr23 = new Trim(new HGridLabel("Trim()"));
		tr23.setNextTransform(tr22);
		trans.addTransformation(tr23, new int[]{15}, new int[]{27, 28, 29}, "");

		RegexSplitter tr24 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr24.setParameter("#,true");

		Trim tr25 = new Trim(new HGridLabel("Trim()"));
		tr25.setNextTransform(tr24);
		trans.addTransformation(tr25, new int[]{16}, new int[]{30, 31, 32}, "");

		RegexSplitter tr26 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr26.setParameter("#,true");

		Trim tr27 = new Trim(new HGridLabel("Trim()"));
		tr27.setNextTransform(tr26);
		trans.addTransformation(tr27, new int[]{17}, new int[]{33, 34, 35}, "");

		RegexSplitter tr28 = new RegexSplitter(new HGridLabel("RegexSplitter(#,true)"));
		tr28.setParameter("#,true");

		Trim tr29 = new Trim(new HGridLabel("Trim()"));
		tr29.setNextTransform(tr28);
		// The last group maps input 18 (BONUS10) to outputs 36, 37 and 38, the final three of the
		// thirty-nine output fields.
		trans.addTransformation(tr29, new int[]{18}, new int[]{36, 37, 38}, "");

	}

	/**
	 * Copies positions 0 to 8, then sends input 4 (REMAINING_QUOTA) to the ten outputs 9 to 18.
	 * REMAINING_QUOTA therefore also stays at position 4, and it is still available as a grouping
	 * key later.
	 */
	public void addTransform_fun_865493(Transformation247 trans){

		IdentityTransform tr1 = new IdentityTransform();
		trans.addTransformation(tr1, new int[]{0}, new int[]{0}, "");

		IdentityTransform tr2 = new IdentityTransform();
		trans.addTransformation(tr2, new int[]{1}, new int[]{1}, "");

		IdentityTransform tr3 = new IdentityTransform();
		trans.addTransformation(tr3, new int[]{2}, new int[]{2}, "");

		IdentityTransform tr4 = new IdentityTransform();
		trans.addTransformation(tr4, new int[]{3}, new int[]{3}, "");

		IdentityTransform tr5 = new IdentityTransform();
		trans.addTransformation(tr5, new int[]{4}, new int[]{4}, "");

		IdentityTransform tr6 = new IdentityTransform();
		trans.addTransformation(tr6, new int[]{5}, new int[]{5}, "");

		IdentityTransform tr7 = new IdentityTransform();
		trans.addTransformation(tr7, new int[]{6}, new int[]{6}, "");

		IdentityTransform tr8 = new IdentityTransform();
		trans.addTransformation(tr8, new int[]{7}, new int[]{7}, "");

		IdentityTransform tr9 = new IdentityTransform();
		trans.addTransformation(tr9, new int[]{8}, new int[]{8}, "");

		RegexSplitter tr10 = new RegexSplitter(new HGridLabel("RegexSplitter(;,true)"));
		// Here the ";,true" parameter is passed through addTransformation rather than through
		// setParameter on the splitter.
		trans.addTransformation(tr10, new int[]{4}, new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, ";,true");

	}

	/**
	 * Builds the seven output fields from the forty ranked fields. Three Substrings, each followed
	 * by a Trim, take TIMEID into CALL_YEAR and CALL_MONTH and MSISDN into PREFIX; a fourth takes
	 * MSISDN into PREFIX1. The three CRTranspose steps read only the first three bonus triples.
	 */
	public void addTransform_fun_840715(Transformation247 trans){

		Trim tr1 = new Trim(new HGridLabel("Trim()"));
		tr1.setParameter("");

		Substring tr2 = new Substring(new HGridLabel("Substring(0,4)"));
		tr2.setNextTransform(tr1);
		// Reads input 0 (TIMEID) with the parameter "0,4" and writes output 0 (CALL_YEAR); the
		// Trim chained through setNextTransform comes after the Substring.
		trans.addTransformation(tr2, new int[]{0}, new int[]{0}, "0,4");

		Trim tr3 = new Trim(new HGridLabel("Trim()"));
		tr3.setParameter("");

		Substring tr4 = new Substring(new HGridLabel("Substring(4,2)"));
		tr4.setNextTransform(tr3);
		trans.addTransformation(tr4, new int[]{0}, new int[]{1}, "4,2");

		Trim tr5 = new Trim(new HGridLabel("Trim()"));
		tr5.setParameter("");

		Substring tr6 = new Substring(new HGridLabel("Substring(2,6)"));
		tr6.setNextTransform(tr5);
		trans.addTransformation(tr6, new int[]{1}, new int[]{2}, "2,6");

		CRTranspose tr7 = new CRTranspose(new HGridLabel("CRTranspose()"));
		// Reads BONUSID1, BONUSID2 and BONUSID3 at positions 9, 12 and 15 into the single output
		// BONUSID. The two steps after it do the same for positions 10, 13 and 16 (BONUSBAL) and
		// 11, 14 and 17 (BONUSTYPE).
		trans.addTransformation(tr7, new int[]{9, 12, 15}, new int[]{3}, "");

		CRTranspose tr8 = new CRTranspose(new HGridLabel("CRTranspose()"));
		trans.addTransformation(tr8, new int[]{10, 13, 16}, new int[]{4}, "");

		CRTranspose tr9 = new CRTranspose(new HGridLabel("CRTranspose()"));
		trans.addTransformation(tr9, new int[]{11, 14, 17}, new int[]{5}, "");

		Trim tr10 = new Trim(new HGridLabel("Trim()"));
		tr10.setParameter("");

		Substring tr11 = new Substring(new HGridLabel("Substring(2,1)"));
		tr11.setNextTransform(tr10);
		// Reads input 1 (MSISDN) with "2,1" into output 6, PREFIX1; the output indices follow the
		// field order of getField_outField_840715.
		trans.addTransformation(tr11, new int[]{1}, new int[]{6}, "2,1");

	}

	/**
	 * Copies only positions 0 to 8 of the forty-field reject record, one IdentityTransform per
	 * position, matching the nine names of getField_outField_630101.
	 */
	public void addTransform_fun_630101(Transformation247 trans){

		IdentityTransform tr1 = new IdentityTransform();
		trans.addTransformation(tr1, new int[]{0}, new int[]{0}, "");

		IdentityTransform tr2 = new IdentityTransform();
		trans.addTransformation(tr2, new int[]{1}, new int[]{1}, "");

		IdentityTransform tr3 = new IdentityTransform();
		trans.addTransformation(tr3, new int[]{2}, new int[]{2}, "");

		IdentityTransform tr4 = new IdentityTransform();
		trans.addTransformation(tr4, new int[]{3}, new int[]{3}, "");

		IdentityTransform tr5 = new IdentityTransform();
		trans.addTransformation(tr5, new int[]{4}, new int[]{4}, "");

		IdentityTransform tr6 = new IdentityTransform();
		trans.addTransformation(tr6, new int[]{5}, new int[]{5}, "");

		IdentityTransform tr7 = new IdentityTransform();
		trans.addTransformation(tr7, new int[]{6}, new int[]{6}, "");

		IdentityTransform tr8 = new IdentityTransform();
		trans.addTransformation(tr8, new int[]{7}, new int[]{7}, "");

		IdentityTransform tr9 = new IdentityTransform();
		trans.addTransformation(tr9, new int[]{8}, new int[]{8}, "");

	}

}
