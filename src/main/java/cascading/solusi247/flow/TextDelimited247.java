package cascading.solusi247.flow;

import cascading.flow.FlowProcess;
import cascading.scheme.hadoop.TextDelimited;
import cascading.scheme.hadoop.TextLine;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.TextOutputFormat;

/**
 * A TextDelimited sink that can swap in its own output format class and set one extra job
 * property.
 */
public class TextDelimited247 extends TextDelimited
{
	


    private static final long serialVersionUID = 1L;
    public static final String PARTITION_GROUP_INDEX="partition.group.index";
    private boolean headerPrinted;
    private boolean printHeader;
    private Class myOutputFormat;
    private String tableHeader="";
    private String headerDelimiter="\t";
    private String confValue;
    private String confKey;
   	


	/**
	 * @return the headerDelimiter
	 */
	public String getHeaderDelimiter() {
		return headerDelimiter;
	}



	/**
	 * @param headerDelimiter the headerDelimiter to set
	 */
	public void setHeaderDelimiter(String headerDelimiter) {
		this.headerDelimiter = headerDelimiter;
	}



	/**
	 * @return the headerPrinted
	 */
	public boolean isHeaderPrinted() {
		return headerPrinted;
	}



	/**
	 * @param headerPrinted the headerPrinted to set
	 */
	public void setHeaderPrinted(boolean headerPrinted) {
		this.headerPrinted = headerPrinted;
	}



	/**
	 * @return the myOutputFormat
	 */
	public Class getMyOutputFormat() {
		return myOutputFormat;
	}



	/**
	 * @param myOutputFormat the myOutputFormat to set
	 */
	public void setMyOutputFormat(Class myOutputFormat) {
		this.myOutputFormat = myOutputFormat;
	}



	/**
	 * confKey and confValue are written to the JobConf in sinkConfInit. Pair them with a format
	 * that reads that key, e.g. HGridGroupPartitionOutput, which reads
	 * "HGridGroupPartitionOutput".
	 */
	public void setMyOutputFormat(Class myOutputFormat, String confKey, String confValue) {
		this.myOutputFormat = myOutputFormat;
		this.confKey = confKey;
		this.confValue = confValue;
	}



	/**
	 * @return the printHeader
	 */
	public boolean isPrintHeader() {
		return printHeader;
	}



	/**
	 * @param printHeader the printHeader to set
	 */
	public void setPrintHeader(boolean printHeader) {
		this.printHeader = printHeader;
	}



	/**
	 * @return the tableHeader
	 */
	public String getTableHeader() {
		return tableHeader;
	}



	/**
	 * @param tableHeader the tableHeader to set
	 */
	public void setTableHeader(String tableHeader) {
		this.tableHeader = tableHeader;
	}



	public TextDelimited247()
{
super();	
}

	/**
	 * 
	 * @param hasHeader if the output file should have a header
	 * @param delimiter the delimiter used to separate values
	 */
public TextDelimited247(boolean hasHeader, String delimiter) {
	super(hasHeader, delimiter);
	
}

/**
 * 
 * @param compress compression on the output file
 * @param hasHeader if the output file should have a header
 * @param delimiter the delimiter used to separate values
 */
public TextDelimited247(TextLine.Compress compress, boolean hasHeader, String delimiter) {
	super(Fields.ALL,compress,hasHeader,delimiter,null,(Class[]) null);
	
}
/**
 * Method sinkConfInit initializes this instance as a sink.
 *
 * @param process
 * @param tap of type Tap
 * @param conf  of type JobConf
 */
@Override
public void sinkConfInit(FlowProcess process, Tap tap, Configuration configuration) 
{
	JobConf conf = (JobConf) configuration;
	// The extra property goes into the conf before the output format is chosen. Nothing is set
	// when confKey is null.
	if(confKey != null) {
		conf.set(confKey, confValue);
	}
    // A sink path ending in .zip is rejected with an exception.
    if(tap.getFullIdentifier(conf).toString().endsWith(".zip"))
      throw new IllegalStateException("cannot write zip files: " + FileOutputFormat.getOutputPath(conf));

    // Compress.DEFAULT leaves mapred.output.compress as already configured.
    if(getSinkCompression() == TextLine.Compress.DISABLE)
      conf.setBoolean("mapred.output.compress", false);
    else if(getSinkCompression() == TextLine.Compress.ENABLE)
      conf.setBoolean("mapred.output.compress", true);

    // Key and value are both Text, matching what MultipleTextOutputFormat<Text, Text> subclasses
    // expect.
    conf.setOutputKeyClass(Text.class);
    conf.setOutputValueClass(Text.class);
    // With no custom class, plain TextOutputFormat is used.
    if( myOutputFormat==null)
    {
     conf.setOutputFormat(TextOutputFormat.class);
    }
    else
    {
      conf.setOutputFormat(myOutputFormat);
    }
}




}
