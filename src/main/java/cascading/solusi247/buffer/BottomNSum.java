/*
 * Ranks groups by the sum of one argument field and keeps the maxSize groups with the lowest sums.
 * prepare reads the field, count and sort flag from the parameter. operate sums each group, joins
 * the group values with "|" into a key and updates topEntries, tracking the largest kept entry in
 * maxKey and maxSum. flush copies the map into parallel arrays, optionally ordered, and emits one
 * tuple per kept group: its split key fields, then the sum converted to the last output field
 * type. Input and output counts go to counters under the label and are then zeroed.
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
 * Per group, sums the value field as doubles and keeps the maxSize groups with the lowest sums,
 * emitting them all in flush. The sum starts at 0, so a group without arguments counts as 0.
 */
public class BottomNSum extends BaseBuffer247
{
	/**
	 * valueIndex is the argument position summed; groupFieldCount fixes how many fields splitKey
	 * returns; sortedOutput is 1 when flush must order its output.
	 */
	private int valueIndex=0, maxSize=10, groupFieldCount=0, sortedOutput=0;
	private String maxKey="";
	private double maxSum=0;
	private double[] sums;
	private String[] keys;
	private long inputCount = 0, outputCount = 0;
	private String label;
	private TupleEntryCollector outputCollector;
	private boolean firstCall = true;
	private HashMap topEntries = new HashMap();
	public BottomNSum(Fields fieldDeclaration) {
		super(1,fieldDeclaration);
	}
	@Override
	public void prepare(FlowProcess process, OperationCall operation) {
		// Parsing the parameter also sets maxSize and sortedOutput.
		valueIndex = getSumFieldIndex(); 
		// Counts the comma-separated names in groupField, so "a,b" gives 2; splitKey cuts every
		// key into that many fields.
		groupFieldCount = BottomNSum.this.groupField.split(",").length;
		outputCollector = ((BufferCall)operation).getOutputCollector();
	}
	
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) 
	{
		// Replaces the collector cached in prepare with the one from the first buffer call.
		// Flush uses it when its own call has no collector.
		if (firstCall==true)
		{
			firstCall = false;
			outputCollector = bufferCall.getOutputCollector();
		}
		TupleEntry group = bufferCall.getGroup();
		int groupCount= group.size();
		double sum = 0;
		Iterator arguments = bufferCall.getArgumentsIterator();
		long input = 0;
		while(arguments.hasNext()) {
			TupleEntry arg = (TupleEntry) arguments.next();
			sum= sum+arg.getDouble(valueIndex);
			input++;
		}//end while
		inputCount=inputCount+input;
		
		// Joined with "|" and split again by splitKey into at most groupFieldCount parts.
		String curKey = "";
		for(int q=0; q<groupCount; q++)
		{
			String curToken = group.getString(q);
			if (q==0)
			{
				curKey = "" + curToken;
			}else
			{
				curKey = curKey+"|"+curToken;
			}
		}
		
		if (topEntries.isEmpty())
		{
			maxKey = curKey;
			maxSum = sum;
			topEntries.put(curKey, sum);
		}else
		{
			// Until the map holds maxSize groups, every group enters and maxSum can only rise.
			// Once it is full, only a sum strictly below maxSum evicts the largest entry. With
			// maxSize 2 and sums 5, 9, 7, 8: 5 and 9 enter with max 9, then 7 replaces 9 and the
			// max becomes 7, and 8 is dropped because it is not below 7.
			if (topEntries.size() < maxSize)
			{
				if (sum > maxSum)
				{
					maxKey = curKey;
					maxSum = sum;
				}			
				topEntries.put(curKey, sum);
			}else
			{
				if (sum < maxSum)
				{
					replaceLargest(curKey,sum);
				}		
			}
		}		
	}
	
	/**
	 * Evicts the entry at maxKey, inserts the new group, then rescans every kept entry for the new
	 * largest. The comparison is strict, so on a tie the first entry met in HashMap order wins.
	 */
	private void replaceLargest(String curKey, double sum)
	{
		topEntries.remove(maxKey);
		topEntries.put(curKey,sum);
		maxKey=null;
		Iterator iterator = topEntries.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = (String)iterator.next();
			Double value = (Double)topEntries.get(key);
			if (maxKey == null)
			{
				maxKey = key;
				maxSum = value.doubleValue();
			}else
			{
				if (value > maxSum)
				{
					maxKey = key;
					maxSum = value.doubleValue();
				}
			}
		}		
	}
	
	
	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) 
	{
		keys = new String[topEntries.size()];
		sums = new double[topEntries.size()];
		Iterator iterator = topEntries.keySet().iterator();
		int index=0;
		while (iterator.hasNext())
		{
			index++;
			String curKey = (String)iterator.next();
			Double curSum = (Double)topEntries.get(curKey);
			// With sorting on, each entry is inserted into the already placed prefix, so the
			// arrays end in descending sum order, largest first. Without it they follow HashMap
			// iteration order.
			if (sortedOutput==1)
			{				
				if (index==1)
				{
					keys[index-1] = curKey;
					sums[index-1] = curSum.doubleValue();
				}else
				{
					// Walks back from the end, shifting placed sums smaller than curSum one slot
					// right; an equal sum stops the walk, so the new entry lands after it. Placing
					// 6 into [7, 5]: 5 shifts to slot 2, 7 stops the walk, and 6 takes slot 1,
					// giving [7, 6, 5].
					int cnt = index-1;
					boolean stop = false;
					while (stop==false)
					{
						cnt--;
						double checkVal = sums[cnt];
						if (checkVal < curSum)
						{
							sums[cnt+1] = sums[cnt];
							keys[cnt+1] = keys[cnt];
						}else
						{
							stop=true;
						}
						if (cnt==0)
						{
							stop=true;
						}
					}
					// This branch is taken when the walk reached slot 0 and that slot is still
					// smaller, so the new entry takes slot 0: placing 7 into [5] gives [7, 5].
					if (sums[cnt] < curSum)
					{
						sums[cnt+1] = sums[cnt];
						keys[cnt+1] = keys[cnt];
						sums[cnt] = curSum.doubleValue();
						keys[cnt] = curKey;
					}else
					{
						sums[cnt+1] = curSum;
						keys[cnt+1] = curKey;						
					}				
				}
				
			}else
			{
				keys[index-1] = curKey;
				sums[index-1] = curSum.doubleValue();
			}
		}	
		
		long out = 0;
		for(int q=0; q<keys.length; q++)
		{
			String curKey = keys[q];
			Double curSum = sums[q];
	
			Tuple toBeEmitted = new Tuple();
			
			String[] splitKey = splitKey(curKey);		
			for(int w=0; w<splitKey.length; w++)
			{		
				toBeEmitted.add(splitKey[w]);
			}	
			
			// Types 1, 2, 3, 4 and 8 cast the double, which truncates 12.7 to 12; the byte cast
			// also wraps, so 300.0 becomes 44. Type 6 keeps a Double, and 0 or any other value
			// gives the double's string, such as "12.7".
			int refType = this.outputFieldType[this.outputFieldType.length-1];
			Comparable resultVal = null;
			switch (refType)
			{
			case 0:
				resultVal= curSum.toString();
				break;
			case 1:
				resultVal= new Byte((byte)curSum.doubleValue());
				break;
			case 2:
				resultVal= new Short((short)curSum.doubleValue());
				break;
			case 3:
				resultVal= new Integer((int)curSum.doubleValue());
				break;
			case 4:
				resultVal= new Long((long)curSum.doubleValue());
				break;
			case 6:
				resultVal= new Double(curSum.doubleValue());
				break;
			case 8:
				resultVal= new Long((long)curSum.doubleValue());
				break;
			default:
				resultVal= curSum.toString();
				break;				
			}
			toBeEmitted.add(resultVal);
			BufferCall bufCall = (BufferCall) operationCall;
			if (bufCall.getOutputCollector()!=null)
			{
				bufCall.getOutputCollector().add(toBeEmitted);
			}else
			{
				outputCollector.add(toBeEmitted);
			}
			out++;
		} 
		outputCount=outputCount+out;
		try
		{
			if (Helper.methodExist(this,"getLabel"))
			{
				label=getLabel();
			}
		}catch(Exception e)
		{
		}
		// Counters are written only for a non-blank label. The counts are zeroed either way, so a
		// later flush does not report them again.
		if ((label!=null) && (!label.trim().equals("")))
		{
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}	
		inputCount=0;
		outputCount=0;
	}
	
	/**
	 * Parameter format is "field,count,sortFlag". An unknown field means index 0. The count is
	 * trimmed; an unparsable count keeps the previous maxSize, 10 initially. Only "YES" in any
	 * case, or exactly "Y", sorts.
	 */
	private int getSumFieldIndex()
	{
		int ndx = 0;	
		String[] fieldArrs = inputField.split(",");
		String[] parameters = parameter.split(",");
		for(int e=0; e<fieldArrs.length; e++)
		{
			String curField = fieldArrs[e].trim();				
			if (curField.equals(parameters[0].trim()))
			{
				ndx = e;
				break;
			}
		}
		
	
		if (parameters.length>1)
		{	
			try
			{
				maxSize = Integer.parseInt(parameters[1].trim());		
			}catch(Exception e)
			{					
			}
		}		
		if (parameters.length>2)
		{	
			if ((parameters[2].equalsIgnoreCase("YES")) || (parameters[2].equals("Y")))
			{
				sortedOutput=1;
			}else
			{
				sortedOutput=0;
			}
		}		
		return ndx;
	}
	
	private String[] splitKey(String curKey)
	{
		String[] reval = new String[groupFieldCount];
		// The limit keeps extra "|" characters in the last part: with groupFieldCount 2, "a|b|c"
		// gives ["a", "b|c"].
		String[] splits = curKey.split("\\|", groupFieldCount);
		int q=0;
		for(int w=0; w<splits.length; w++)
		{
			reval[q]=splits[w];
			q++;
		}
		// A key with fewer parts than groupFieldCount has its remaining group fields filled
		// with "".
		if (splits.length < groupFieldCount)
		{
			for(int w=splits.length; w<groupFieldCount; w++)
			{
				reval[q] = "";
				q++;
			}
		}
		return reval;
	}
}
