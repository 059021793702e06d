/*
 * Reads one file chunk of a combined split by delegating to a per-file input format's record
 * reader, optionally appending the source file name to each line. Hadoop's CombineFileRecordReader
 * builds one wrapper per chunk index through the four-argument constructor and calls next until
 * the chunk ends. All other reader methods pass straight through to the delegate. The delegate
 * format comes from cascading.individual.input.format, and the file-name suffix from
 * combined.include.file.delim.
 */
package cascading.solusi247.flow;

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

public class CombineFileRecordReaderWrapper implements RecordReader {

	   /**
	    * Config key naming the FileInputFormat class used for each chunk; TextInputFormat is used
	    * when it is unset.
	    */
	   public static final String INDIVIDUAL_INPUT_FORMAT = "cascading.individual.input.format";
	   private final RecordReader delegate;
	   private String fileName="";
	   private boolean includeFileName = false;
	   private String delimiter        = "|";

	   /**
	    * This signature matches what CombineFileRecordReader looks up reflectively, and idx picks
	    * the chunk within the split.
	    */
	   public CombineFileRecordReaderWrapper(CombineFileSplit split, Configuration conf, Reporter reporter, Integer idx ) 
	   {
	      try
	      {
	         fileName = split.getPath( idx ).toString();
	         int pos  = fileName.lastIndexOf( "/" );
	         
	         if( pos > 0 )  fileName = fileName.substring( pos + 1 );
	         
	         // expected form: "<Yes|No>,<delimiter>"
	         String ifileidstr = conf.get("combined.include.file.delim", "");
	         if (!ifileidstr.equals(""))
             {
                 // Example: "Yes,|" turns on the suffix with delimiter |, and "No,;" only changes
                 // the delimiter. A value with no comma, or one starting with a comma, changes
                 // nothing.
                 int commapos = ifileidstr.indexOf(",");
                 if (commapos > 0) 
                 {
                     String flag  = ifileidstr.substring(0, commapos);
                     String delim = ifileidstr.substring(commapos+1);
                     if (flag.trim().equalsIgnoreCase("Yes"))
                	 {
                    	 includeFileName = true;
                	 }
                     delimiter = delim;
                 }
             }
	  
	         // Narrows the combined split to this chunk's file, offset and length, keeping the
	         // combined split's host locations.
	         FileSplit fileSplit = new FileSplit( split.getPath( idx ), split.getOffset( idx ), split.getLength( idx ), split.getLocations() );
	         
	         Class delegateFormatClass = conf.getClass(INDIVIDUAL_INPUT_FORMAT, TextInputFormat.class);
	         // The class must be a FileInputFormat with a public no-argument constructor, and conf
	         // must be a JobConf for the cast below.
	         FileInputFormat ifformat = (FileInputFormat) delegateFormatClass.newInstance();
	         delegate = ifformat.getRecordReader( fileSplit, (JobConf) conf, reporter );
	      }
	      catch (Throwable ex) 
	      {
	         // Written as a throw so the compiler sees the catch block end here, which keeps the
	         // final delegate field definitely assigned; checked exceptions leave the constructor
	         // unwrapped.
	         throw sneakyThrow( ex );
	      }
	   }

	   @Override
	   public boolean next( Object key, Object value ) throws IOException {
		   if(!includeFileName)
		   return delegate.next( key, value );
		   
		   // Each call reads into a fresh value and copies the result into the caller's value,
		   // which must be a Text. Example: the line a,b from sales.txt with delimiter | becomes
		   // a,b|sales.txt.
		   Object tempValue =  delegate.createValue();
		   boolean bret = delegate.next( key, tempValue );
		   ((Text)value).set(tempValue.toString() + delimiter + fileName);
		   
		  return bret;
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
	   public long getPos () throws IOException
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
	      return true;
	   }

	   // rethrows the original throwable without wrapping it
	   @SuppressWarnings("unchecked")
	   private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	   {
	      throw (T) thrown;
	   }
	}
