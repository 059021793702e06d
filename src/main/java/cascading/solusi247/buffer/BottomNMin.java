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
 * Per group, takes the smallest value of the compare field and keeps the maxSize groups whose
 * minimum is lowest. Nothing is emitted per group; all kept groups are emitted together in
 * flush.
 */
public class BottomNMin extends BaseBuffer247
{
	private int compareIndex = 0, maxSize = 10, groupFieldCount=0, sortedOutput=0;
	private String maxKey = "";
	private Comparable[] values;
	private Comparable maxValue = null;
	private String[] keys;
	private TupleEntryCollector outputCollector;
	private boolean firstCall = true;
	private long inputCount = 0, outputCount = 0;
	private String label;
	private HashMap topEntries = new HashMap();
	
	public BottomNMin(Fields fieldDeclaration) {
		super(1,fieldDeclaration);
	}
	
	@Override
	public void prepare(FlowProcess process, OperationCall operationCall) {
		compareIndex = getminFieldIndex();
		groupFieldCount = BottomNMin.this.groupField.split(",").length;
		outputCollector = ((BufferCall)operationCall).getOutputCollector(); 
	}
	
	@Override
	public void operate(FlowProcess process, BufferCall bufferCall) 
	{
		// Replaces the collector cached in prepare with the one from the first buffer call.
		// Flush falls back to it when its own call has no collector.
		if (firstCall==true)
		{
			firstCall = false;
			outputCollector = bufferCall.getOutputCollector(); 
		}
		TupleEntry group = bufferCall.getGroup();
		int groupCount= group.size();
		
		Comparable min = null;
		Iterator arguments = bufferCall.getArgumentsIterator();
		long input = 0;
		while(arguments.hasNext()) {
			TupleEntry arg = (TupleEntry) arguments.next();
			Comparable minCandidate = (Comparable)arg.getObject(compareIndex);
			if (minCandidate==null)
			{
				// A null value is counted but never becomes the minimum.
			}else if (min==null)
			{
				min = minCandidate;
			}else
			{
				if (min.compareTo(minCandidate)>0)
				{
					min = minCandidate;
				}
			}
			input++;
		}//end while
		inputCount=inputCount+input;
		// A group with no non-null value is not ranked.
		if (min==null)
		{
			return;
		}
		
		// Group values are joined with "|" and splitKey splits them again into at most
		// groupFieldCount parts.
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
			maxValue = min;
			topEntries.put(curKey, min);
		}else
		{
			// maxKey and maxValue always name the largest minimum kept. Once the map is full, one
			// comparison decides whether a new group qualifies.
			if (topEntries.size() < maxSize)
			{
				if (min.compareTo(maxValue)>0)
				{
					maxKey = curKey;
					maxValue = min;
				}			
				topEntries.put(curKey, min);
			}else
			{
				// The comparison is strict: a group that ties the current largest is dropped and
				// the earlier group stays.
				if (min.compareTo(maxValue)<0)
				{
					replaceLargest(curKey,min);
				}		
			}
		}	
	}
	
	/**
	 * Swaps out the largest entry, then rescans every kept entry (at most maxSize) to find the new
	 * largest.
	 */
	private void replaceLargest(String curKey, Comparable min)
	{
		
		topEntries.remove(maxKey);
		topEntries.put(curKey,min);
		maxKey = "";
		boolean first = true;
		Iterator iterator = topEntries.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = (String)iterator.next();
			Comparable value = (Comparable)topEntries.get(key);
			if (first)
			{
				first = false;
				maxKey = key;
				maxValue = value;
			}else
			{
				if (value.compareTo(maxValue)>0)
				{
					maxKey = key;
					maxValue = value;
				}
			}
		}		
	}
	
	@Override
	public void flush(FlowProcess flowProcess, OperationCall operationCall) 
	{
		keys = new String[topEntries.size()];
		values = new Comparable[topEntries.size()];
		Iterator iterator = topEntries.keySet().iterator();
		int index=0;
		while (iterator.hasNext())
		{
			index++;
			String curKey = (String)iterator.next();
			Comparable curValue = (Comparable)topEntries.get(curKey);
			// Insertion sort, largest minimum first. For example, inserting 4 into [5, 3] shifts 3
			// right and gives [5, 4, 3]. Without the flag, order follows HashMap iteration, which
			// is unspecified.
			if (sortedOutput==1)
			{				
				if (index==1)
				{
					keys[index-1] = curKey;
					values[index-1] = curValue;
				}else
				{
					int cnt = index-1;
					boolean stop = false;
					while (stop==false)
					{
						cnt--;
						Comparable checkVal = values[cnt];
						if (checkVal.compareTo(curValue)<0)
						{
							values[cnt+1] = values[cnt];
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
					// The scan stops at a larger-or-equal value or at slot 0. This check decides
					// whether slot 0 itself moves down.
					if (values[cnt].compareTo(curValue)<0)
					{
						values[cnt+1] = values[cnt];
						keys[cnt+1] = keys[cnt];
						values[cnt] = curValue;
						keys[cnt] = curKey;
					}else
					{
						values[cnt+1] = curValue;
						keys[cnt+1] = curKey;						
					}				
				}
				
			}else
			{
				keys[index-1] = curKey;
				values[index-1] = curValue;
			}
		}	
		
		long out = 0;
		for(int q=0; q<keys.length; q++)
		{
			String curKey = keys[q];
			Comparable curValue= values[q];
	
			Tuple toBeEmitted = new Tuple();
			
			String[] splitKey = splitKey(curKey);		
			for(int w=0; w<splitKey.length; w++)
			{		
				toBeEmitted.add(splitKey[w]);
			}	
			toBeEmitted.add(curValue);	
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
		// Counters are reported only when getLabel exists and returns a non-blank label, and a
		// failing lookup is ignored. Both totals are reset afterwards.
		try
		{
			if (Helper.methodExist(this,"getLabel"))
			{
				label=getLabel();
			}
		}catch(Exception e)
		{
		}
		if ((label!=null) && (!label.trim().equals("")))
		{
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);
		}	
		inputCount=0;
		outputCount=0;
	}
	
	/**
	 * Parameter format is "field,count,sortFlag". An unknown field falls back to index 0. An
	 * unparsable count keeps the previous maxSize (10 initially); the count is trimmed, so " 5"
	 * gives 5. Only "YES" in any case, or exactly "Y", enables sorting.
	 */
	private int getminFieldIndex()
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
		String[] splits = curKey.split("\\|", groupFieldCount);
		int q=0;
		for(int w=0; w<splits.length; w++)
		{
			reval[q]=splits[w];
			q++;
		}
		// A key with fewer parts than groupFieldCount is padded with "" for the missing group
		// fields.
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
