/*
 * Names leaf files by the hgrid247 rule but appends an eight-digit yyMMddHH stamp, read from the
 * local clock each time a leaf name is generated, so names made in different hours differ.
 */
package cascading.solusi247.flow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;

public class HGridPartitionMultipleTextOutputHour extends MultipleTextOutputFormat
{
  protected String generateLeafFileName(String name)
  {
    SimpleDateFormat formatter=new SimpleDateFormat("yyMMddHH");

    String[] idxXnames=name.split("-");
    if( idxXnames.length==2)
    {
      return "hgrid247-"+idxXnames[1]+"-"+formatter.format(new Date());
    }
    else
    {
      return "hgrid247-"+name+"-"+formatter.format(new Date());
    }

  }
}
