/*
 * Turns every file in a zip archive into text records, one per line of each entry. Archives are
 * never split, so one ZipNameContentRecordReader streams each whole archive. Each entry is read
 * fully into memory, decoded with the platform default charset and then read line by line. Each
 * value is the entry name, a tab and the line, and the key is always 0. Entries with no lines
 * produce no records. Progress reports only 0 before all entries are consumed and 1 after.
 */
package cascading.solusi247.tap.custom;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;

@SuppressWarnings("rawtypes")
public class ZipNameContentInputFormat extends FileInputFormat
{
  /**
   * This static flag is shared by every user of the class in the same JVM and is changed only
   * through setLenient.
   */
  private static boolean lenient = false;
  
  @Override
  protected boolean isSplitable(FileSystem fs, Path filename)
  {
    return false;
  }
  
  @Override
  public RecordReader getRecordReader(InputSplit split, JobConf conf, Reporter reporter)
  {
    try
    {
      // A failure to open the archive is printed and rethrown unchecked, because this override
      // declares no checked exceptions.
      return new ZipNameContentRecordReader( (FileSplit) split, conf);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  public static void setLenient(boolean lenient)
  {
    ZipNameContentInputFormat.lenient = lenient;
  }
  
  public static boolean getLenient()
  {
    return lenient;
  }
  
  public static String getFields()
  {
    return  "FileName,Line".toUpperCase();
  }

  @SuppressWarnings("unused")
  public static class ZipNameContentRecordReader implements RecordReader<LongWritable, Text>
  {
    /**
     * This stays true until next opens the first entry. After that, later entries are reached only
     * through the loop at the end of next.
     */
    private boolean needEntry = true;
    private FSDataInputStream stream;
    private BufferedReader lines;
    private ZipInputStream zipStream;
    /**
     * Set once the archive has no more entries. getProgress reads it.
     */
    private boolean finished = false;
    /**
     * The name of the entry whose lines are currently being returned. It is used as the first
     * field of each value.
     */
    private String entryName = "";

    public ZipNameContentRecordReader(FileSplit split, JobConf conf) throws IOException
    {
      Path path = split.getPath();
      stream = path.getFileSystem(conf).open(path);
      zipStream = new ZipInputStream(stream);
    }
    
    @Override
    public boolean next(LongWritable key, Text value) throws IOException
    {
      if ( this.needEntry )
      {
        ZipEntry ze =  zipStream.getNextEntry();
        // An archive with no entries ends here on the first call.
        if ( ze == null )
        {
          finished = true;
          return false;
        }
        entryName = ze.getName();
        lines = createBR(zipStream);
        if (lines == null)
        {
          // A failed read of an entry's bytes stops the job instead of silently skipping the
          // entry.
          throw new IOException("Could not read zip entry " + entryName);
        }
        this.needEntry = false;
      }
      
      String line = lines.readLine();
      
      if( line != null)
      {
        String newVal = entryName + "\t" + line;
        value.set(newVal);
        // Every record gets key 0, so the key carries no position.
        key.set(0);
        return true;
      }
      
      // Once the current entry is used up, later entries are tried in turn. An entry that decodes
      // to no lines is passed over.
      ZipEntry ze = zipStream.getNextEntry();
      while(ze != null)
      {
        entryName = ze.getName();
        lines = createBR(zipStream);
        if (lines == null)
        {
          throw new IOException("Could not read zip entry " + entryName);
        }
        String line2;
        if((line2 = lines.readLine()) != null)
        {
          String newVal = entryName + "\t" + line2;
          value.set(newVal);
          key.set(0);
          return true;
        }
        ze = zipStream.getNextEntry();
      }
      finished = true;
      return false;
    }

    /**
     * Each stream is closed in its own try so that one failure does not stop the others. Any
     * exception is dropped, including the one raised when lines is still null because no entry was
     * read.
     */
    @Override
    public void close()
    {
      try
      {
        zipStream.close();
      }
      catch(Exception e)
      {
      }

      try
      {
        stream.close();
      }
      catch(Exception e)
      {
      }
      
      try
      {
        lines.close();
      }
      catch (Exception e)
      {
      }
    }

    @Override
    public float getProgress() {
      if (finished)
      {
        return 1.0F;
      }
      return 0.0F;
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
    public long getPos()
    {
      return 0L;
    }
    
    // Buffers the current entry of the zip stream and returns a line reader over it; null if reading fails.
    public BufferedReader createBR(ZipInputStream zip)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int read;
      byte[] out = new byte[8192];
      try
      {
        // The read loop pulls from the reader's zipStream field and stops when read returns -1 at
        // the end of the current entry. The whole entry ends up in memory.
        while ((read = zipStream.read(out, 0, 8192)) > 0) 
        {
          baos.write(out,0, read);
        }
      }
      catch(Exception e)
      {
        return null;
      }
      // Here the bytes are decoded with the platform default charset.
      char[] chars = baos.toString().toCharArray();
      CharArrayReader charReader = new CharArrayReader(chars);
      return new BufferedReader(charReader);
    }
  }
}
