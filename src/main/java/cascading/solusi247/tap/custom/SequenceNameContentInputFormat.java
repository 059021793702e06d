/*
 * Turns each Hadoop sequence file into one text record per line of its record values, so a record
 * with a multi-line value yields several output records. Files are never split, so one
 * SequenceNameContentRecordReader reads each file from start to end. The reader opens the file at
 * construction and loads the first sequence record only on the first call to next. Each output
 * value joins the record key's text, a tab and the line. The output key holds the reader's current
 * byte position in the file.
 */
package cascading.solusi247.tap.custom;

import java.io.BufferedReader;
import java.io.CharArrayReader;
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
public class SequenceNameContentInputFormat extends FileInputFormat
{
  /**
   * The split is cast to FileSplit. An IOException from opening the file is rethrown unchecked
   * because this override declares no checked exceptions.
   */
  public RecordReader getRecordReader(InputSplit split, JobConf conf, Reporter reporter)
  {

      try
      {
          return new SequenceNameContentRecordReader( (FileSplit) split, conf);
      }
      catch (IOException e)
      {
          throw new RuntimeException(e);
      }
  }
  
  /**
   * Upper-casing gives "FILENAME,LINE", which names the two tab-separated parts of each emitted
   * value.
   */
  public static String getFields()
  {
    return  "FileName,Line".toUpperCase();
  }

  /**
   * Each sequence file is read whole by a single reader.
   */
  @Override
  protected boolean isSplitable(FileSystem fs, Path filename)
  {
    return false;
  }

  public static class SequenceNameContentRecordReader implements RecordReader<LongWritable, Text>
  {
    private SequenceFile.Reader reader = null;
    private long splitLength = 0;
    /**
     * This flag stays true until the first next call loads the first sequence record.
     */
    private boolean atStart = true;
    private Writable key  = null;
    private Writable value = null;
    /**
     * Reads the lines of the current sequence record's value. It stays null until a record has
     * been loaded.
     */
    private BufferedReader lines = null;

    public SequenceNameContentRecordReader(FileSplit split, JobConf conf) throws IOException
    {
      Path path = split.getPath();
      FileSystem fs;
      fs = path.getFileSystem(conf);
      reader = new SequenceFile.Reader(fs, path, conf);
      splitLength = split.getLength();
      // The key and value instances use the classes named in the file header. They are reused for
      // every record, since reader.next fills them in place.
      key =  (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), conf);
      value = (Writable) ReflectionUtils.newInstance(reader.getValueClass(), conf);
    }
    
    @Override
    public boolean next(LongWritable currentPos, Text currentText) throws IOException
    {
      String line;
      if(atStart)
      {
        // If the file has no records, lines stays null and every next call returns false.
        if (reader.next(key, value))
        {
          char[] chars = value.toString().toCharArray();
          CharArrayReader charReader = new CharArrayReader(chars);
          lines = new BufferedReader(charReader);
        }
        atStart = false;
      }

      // an empty sequence file leaves no record to read lines from
      if (lines == null)
      {
        return false;
      }
      
      if ((line = lines.readLine()) != null)
      {
        String keyText = key.toString();
        // Double quotes are removed from the line only, not from the key. For example, key a.txt
        // and line x,"y" give the value a.txt, a tab, then x,y.
        String values = line.replace("\"", "");
        currentText.set(keyText + "\t"  + values);
        // The position is taken after the whole sequence record was read, so every line from one
        // record reports the same position.
        currentPos.set(reader.getPosition());
        return true;
      }
      else
      {
        // When the current record's lines run out, this loop reads further records. Records whose
        // value holds no line are skipped, and false is returned only when the file is exhausted.
        while (reader.next(key, value))
        {
          char[] chars = value.toString().toCharArray();
          CharArrayReader charReader = new CharArrayReader(chars);
          lines = new BufferedReader(charReader);
          if ((line = lines.readLine()) != null)
          {
            String keyText = key.toString();
            String values = line.replace("\"", "");
            currentText.set(keyText + "\t"  + values);
            currentPos.set(reader.getPosition());
            return true;
          }
        }
        return false;
      }
    }

    @Override
    public void close() throws IOException
    {
      reader.close();
      if (lines != null)
      {
        lines.close();
      }
    }

    @Override
    public float getProgress() throws IOException
    {
      // The split covers the whole file, so, for example, position 500 in a 2000-byte file gives
      // 0.25.
      long position = reader.getPosition();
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
