/*
 * Reads Hadoop sequence files whole, without splitting, and emits one text record per key/value
 * pair. A HadoopSequenceRecordReader opens the file at construction and builds reusable key and
 * value objects from the classes in the file header. It then fills them on each next call. Each
 * output value is the record value's text, a tab and the record key's text. The output key is the
 * reader's byte position after that record.
 */
package cascading.solusi247.tap.seqnc;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.ReflectionUtils;

@SuppressWarnings("rawtypes")
public class HadoopSequenceInputFormat extends FileInputFormat
{
  /**
   * The split is cast to FileSplit. Open failures are rethrown unchecked because this override
   * declares no checked exceptions.
   */
  public RecordReader getRecordReader(InputSplit split, JobConf conf, Reporter reporter)
  {

      try
      {
          return new HadoopSequenceRecordReader( (FileSplit) split, conf);
      }
      catch (IOException e)
      {
          throw new RuntimeException(e);
      }
  }
  
  /**
   * Upper-casing gives "FILENAME,LINE".
   */
  public static String getFields()
  {
    return  "FileName,Line".toUpperCase();
  }

  /**
   * Each file is read whole by a single reader, so files are not split.
   */
  @Override
  protected boolean isSplitable(FileSystem fs, Path filename)
  {
    return false;
  }

  public static class HadoopSequenceRecordReader implements RecordReader<LongWritable, Text>
  {
    private SequenceFile.Reader reader = null;
    private long splitLength = 0;
    private Writable key  = null;
    private Writable value = null;
    /**
     * This separator is placed between the value text and the key text of each emitted record.
     */
    private String separator = "\t";

    public HadoopSequenceRecordReader(FileSplit split, JobConf conf) throws IOException
    {
      Path path = split.getPath();
      FileSystem fs;
      fs = path.getFileSystem(conf);
      reader = new SequenceFile.Reader(fs, path, conf);
      splitLength = split.getLength();
      // These instances are filled in place by every reader.next call. They are built from the key
      // and value classes recorded in the file.
      key =  (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), conf);
      value = (Writable) ReflectionUtils.newInstance(reader.getValueClass(), conf);
    }
    
    @Override
    public boolean next(LongWritable currentPos, Text currentText) throws IOException
    {
      if (reader.next(key, value))
      {
        // The whole value is emitted as one record, without splitting it into lines. The value
        // comes first. For example, key f.txt and value hello give hello, a tab, then f.txt.
        Text text = new Text(value.toString() + separator + key.toString());
        currentText.set(text);
        currentPos.set(reader.getPosition());
        return true;
      }
      else
      {
        return false;
      }
    }

    @Override
    public void close() throws IOException
    {
      reader.close();
    }

    @Override
    public float getProgress() throws IOException
    {
      long position = reader.getPosition();
      // The single split covers the whole file, so, for example, position 300 in a 1200-byte file
      // gives 0.25.
      float progress = (float)position / splitLength;
      return progress;
    }

    @Override
    public LongWritable createKey()
    {
      return new LongWritable();
    }

    @Override
    public Text createValue()
    {
      return new Text();
    }

    @Override
    public long getPos() throws IOException
    {
      return reader.getPosition();
    }
  }
}
