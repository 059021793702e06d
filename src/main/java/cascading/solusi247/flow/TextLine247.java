package cascading.solusi247.flow;

import cascading.flow.FlowProcess;
import cascading.scheme.SinkCall;
import cascading.scheme.hadoop.TextLine;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.TextOutputFormat;

/**
 * A TextLine sink that can write a header line first, use its own output format class and set one
 * extra job property.
 */
public class TextLine247 extends TextLine
{

   private static final long serialVersionUID = 1L;
   public static final String PARTITION_GROUP_INDEX="partition.group.index";
   private boolean headerPrinted=false;
   private boolean printHeader=false;
   private Class myOutputFormat;
   private String tableHeader="";
   private String headerDelimiter="\t";
   private String confValue;
   private String confKey;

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

  public TextLine247() {
    super();
  }

  /**
   * Constructor TextLine247 creates a new instance with {@code Fields.NONE}.
   *
   * @param tableHeader ignored
   */
  public TextLine247(String tableHeader) {
    super(Fields.NONE);
  }

  /**
   * Constructor TextLine247 creates a new instance.
   *
   * @param numSinkParts of type int
   */
  public TextLine247(int numSinkParts) {
    super(numSinkParts);
  }

  /**
   * Constructor TextLine247 creates a new instance.
   *
   * @param sinkCompression of type Compress
   */
  public TextLine247(Compress sinkCompression) {
    super(sinkCompression);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given field declarations.
   *
   * @param sourceFields of type Fields
   * @param sinkFields   of type Fields
   */
  public TextLine247(Fields sourceFields, Fields sinkFields) {
    super(sourceFields, sinkFields);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given field declarations.
   *
   * @param sourceFields of type Fields
   * @param sinkFields   of type Fields
   * @param numSinkParts of type int
   */
  public TextLine247(Fields sourceFields, Fields sinkFields, int numSinkParts) {
    super(sourceFields, sinkFields, numSinkParts);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given field declarations.
   *
   * @param sourceFields   of type Fields
   * @param sinkFields     of type Fields
   * @param sinkCompression of type Compress
   */
  public TextLine247(Fields sourceFields, Fields sinkFields, Compress sinkCompression) {
    super(sourceFields, sinkFields, sinkCompression);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given field declarations.
   *
   * @param sourceFields   of type Fields
   * @param sinkFields     of type Fields
   * @param sinkCompression of type Compress
   * @param numSinkParts   of type int
   */
  public TextLine247(Fields sourceFields, Fields sinkFields, Compress sinkCompression, int numSinkParts) {
    super(sourceFields, sinkFields, sinkCompression, numSinkParts);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given source fields.
   *
   * @param sourceFields of type Fields
   */
  public TextLine247(Fields sourceFields) {
    super(sourceFields);
  }

  /**
   * Constructor TextLine247 creates a new instance using the given source fields.
   *
   * @param sourceFields of type Fields
   * @param numSinkParts of type int
   */
  public TextLine247(Fields sourceFields, int numSinkParts) {
    super(sourceFields, numSinkParts);
  }

  /**
   * Method sinkConfInit initializes this instance as a sink.
   *
   * @param process
   * @param tap of type Tap
   * @param conf  of type JobConf
   */
  @Override
  public void sinkConfInit(FlowProcess process, Tap tap, Configuration configuration) {
    JobConf conf = (JobConf) configuration;
	  
	  // The extra property goes into the conf before the output format is chosen. Nothing is set
	  // when confKey is null.
	  if(confKey != null) {
		conf.set(confKey, confValue);
	}

    // A sink path ending in .zip is rejected with an exception.
    if (tap.getFullIdentifier(conf).toString().endsWith(".zip"))
      throw new IllegalStateException("cannot write zip files: " + FileOutputFormat.getOutputPath(conf));

    // Compress.DEFAULT leaves mapred.output.compress as already configured.
    if (getSinkCompression() == Compress.DISABLE)
      conf.setBoolean("mapred.output.compress", false);
    else if (getSinkCompression() == Compress.ENABLE)
      conf.setBoolean("mapred.output.compress", true);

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

  /**
   * Writes the optional header once before the first tuple, then writes each tuple as one text
   * line.
   */
  public void sink(FlowProcess process, SinkCall sinkCall) throws IOException {
    // The flag belongs to this scheme instance, so the header is written once per instance.
    // Calling setHeaderPrinted(true) beforehand suppresses the header.
    if (!headerPrinted) {
      if (printHeader) {
    	    // Comma-separated names are rejoined with headerDelimiter, e.g. "id,name,age" with a
    	    // tab gives "id\tname\tage". An empty tableHeader yields an empty header line.
    	    String[] tblHeader=tableHeader.split(",");
    	    String header="";
    	    for(int idx=0;idx<tblHeader.length;idx++)
    	    {
    	    	// While the header is still empty, the next name is not preceded by a delimiter.
    	    	// So ",a" gives "a", and leading empty names vanish.
    	    	if( header.equals(""))
    	    	{
    	    		header=tblHeader[idx];
    	    	}
    	    	else
    	    	{
    	    	header=header+headerDelimiter+tblHeader[idx];
    	    	}
    	    }
        ((OutputCollector) sinkCall.getOutput()).collect(null, new Text(header));
      }
      // This is set even when no header is printed, so the check passes through once and is
      // skipped for later tuples.
      headerPrinted = true;
    }

    // The context array holds a reusable Text and the charset. The same Text is overwritten for
    // every tuple.
    Text key = ((Text) ((Object[]) sinkCall.getContext())[0]);
    Charset charsetEncode = ((Charset) ((Object[]) sinkCall.getContext())[1]);

    // The written line is the tuple's toString text, encoded with the context charset.
    String fullString= sinkCall.getOutgoingEntry().getTuple().toString();

    // A null key makes TextOutputFormat write only the value, with no key separator.
    key.set(fullString.getBytes(charsetEncode));
    ((OutputCollector) sinkCall.getOutput()).collect(null, key);
  }



}
