/*
 * Packs many file blocks into combined splits no larger than CombineTap's max split size, treats
 * every file as splittable, and reads each piece with CombineFileRecordReaderWrapper.
 */
package cascading.solusi247.tap.combine;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.lib.CombineFileInputFormat;
import org.apache.hadoop.mapred.lib.CombineFileRecordReader;
import org.apache.hadoop.mapred.lib.CombineFileSplit;

class CombinedInputFormat extends CombineFileInputFormat
{
  /** @see org.apache.hadoop.mapred.lib.CombineFileInputFormat#isSplitable(org.apache.hadoop.fs.FileSystem, org.apache.hadoop.fs.Path) */
  @Override
  protected boolean isSplitable( FileSystem fs, Path file )
  {
    return true;
  }

  /** Constructor CombinedInputFormat creates a new CombinedInputFormat instance. */
  public CombinedInputFormat()
  {
    super();

    // Copies the static at construction, so a later change to CombineTap.max_split_size does not
    // affect this instance.
    setMaxSplitSize( CombineTap.max_split_size );
  }

  @Override
  public RecordReader getRecordReader( InputSplit split, JobConf job, Reporter reporter ) throws IOException
  {
    // CombineFileRecordReader builds one wrapper per file chunk in the split, moving to the next
    // chunk when the current one is exhausted.
    return new CombineFileRecordReader( job, (CombineFileSplit) split, reporter, CombineFileRecordReaderWrapper.class );
  }
}
