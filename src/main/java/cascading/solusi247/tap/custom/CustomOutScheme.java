package cascading.solusi247.tap.custom;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

/**
 * Sink scheme: sets the given OutputFormat class on the job and writes each tuple with a null key.
 * source never yields a tuple.
 */
public class CustomOutScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]>
{
  public Class classOutputFormat;
  /** Field serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** Field DEFAULT_CHARSET */
  public static final String DEFAULT_CHARSET = "UTF-8";
  public int valueType = 0;



  /** Field charsetName */
  private String charsetName = DEFAULT_CHARSET;

  /** Constructor CustomOutScheme creates a new CustomOutScheme instance with source field name as "line". */
  public CustomOutScheme()
    {
    // The constructors without an output format class leave classOutputFormat null.
    setSourceFields( new Fields( "line" ) );
    }

  /**
   * Constructor CustomOutScheme creates a new CustomOutScheme instance using the given field name as
   * source field.
   * 
   * @param sourceField
   *          sourceField of type String
   */
  public CustomOutScheme(String sourceField)
    {
    setSourceFields( new Fields( sourceField ) );
    }

  /**
   * This constructor and the (Class, int) one set no source fields.
   */
  public CustomOutScheme(Class classOutputFormat)
    {
    this.classOutputFormat = classOutputFormat;
    }
  
  /**
   * Constructor CustomOutScheme creates a new CustomOutScheme instance with the given output format
   * and value type.
   * 
   * @param classOutputFormat
   *          output format class set on the job
   * @param valueType
   *          0 writes the tuple itself, any other value writes a tab separated Text line
   */
  public CustomOutScheme(Class classOutputFormat, int valueType)
    {
    this.classOutputFormat = classOutputFormat;
    this.valueType = valueType;
    }

  /**
   * Constructor CustomOutScheme creates a new CustomOutScheme instance using the given comma separated
   * field names as source fields.
   *
   * @param classOutputFormat
   *     output format class set on the job
   * @param fieldNames
   *     comma separated field names
   */
  public CustomOutScheme( Class classOutputFormat, String fieldNames ) {
    this.classOutputFormat = classOutputFormat;
    // Example: "a,b" gives the fields a and b. Names are not trimmed, so "a, b" gives " b".
    String fields[] = fieldNames.split( "," );
    setSourceFields( new Fields( fields ) );
  }

  /** @see Scheme#sourcePrepare(FlowProcess, SourceCall) */
  public void sourcePrepare( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall )
    {
    sourceCall.setContext( new Object[ 2 ] );

    // The key and value are created once per reader and kept in the context for reuse.
    sourceCall.getContext()[ 0 ] = (Writable) sourceCall.getInput().createKey();
    sourceCall.getContext()[ 1 ] = (Writable) sourceCall.getInput().createValue();
    }
    
  /** @see Scheme#sinkPrepare(FlowProcess, SinkCall) */
  public void sinkPrepare( FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall )
    {
    sinkCall.setContext( new Object[ 2 ] );

    sinkCall.getContext()[ 0 ] = new Text();
    sinkCall.getContext()[ 1 ] = Charset.forName( charsetName );
    }

  /** @see Scheme#sourceConfInit(FlowProcess, Tap, Object) */
  @Override
  public void sourceConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf jobConf )
    {
    
    }

  /** @see Scheme#sinkConfInit(FlowProcess, Tap, Object) */
  @Override
  public void sinkConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf jobConf )
    {
	  if( this.classOutputFormat != null )
	    jobConf.setOutputFormat( this.classOutputFormat );
    }

  /**
   * This scheme is only used as a sink; reading never yields a tuple.
   *
   * @return false
   */
  public boolean source( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall )
  {
	  return false;
  }
  
  /** @see Scheme#sink(FlowProcess, SinkCall) */
  public void sink( FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall ) throws IOException {
	Tuple tuple = sinkCall.getOutgoingEntry().getTuple();
	// With valueType 0, the configured output format receives the Tuple itself as the value.
	if(this.valueType==0)
		sinkCall.getOutput().collect( null, tuple );
	else{
		StringBuilder tupleString=new StringBuilder(); 
		for( int i=0; i<tuple.size(); i++){
			if(i>0)
				tupleString.append("\t");
			// Fields are joined with tabs using toString, and null fields are written as "null".
			// Example: ("a", null, 3) becomes "a\tnull\t3".
			if(tuple.getObject( i )==null)
				tupleString.append( "null" );
			else
				tupleString.append(tuple.getObject( i ).toString());
		}
		sinkCall.getOutput().collect(null, new Text(tupleString.toString()));
	}
  }

}
