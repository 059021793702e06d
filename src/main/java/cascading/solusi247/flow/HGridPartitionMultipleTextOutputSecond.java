package cascading.solusi247.flow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;

public class HGridPartitionMultipleTextOutputSecond extends MultipleTextOutputFormat
{
  /**
   * Appends a yyMMddHHmmss stamp after the hgrid247 name, read from the clock when the leaf name is
   * generated.
   */
  protected String generateLeafFileName(String name)
  {
    SimpleDateFormat formatter=new SimpleDateFormat("yyMMddHHmmss");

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
