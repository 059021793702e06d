/*
 * Groups many files into fewer combined splits, capped at CombinedHfs.max_split_size, and reads
 * each file chunk through CombineFileRecordReaderWrapper.
 */
package cascading.solusi247.flow;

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
   @Override
   protected boolean isSplitable( FileSystem fs, Path filename )
   {
      // Lets every file be cut into pieces across splits rather than kept whole.
      return true;
   }

   public CombinedInputFormat()
   {
      super();
      setMaxSplitSize( CombinedHfs.max_split_size );
   }

   @Override
   public RecordReader getRecordReader( InputSplit split, JobConf conf, Reporter reporter ) throws IOException
   {
      // CombineFileRecordReader steps through the split's chunks, building one
      // CombineFileRecordReaderWrapper per chunk index.
      return new CombineFileRecordReader( conf, (CombineFileSplit) split, reporter, CombineFileRecordReaderWrapper.class );
   }
}
