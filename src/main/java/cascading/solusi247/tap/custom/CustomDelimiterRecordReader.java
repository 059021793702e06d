/*
 * Turns lines from a LineRecordReader into multi-line records: lines are joined with "\n" until a
 * line starting with the delimiter or the end of input. The delimiter is read from
 * "hgrid247.record.delimiter" the same way as by the input format. The delimiter line itself is
 * consumed and dropped, and the key is the offset of the last line read.
 */
package cascading.solusi247.tap.custom;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.LineRecordReader;
import org.apache.hadoop.mapred.RecordReader;

public class CustomDelimiterRecordReader implements RecordReader<LongWritable, Text> {

	  private LineRecordReader lineReader;
	  private String delimiter="//";
	  
	  public CustomDelimiterRecordReader( FileSplit split, Configuration conf ) throws IOException {
		  // An unset key defaults to "//", as in CustomDelimiterRecordInputFormat.
		  delimiter = conf.get("hgrid247.record.delimiter");
		  if(delimiter==null)
			  delimiter="//";
		  delimiter = delimiter.replace("\\s", " ");
		  // LineRecordReader deals with split boundaries, so records here are grouped only from
		  // whole lines in this split.
		  lineReader = new LineRecordReader(conf, split);
	      if( split instanceof FileSplit )
	    	{
	        FileSplit fileSplit = split;
	        fileSplit.getPath().getName();
	    	}
	  }

	  public void close() throws IOException {
	    lineReader.close();
	  }

	  public LongWritable createKey() {
	    return new LongWritable();
	  }

	  public Text createValue() {
	    return new Text();
	  }

	  public long getPos() throws IOException {
	    return lineReader.getPos();
	  }

	  public float getProgress() throws IOException {
	    return lineReader.getProgress();
	  }

	// joins lines into one record until a line starting with the delimiter or the end of input
	public  boolean next(LongWritable key, Text value) throws IOException {
	    boolean returnVal = false;
	    StringBuilder valueHolder = new StringBuilder();
	    boolean eofRecord = true;
	    int counter=0;

	    while (eofRecord)
	        {
	    	LongWritable currKey = new LongWritable();
	        Text currVal = new Text();
	        if (lineReader.next(currKey, currVal))
	        {
	            returnVal = true;
	            String data= currVal.toString();
	            // The key ends up as the offset of the last line read, the delimiter line
	            // included.
	            key.set(currKey.get());
	            if (!data.startsWith(delimiter)) {
	                // counter counts lines already read, so "\n" goes between lines but not before
	                // the first; e.g. "a", "b", "//x" gives "a\nb".
	                if(counter>0)
	                	valueHolder.append("\n");
	            	valueHolder.append(data);
	            }
	            else {
	                eofRecord = false;
	            }
	        }
	        else {
	        	eofRecord = false;
	        }
	        counter++;
	    }

	    // True whenever any line was read, so a split holding only a delimiter line yields one
	    // empty record.
	    if (returnVal) {
	        value.set(valueHolder.toString());
	    }
	    return returnVal;
	}


}
