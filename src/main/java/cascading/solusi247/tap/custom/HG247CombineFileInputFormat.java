/*
 * Combine-file input format for the old mapred API that packs several files or file chunks into
 * one split and reads each chunk as key/value text lines. CombineFileRecordReader creates one
 * HG247KeyValueLineRecordReader per chunk through its (CombineFileSplit, Configuration, Reporter,
 * Integer) constructor, so that signature must stay as it is.
 */
package cascading.solusi247.tap.custom;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.KeyValueLineRecordReader;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.lib.CombineFileInputFormat;
import org.apache.hadoop.mapred.lib.CombineFileRecordReader;
import org.apache.hadoop.mapred.lib.CombineFileSplit;

public class HG247CombineFileInputFormat extends CombineFileInputFormat {
  @Override
  public RecordReader getRecordReader( InputSplit split, JobConf job, Reporter reporter ) throws IOException {
    // The cast holds because CombineFileInputFormat produces CombineFileSplit instances.
    return new CombineFileRecordReader( job, (CombineFileSplit) split, reporter, HG247KeyValueLineRecordReader.class );
  }

  public static class HG247KeyValueLineRecordReader implements RecordReader<Text, Text> {
    private final KeyValueLineRecordReader delegate;

    public HG247KeyValueLineRecordReader( CombineFileSplit split, Configuration conf, Reporter reporter, Integer index ) throws IOException {
      // A plain FileSplit for chunk index, with that chunk's path, offset and length but the
      // locations of the whole combined split.
      FileSplit fsplit = new FileSplit( split.getPath( index ), split.getOffset( index ), split.getLength( index ), split.getLocations() );
      // Each line is split at the first separator, a tab unless the conf sets another, into key
      // and value; a line without it becomes the key with an empty value.
      delegate = new KeyValueLineRecordReader( conf, fsplit );
    }

    @Override
    public boolean next( Text key, Text value ) throws IOException {
      return delegate.next( key, value );
    }

    @Override
    public Text createKey() {
      return delegate.createKey();
    }

    @Override
    public Text createValue() {
      return delegate.createValue();
    }

    @Override
    public long getPos() throws IOException {
      // Position and progress describe the current chunk only.
      return delegate.getPos();
    }

    @Override
    public float getProgress() throws IOException {
      return delegate.getProgress();
    }

    @Override
    public void close() throws IOException {
      delegate.close();
    }
  }
}
