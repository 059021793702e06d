package cascading.solusi247.tap.seqnc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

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

/**
 * Reads sequence files whose key is a file name and whose value is that file's content. Each line
 * of a content becomes one record, the line, the separator, then the name: line "abc" of "f.txt"
 * gives "abcÒf.txt".
 */
@SuppressWarnings("rawtypes")
public class SeqNCInputFormat extends FileInputFormat
{
  public RecordReader getRecordReader(InputSplit split, JobConf conf, Reporter reporter) throws IOException
  {
    return new SeqNCRecordReader( (FileSplit) split, conf);
  }

  /**
   * An entry belongs to the split in which it starts, so each entry is read by exactly one split.
   */
  public static class SeqNCRecordReader implements RecordReader<LongWritable, Text>
  {
    private SequenceFile.Reader reader = null;
    private Writable key  = null;
    private Writable value = null;
    private BufferedReader lines = null;
    private String separator = "\u00d2";
    private long splitStart = 0L;
    private long splitEnd = 0L;

    public SeqNCRecordReader(FileSplit split, JobConf conf) throws IOException
    {
      Path path = split.getPath();
      FileSystem fs = path.getFileSystem(conf);
      reader = new SequenceFile.Reader(fs, path, conf);
      key =  (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), conf);
      value = (Writable) ReflectionUtils.newInstance(reader.getValueClass(), conf);
      splitStart = split.getStart();
      splitEnd = splitStart + split.getLength();
      // entries that start before the split belong to the previous split
      while (reader.getPosition() < splitStart && reader.next(key, value)) {
      }
    }

    @Override
    public boolean next(LongWritable currentPos, Text currentText) throws IOException
    {
      String line;
      while (lines == null || (line = lines.readLine()) == null)
      {
        // an entry starting at or after the split end belongs to the next split
        if (reader.getPosition() >= splitEnd || !reader.next(key, value))
        {
          return false;
        }
        lines = new BufferedReader(new StringReader(value.toString()));
      }
      currentText.set(line + separator + key.toString());
      currentPos.set(reader.getPosition());
      return true;
    }

    @Override
    public void close() throws IOException
    {
      reader.close();
    }

    @Override
    public float getProgress() throws IOException
    {
      if (splitEnd == splitStart)
        return 0.0f;
      return Math.min(1.0f, (reader.getPosition() - splitStart) / (float) (splitEnd - splitStart));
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
