/*
 * Routes tab-separated text records into files with the hgrid247 prefix, optionally under a
 * subdirectory taken from one column. getRecordWriter parses the HGridGroupPartitionOutput job
 * setting into the partition fields. generateFileNameForKeyValue then reads those fields for each
 * record to build its relative path. The leaf-name rule is repeated in both naming methods.
 */
package cascading.solusi247.flow;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;
import org.apache.hadoop.util.Progressable;

/**
 * Sends each record to a file named from the hgrid247 leaf name. When a partition column is
 * configured, the file goes under a subdirectory named from that column's value, if not empty.
 */
public class HGridGroupPartitionOutput extends MultipleTextOutputFormat<Text, Text>
{

    /**
     * Tab column that picks the subdirectory; -1 means no subdirectory is added.
     */
    private int partitionIndex=-1;
    private String keyDelimiter;
    private int[] keyColumnIndexes;

  public HGridGroupPartitionOutput()
  {
    super();
    keyColumnIndexes  = null;

  }
  /**
   * Keeps only the text after the dash when the name has exactly one dash: "part-00000" becomes
   * "hgrid247-00000", while "part-r-00000" or "data" get the prefix on the whole name.
   */
  protected String generateLeafFileName(String name)
  {
    String[] idxXnames=name.split("-");
    if( idxXnames.length==2)
    {
      return "hgrid247-"+idxXnames[1];
    }
    else
    {
      return "hgrid247-"+name;
    }

  }

  @Override
  public RecordWriter getRecordWriter(FileSystem fs, JobConf job, String u, Progressable progress)
  {
    RecordWriter rcRecordWriter=null;
    String jobcPartitionIndex = job.get("HGridGroupPartitionOutput");
    try
    {
     rcRecordWriter=super.getRecordWriter(fs, job, u, progress);
    }
    catch(Exception ex)
    {
      // the writer stays null when it cannot be created
    }


    // config value: partition column index, optional key delimiter and optional key part indexes
    if( jobcPartitionIndex!=null)
    {
      String[] jobConfStr = jobcPartitionIndex.split("\u00d2");
      try
      {
       partitionIndex = Integer.parseInt(jobConfStr[0]);
       if( jobConfStr.length>=2)
       {
        keyDelimiter=jobConfStr[1];
       }
       if( jobConfStr.length>=3)
       {
        String[] strPpIndexes=jobConfStr[2].split(",");
        keyColumnIndexes=new int[strPpIndexes.length];
        for(int i=0;i<strPpIndexes.length;i++)
        {
          keyColumnIndexes[i]=Integer.parseInt(strPpIndexes[i]);
        }
       }
      }
      catch(Exception ex)
      {
         throw new IllegalArgumentException("Invalid HGridGroupPartitionOutput setting: "+jobcPartitionIndex, ex);
      }
    }

    return rcRecordWriter;
  }
  @Override
  protected String generateFileNameForKeyValue(Text key, Text value,
                                               String name)
  {
    String[] idxXnames=name.split("-");
    String partiName="";

    if( idxXnames.length==2)
    {
      partiName="hgrid247-"+idxXnames[1];
    }
    else
    {
      partiName="hgrid247-"+name;
    }

    String suffix="";
    if( partitionIndex>=0)
    {
      // Limit -1 keeps trailing empty columns, so the value needs more than partitionIndex
      // columns, counting empty ones.
      String[] valueStr=value.toString().split("\\t", -1);
      String keyStr=valueStr[partitionIndex];
      if( keyDelimiter==null || keyColumnIndexes==null)
      {
        suffix=valueStr[partitionIndex];
      }
      else
       {
         // keyDelimiter is used as a regex. With {0,2} and "_", column "NORTH_x_07" splits into
         // NORTH, x and 07, giving suffix "NORTH07"; indexes past the last part are skipped.
         String[] valueSplit=keyStr.split(keyDelimiter, -1);
         for(int idx=0;idx<keyColumnIndexes.length;idx++)
         {
           if( keyColumnIndexes[idx]<valueSplit.length)
           {
             suffix=suffix+valueSplit[keyColumnIndexes[idx]];
           }
         }
       }
      // An empty suffix falls back to the bare leaf name rather than a path starting with "/".
      return suffix.equals("") ? partiName : suffix+"/"+partiName;
    }
    else
    {
      return partiName;
    }

  }
}
