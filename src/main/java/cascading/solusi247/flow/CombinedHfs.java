package cascading.solusi247.flow;

import cascading.flow.FlowProcess;
import cascading.tap.hadoop.Hfs;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapred.InputFormat;
import org.apache.hadoop.mapred.TextInputFormat;

/**
 * An Hfs over the scheme, path and sink mode of the given Hfs that reads many small files through
 * CombinedInputFormat. The scheme's own input format reads each file of a combined split.
 */
public class CombinedHfs extends Hfs
{
   private static final long serialVersionUID = 1L;

   public static final String MAX_SPLIT_SIZE_KEY = "combined.max.split.size";

   /**
    * Shared by every tap in the JVM and overwritten by each sourceConfInit. CombinedInputFormat
    * reads it in its constructor.
    */
   public static long max_split_size = 1342717728L;

   public CombinedHfs( Hfs hfs )
   {
      super( hfs.getScheme(), hfs.getPath(), hfs.getSinkMode() );
   }

   @Override
   public void sourceConfInit( FlowProcess<? extends Configuration> process, Configuration conf )
   {
      super.sourceConfInit( process, conf );

      // The input format the scheme chose becomes the per-file format of the combined one.
      Class individual = conf.getClass( "mapred.input.format.class", TextInputFormat.class, InputFormat.class );
      conf.setClass( CombineFileRecordReaderWrapper.INDIVIDUAL_INPUT_FORMAT, individual, InputFormat.class );
      conf.setClass( "mapred.input.format.class", CombinedInputFormat.class, InputFormat.class );

      max_split_size = Long.parseLong( conf.get( MAX_SPLIT_SIZE_KEY, "1342717728" ) );
   }
}
