/*
 * A source-only Cascading scheme that emits each non-blank input line, trimmed, as a one-value
 * tuple, optionally followed by a separator and the file's name. sourceConfInit installs the
 * chosen input format, which by default is CompressedCombineFileInputFormat. sourcePrepare keeps
 * one reusable key and value from the reader as context, and source fills them on each call. The
 * sink methods do nothing.
 */
package cascading.solusi247.tap.combine;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class CompressedCombineScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]>
{
	private static final long serialVersionUID = 1L;

	/**
	 * By default no file name is appended, and "|" is used as the separator.
	 */
	private boolean includeFileName = false;
	private String separator = "|";

	public Class classInputFormat;

	/** Constructor CompressedCombineScheme creates a new CompressedCombineScheme instance. */
	public CompressedCombineScheme()
	{
		this.setSourceFields( new Fields( "line" ) );
		classInputFormat = CompressedCombineFileInputFormat.class;
	}

	public CompressedCombineScheme( String f )
	{
		this.setSourceFields( new Fields( f ) );
		String[] split = f.split( "," );

		classInputFormat = CompressedCombineFileInputFormat.class;
	}


	/**
	 * Constructor with an extra setting parameter
	 *
	 * @param f       , the source field name
	 * @param setting , Yes,<separator> to append the file name after the given separator
	 */
	public CompressedCombineScheme( String f, String setting )
	{
		this.setSourceFields( new Fields( f ) );
		String[] split = f.split( "," );

		classInputFormat = CompressedCombineFileInputFormat.class;

		// setting

		if( setting.equals( "" ) )
			return;

		// The setting is parsed around its first comma: "Yes,;" turns on the file name with
		// separator ";", while "No,;" only changes the separator. With no comma, or a comma at
		// position 0, the defaults stay.
		int pos = setting.indexOf( "," );

		if( pos > 0 )
		{
			String stype = setting.substring( 0, pos );
			String spemisah = setting.substring( pos + 1 );

			if( stype.trim().equalsIgnoreCase( "Yes" ) )
			{
				includeFileName = true;
			}

			// The separator is taken as given, without trimming.
			separator = spemisah;
		}
	}

	public CompressedCombineScheme( Class inputFormat )
	{
		this.classInputFormat = inputFormat;
		this.setSourceFields( new Fields( "line" ) );
	}

	public CompressedCombineScheme( Class inputFormat, String fields )
	{
		this.classInputFormat = inputFormat;
		String[] split = fields.split( "," );

		// Each comma-separated name becomes its own field, so "a,b" declares two source fields.
		this.setSourceFields( new Fields( split ) );
	}

	@Override
	public void sinkPrepare( FlowProcess flowProcess, SinkCall sinkCall )
	{
		// intentionally left empty      
	}

	@Override
	public void sink( FlowProcess flowProcess, SinkCall sinkCall )
	{
		// intentionally left empty
	}

	@Override
	public void sourcePrepare( FlowProcess flowProcess, SourceCall sourceCall )
	{
		// The key and value are created once here and reused by every call to source.
		Object[] pair = new Object[]{
				( (RecordReader) sourceCall.getInput() ).createKey(),
				( (RecordReader) sourceCall.getInput() ).createValue()
		};

		sourceCall.setContext( pair );
	}

	@Override
	public boolean source( FlowProcess flowProcess, SourceCall sourceCall ) throws IOException
	{
		Object[] context = (Object[]) sourceCall.getContext();
		Object key = context[ 0 ];
		Object value = context[ 1 ];

		boolean result = ( (RecordReader) sourceCall.getInput() ).next( key, value );

		// Keeps reading while the line is blank after trimming, so blank lines never produce a
		// tuple.
		while( result && value != null && value.toString().trim().equals( "" ) )
			result = ( (RecordReader) sourceCall.getInput() ).next( key, value );

		if( !result )
			return false;

		// get the file name
		CompressedCombineFileWritable cfw = (CompressedCombineFileWritable) key;
		// The key is read as CompressedCombineFileWritable, the type that
		// CompressedCombineFileRecordReader creates.
		String fn = cfw.fileName;
		String vline = null;

		// Lines are trimmed before output. Blank lines are skipped by reading the next record.
		if( value != null )
			vline = value.toString().trim();
		else
			return true;

		if( vline.trim().equals( "" ) )
			return true;

		Tuple tuple = new Tuple();

		if( includeFileName )
			tuple.add( vline + separator + fn );
		else
			tuple.add( vline );

		sourceCall.getIncomingEntry().setTuple( tuple );

		return true;
	}

	@Override
	public void sourceConfInit( FlowProcess flowProcess, Tap tap, JobConf conf )
	{
		// Sets the configured input format class on the job.
		conf.setInputFormat( classInputFormat );
	}

	@Override
	public void sinkConfInit( FlowProcess flowProcess, Tap tap, JobConf conf )
	{
		// noop
	}


}
