/*
 * Prefixes Hadoop leaf file names with hgrid247, replacing the part before a single dash:
 * "part-00000" becomes "hgrid247-00000".
 */
package cascading.solusi247.flow;

import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;

public class HGridPartitionMultipleTextOutput extends MultipleTextOutputFormat
{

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
}
