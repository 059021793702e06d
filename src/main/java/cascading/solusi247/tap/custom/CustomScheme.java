/*
 * Source scheme that reads records from a given input format and turns each value into the
 * incoming tuple, ignoring keys. The sink side does nothing with outgoing entries. sourcePrepare
 * allocates one key and one value from the reader, and source refills them on every call, so
 * sourcePrepare must run first. Field names default to a single "line" field or come from a
 * comma-separated string.
 */
package cascading.solusi247.tap.custom;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.solusi247.TupleWritable;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class CustomScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {

	 /**
	  * Input format class set on the conf by sourceConfInit; null when a constructor without it is
	  * used.
	  */
	 public Class classInputFormat;
   private static final long serialVersionUID = 1L;
   
   public CustomScheme()
   {   
	   setSourceFields( new Fields( "line" ) );
   }
   
   public CustomScheme(String fields)
   {   
	   // Split on commas without trimming, so "a, b" names the fields "a" and " b".
	   String tmpFileds[]=fields.split(",");
	   setSourceFields( new Fields( tmpFileds ) );
   }
   
   public CustomScheme(Class classInputFormat)
   {
	  this.classInputFormat=classInputFormat;   
      setSourceFields( new Fields( "line" ) );
   }
   
   public CustomScheme(Class classInputFormat,String fields)
   {
	   this.classInputFormat=classInputFormat;   
	   String tmpFileds[]=fields.split(",");
	   setSourceFields( new Fields( tmpFileds ) );
   }
   
   public void sinkPrepare(FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall)
           throws IOException
   {
   }

   @SuppressWarnings("rawtypes")
   public void sink(FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall) {
   }

   @SuppressWarnings({"rawtypes", "unchecked"})
   public void sourcePrepare(FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall) {
      // allocate key & value instances that are re-used for all entries
      sourceCall.setContext(new Object[2]);
      // Both casts require the reader's key and value to be Writable instances.
      sourceCall.getContext()[0] = (Writable) sourceCall.getInput().createKey();
      sourceCall.getContext()[1] = (Writable) sourceCall.getInput().createValue();
   }

   public boolean source(FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall) throws IOException {
      Object key = (sourceCall.getContext())[0];
      Object value = (sourceCall.getContext())[1];
      // next fills the reused key and value in place; false means the input is exhausted.
      boolean result = sourceCall.getInput().next(key, value);

      if (!result) {
         return false;
      }
      
      if(value!=null)
      {
    	  if(value instanceof TupleWritable)
          {
    		  TupleWritable tw = (TupleWritable)value;
    		  // The tuple held by the writable becomes the whole entry.
    		  sourceCall.getIncomingEntry().setTuple(tw.get());
          }
          else if(value instanceof Text)
          {
        	  // Trimmed first, so a line of only whitespace takes the blank branch.
        	  String str=value.toString().trim();
              
        	  if(!str.equals(""))
              {
                  // only the part before the first separator is kept
                  String strs[]=str.split("\u00d2");
                  Tuple tuple=new Tuple();
                  // A one-element tuple whatever the number of source fields; a line with no
                  // separator is kept whole.
                  tuple.add(strs[0]);
                  sourceCall.getIncomingEntry().setTuple(tuple);
             }
              else
              {
            	  // A blank line still yields a record, a tuple holding one empty string, rather
            	  // than being skipped.
            	  sourceCall.getIncomingEntry().setTuple(new Tuple(""));
              }
        	  
          }
          else
          {
        	  Tuple tuple=new Tuple();
              // Stores the reused value object itself, which the next call to next refills.
              tuple.add(value);
              sourceCall.getIncomingEntry().setTuple(tuple);
          }  
      }
      return true;
     
   }
   
   /**
    * Uses the class given to the constructor. Only the constructors taking classInputFormat set
    * it; otherwise the job configuration's default input format is kept.
    */
   @Override
   public void sourceConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
      if (this.classInputFormat != null)
         conf.setInputFormat(this.classInputFormat);
   }
   
   /**
    * Sets nothing for the sink side.
    */
   @Override
   public void sinkConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
      
   }
}
