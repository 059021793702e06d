/*
 * Averages, per group, the numbers packed into one argument field and keeps only the topN groups
 * with the highest averages across all groups this instance sees. prepare parses the parameter
 * into the field index, topN and sort flag, and records how many group fields there are. Each
 * operate call averages one group and admits it into the shared averages map. While doing so it
 * tracks the current minimum in minKey and minValue, so replaceMinEntry can evict it. flush orders
 * the kept groups and splits each key back into group columns. It then converts the average to the
 * last output field's type, emits the tuples and publishes the record counters.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;
import cascading.tuple.TupleEntryCollector;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the topN groups with the highest average over every group this instance sees. Nothing is
 * emitted in operate; all output happens in flush.
 */
public class PostTopNAvg extends BaseBuffer247 {
    private int avgFieldIndex =0; 
	   private int topN = 10;
	   /**
	    * Once averages is non-empty, minKey and minValue describe its smallest entry. The
	    * admission tests in operate and replaceMinEntry rely on this.
	    */
	   private String minKey = "";
	   private double minValue = 0.0;
	   private int groupFieldCount =0;
	   /**
	    * 1 emits groups by descending average. 0 emits them in HashMap iteration order.
	    */
	   private int sortEnabled=1;
	   private double[] values;
	   private String[] keys;	   
	   private long inputCount = 0;
	   private long outputCount = 0;
	   private String label;
	   private TupleEntryCollector collector;
	   private boolean firstCall = true;

	   private HashMap averages = new HashMap();
	   
