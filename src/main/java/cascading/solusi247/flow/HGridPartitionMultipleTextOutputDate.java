/*
 * Names leaf files by the hgrid247 rule but appends a six-digit yyMMdd stamp from the local clock
 * at call time: "part-00000" becomes "hgrid247-00000-" plus that stamp.
 */
package cascading.solusi247.flow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;

public class HGridPartitionMultipleTextOutputDate extends MultipleTextOutputFormat
{
  protected String generateLeafFileName(String name)
  {
    SimpleDateFormat formatter=new SimpleDateFormat("yyMMdd");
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
