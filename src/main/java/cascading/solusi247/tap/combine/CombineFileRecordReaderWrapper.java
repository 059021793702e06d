/*
 * Reads one file of a CombineFileSplit, chosen by idx, through a per-file input format. The
 * constructor cuts that file's offset and length out of the combined split into a FileSplit,
 * creates the format named under INDIVIDUAL_INPUT_FORMAT (TextInputFormat by default) and takes
 * its reader as the delegate. next tags each value with the file's base name. All other calls
 * forward to the delegate.
 */
package cascading.solusi247.tap.combine;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.mapred.lib.CombineFileSplit;

/**
 * Reads one file of a combined split through the individual input format and appends the
 * separator and the file name to each value, e.g. "a1" from f1.txt becomes "a1Òf1.txt".
 */
public class CombineFileRecordReaderWrapper implements RecordReader
  {
  public static final String INDIVIDUAL_INPUT_FORMAT = "cascading.individual.input.format";

  private final RecordReader delegate;

  private String             fileName    = "";
  private String             separator   = "\u00d2";

  public CombineFileRecordReaderWrapper( CombineFileSplit split, Configuration conf, Reporter reporter, Integer idx )
    {
    try
      {
      fileName = split.getPath( idx ).toString();

      int pos = fileName.lastIndexOf( "/" );

      if( pos > 0 )
        fileName = fileName.substring( pos + 1 );

      // Each file's split takes the locations of the whole combined split.
      FileSplit fileSplit =
        new FileSplit( split.getPath( idx ), split.getOffset( idx ), split.getLength( idx ), split.getLocations() );
      Class<?> formatClass = conf.getClass( INDIVIDUAL_INPUT_FORMAT, TextInputFormat.class );

      // The configured class must be a FileInputFormat with a no-argument constructor.
      FileInputFormat inputFormat = (FileInputFormat) formatClass.newInstance();

      // conf must really be a JobConf; otherwise the cast throws, and the exception is passed on
      // by rethrow.
      delegate = inputFormat.getRecordReader( fileSplit, (JobConf) conf, reporter );
      }
    catch( Throwable t )
      {
      // The constructor declares no exceptions, so rethrow passes checked ones on unchanged
      // instead of wrapping them.
      throw rethrow( t );
      }
    }

  @Override
  public boolean next( Object key, Object value ) throws IOException
    {
    boolean flag = delegate.next( key, value );
    // value must be a Text.
    Text temp = (Text) value;

    // The suffix is appended even when next returns false; callers ignore the value in that case.
    temp.set( value.toString() + separator + fileName );

    return flag;
    }

  @Override
  public Object createKey()
    {
    return delegate.createKey();
    }

  @Override
  public Object createValue()
    {
    return delegate.createValue();
    }

  @Override
  public long getPos() throws IOException
    {
    return delegate.getPos();
    }

  @Override
  public void close() throws IOException
    {
    delegate.close();
    }

  @Override
  public float getProgress() throws IOException
    {
    return delegate.getProgress();
    }

  public static boolean individualInputFormatSet( Configuration conf )
    {
    // Returns true for any configuration; conf is never read.
    return true;
    }

  private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T
    {
    // The cast is erased, so the throwable leaves unchanged whatever its type.
    throw (T) throwable;
    }
  }