	   public PostTopNAvg(Fields fields)
	   {
	      super(1, fields);
	   }

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		avgFieldIndex = getavgFieldIndex();
		 String[] grpFlds =groupField.split(",");
		 groupFieldCount =grpFlds.length;
		 // prepare takes an early collector by casting its call to BufferCall. The first operate
		 // call replaces it.
		 collector  = ((BufferCall) operationCall).getOutputCollector();
		}
	  public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
	      // The collector from the first operate call is kept as a fallback for flush.
	      if (firstCall) {
	          firstCall = false;
	          collector = bufferCall.getOutputCollector();
	        }
	      TupleEntry groupEntry = bufferCall.getGroup();
	      double sumAvg=0.0;
	      long valueCount =0;
	      long cnt=0;
	         Iterator itr = bufferCall.getArgumentsIterator();
	         while (itr.hasNext()) {
	            TupleEntry tupleEntry = (TupleEntry) itr.next();
	            String val = tupleEntry.getString(avgFieldIndex);
	            if (val != null) {
	            	// Each part is parsed separately. A part that fails prints a stack trace and
	            	// adds nothing to the sum, but still increments valueCount, so "4Ò6Òx"
	            	// averages 10/3.
	            	String[] vals =val.split("Ò");
	            	for(int i =0 ; i<vals.length; i++){
	            		try{
	            		double	dVal =Double.parseDouble(vals[i]);
	            		sumAvg+=dVal;
	            		}
	            		catch(Exception E){
	            		E.printStackTrace();	
	            		}
	            		
	            		valueCount++;
	            	}
	            	cnt++;
	            } // end if
	         } // end while
	       
	            // inputCount counts tuples whose field is non-null, not the individual values.
	            inputCount +=cnt;
			    String gtkey ="";
			 
			    // Group values are joined by "|" without escaping, and null becomes the text
			    // "null". splitGroupKey relies on its split limit to keep a pipe inside the last
			    // column.
			    for(int g = 0, sz=groupEntry.size(); g < sz; g++)
			    {
			        String tmp = groupEntry.getString(g);
			        if (g == 0) gtkey = "" + tmp;
			        else
			            gtkey = gtkey + "|" + tmp;
			    }
			    String key = gtkey;
			   // A group with no non-null values divides 0.0 by 0, giving NaN, which lessThan
			   // ranks below every number.
			   double average =(sumAvg)/ valueCount;
			    // An empty map marks the very first group. Until topN groups are held, every
			    // group is added and the minimum is tracked.
			    if (averages.isEmpty()) {
		            minKey = key;
		            minValue = average;
		            averages.put(key,average);
		            
		         } else if (averages.size() < topN) {
		            if (lessThan(average, minValue)) {
		               minKey = key;
		               minValue = average;
		            } // end if
		            averages.put(key, average);
		         } else if (lessThan(minValue, average)) {
		            replaceMinEntry(key, average);
		         } // end if-else
	 	      }
	  /**
	   * Drops the current minimum, inserts the new entry, then rescans every entry to find the new
	   * minimum. With topN 2 and {a:3, b:5}, the minimum is a. A new c:4 removes a, giving {b:5,
	   * c:4} with minimum c.
	   */
	  private void replaceMinEntry(String key, double value)
	   	   {
	   	      
	   	      averages.remove(minKey);
	   	     

	   	      averages.put(key, value);

	   	      minKey = null;

	   	      for (Iterator it = averages.keySet().iterator(); it.hasNext();)
	   	      {
	   	         String thisKey = (String) it.next();
	   	         Double val = (Double) averages.get(thisKey);

	   	         if (minKey == null)
	   	         {
	   	            minKey = thisKey;
	   	            minValue = val;
	   	         } // end if
	   	         else
	   	         {
	   	            if (lessThan(val, minValue))
	   	            {
	   	               minKey = thisKey;
	   	               minValue = val;
	   	            } // end if
	   	         } // end if-else
	   	      } // end for
	   	   }
	  /** Orders averages with NaN below every number. */
	  private static boolean lessThan(double a, double b) {
	      // lessThan(NaN, 1) is true, lessThan(1, NaN) is false, and lessThan(NaN, NaN) is false.
	      return !Double.isNaN(b) && (Double.isNaN(a) || a < b);
	  }
	  @Override
	  public void flush(FlowProcess flowProcess, OperationCall operationCall)
	   {
  
	      // Builds the arrays by insertion sort, descending. Each new value shifts smaller entries
	      // one slot toward the end. Inserting 4 into [5, 3]: y steps to 1, where 3 < 4 moves 3 to
	      // slot 2, then stops at 5 and places 4 in slot 1, giving [5, 4, 3]. The check after the
	      // loop covers a walk that reaches slot 0, where the value may belong in front. Equal
	      // values keep HashMap iteration order.
	      keys = new String[averages.size()];
	   	  values = new double[averages.size()];
	   	  int x = 0;
	   	      Iterator it = averages.keySet().iterator();
	   	      while (it.hasNext()) {
	   	         x++;
	   	         String thisKey = (String) it.next();
	   	         Double val = (Double) averages.get(thisKey);
	   	        
	   	         if (sortEnabled == 1) {
	   	            if (x == 1) {
	   	               keys[x - 1] = thisKey;
	   	               values[x - 1] = val;
	   	            } else {
	   	               int y = x - 1;
	   	               boolean done = false;

	   	               while (!done) {
	   	                  y--;
	   	                  if (values[y] < val) {
	   	                     values[y + 1] = values[y];
	   	                     keys[y + 1] = keys[y];
	   	                  } else {
	   	                     done = true;
	   	                  } // end if-else
	   	                  if (y == 0) {
	   	                     done = true;
	   	                  } // end if
	   	               } // end while

	   	            if (values[y] < val) {
	   	               values[y + 1] = values[y];
	   	               keys[y + 1] = keys[y];

	   	               values[y] = val;
	   	               keys[y] = thisKey;
	   	            } else {
	   	               values[y + 1] = val;
	   	               keys[y + 1] = thisKey;
	   	            } // end if-else
	   	            } // end if-else
	   	         } else {
	   	            keys[x - 1] = thisKey;
	   	            values[x - 1] = val;
	   	         } // end if-else
	   	      } // end while
	   	      
	   	  

	   	      long emitted = 0;
	   	      
	   	   for (int i = 0; i < keys.length; i++) {
	      	      String key = keys[i];
	      	      Double val = (Double) values[i];
	      	      Tuple tuple = new Tuple();
	      	      // Rebuilds the group columns so each output tuple starts with the group values,
	      	      // followed by the average.
	      	      String[] groupFlds =splitGroupKey(key);
	      	      for (int x1=0;x1<groupFlds.length;x1++){
	      		  tuple.add(groupFlds[x1]);
	      	      }
	      	     // The average is converted to the type of the last output field. Integer types
	      	     // truncate toward zero, so 3.7 becomes 3 and -3.7 becomes -3. Codes 6 and 9 keep
	      	     // a Double, while string and unknown codes give its decimal text.
	      	     byte lifNumberFieldType = outputFieldType[outputFieldType.length - 1];
	      	  Comparable lifNumber = null;
	      	  switch (lifNumberFieldType) {
	      	  case 0: // STRING
	      	     lifNumber = new StringBuilder().append(val).toString();
	      	     break;
	      	  case 1: // BYTE
	      	     lifNumber = (byte) (double) val;
	      	     break;
	      	  case 2: // SHORT
	      	     lifNumber = (short) (double) val;
	      	     break;
	      	  case 3: // INTEGER
	      	     lifNumber = (int) (double) val;
	      	     break;
	      	  case 4: // LONG
	      	     lifNumber = (long) (double) val;
	      	     break;
	      	  case 6: // DOUBLE
	      	     lifNumber = (double) val;
	      	     break;
	      	  case 9: // DOUBLE
	      	      lifNumber = new Double(val);
	      	      break;
	      	  case 8: // LONG
	      	     lifNumber = (long) (double) val;
	      	     break;
	      	  default:
	      	     lifNumber = new StringBuilder().append(val).toString();
	      	   }// end switch

	      	   tuple.add(lifNumber);

	      	   // Uses the flush call's collector when it has one, otherwise the one saved from
	      	   // operate.
	      	   if (((BufferCall) operationCall).getOutputCollector() != null) {
	      	         ((BufferCall) operationCall).getOutputCollector().add(tuple);
	      	      } else {
	      	         collector.add(tuple);
	      	      } // end if-else
	      	      emitted++;
	   	   }
	   	   // Counters are published here instead of in cleanup, and only under a non-blank label,
	   	   // then reset.
	   	   outputCount+=emitted;
	      	try {
	      	    if (Helper.methodExist(this, "getLabel")) {
	      	        label = getLabel();
	      	    }
	      	} catch (Exception e) {
	      	}
	      	
	   	   if (label != null && !label.trim().equals("")) {
	   		 flowProcess.increment(label, "OutputRecord", outputCount);
	   		 flowProcess.increment(label, "InputRecord", inputCount);
	   	      } // end if
	      	inputCount = 0;
	      	outputCount = 0;
	       }

	   private int getavgFieldIndex() { 
	       String[] fieldNames = inputField.split(",");
	      
	       // The parameter has the form "field[,topN[,sort]]". An unparsable topN keeps 10.
	       // Sorting stays on only for "YES" in any case or an exact "Y"; anything else, including
	       // "y" or " Y", turns it off.
	       String[] par = parameter.split(",");
	       int idx = 0;
	       for(int i =0 ; i<fieldNames.length; i++){
	    	   String tmpField =fieldNames[i].trim();
	    	   if(tmpField.equals(par[0].trim())){
	    		    idx =i;
	    		    break;
	    	   }
	       }
	       if(par.length>1){
	       try{
	    	    topN=Integer.parseInt(par[1].trim());
	       }
	       catch(Exception E){
	       }
	       }
	       if(par.length>2){
	    	   if(par[2].equalsIgnoreCase("YES")||par[2].equals("Y")){
	    		  sortEnabled=1; 
	    	   }
	    	   else
		     sortEnabled=0;
	       }
	       return idx;
	   }
	   
	   /**
	    * Rebuilds exactly groupFieldCount columns. The split is limited to groupFieldCount parts,
	    * and any missing parts are padded with "".
	    */
	   private String[]  splitGroupKey(String key ){
	       String[] columns = new String[groupFieldCount];
	       int idx=0;
	       // Example with groupFieldCount 2: key "a|b|c" gives ["a", "b|c"], and key "a" gives
	       // ["a"], which is then padded to ["a", ""].
	       String[] grpFlds =key.split("\\|", groupFieldCount);
	       for(int i =0;i<grpFlds.length;i++){
	    	   columns[idx] =grpFlds[i];
	    	   idx++;
	       }
	       if(grpFlds.length<groupFieldCount){
	       for(int i =idx; i<groupFieldCount;i++){
	    	   columns[i] ="";
	    	   idx++;
	       }
	       }
	     return columns;
	       
	   }
}
