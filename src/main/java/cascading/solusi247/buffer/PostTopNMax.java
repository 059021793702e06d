/*
 * Collects, across all operate calls, the groups with the highest per-group maximum of one input
 * field, and writes them out once in flush. prepare must run first, because getmaxFieldIndex sets
 * fieldIndex, topCount and sorted from parameter. operate parses each value by the field's type
 * code and takes the group's largest. It then adds that value to topEntries, lets it replace the
 * smallest kept entry named by minKey and minValue, or drops it. flush can order the entries from
 * high to low, splits each key back into group fields, and reports input and output counts under
 * the label.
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
 * Keeps the topCount groups whose largest value is highest. Flush emits each one as its group
 * fields followed by that value. Groups are held in topEntries, keyed by their "|"-joined group
 * values.
 */
public class PostTopNMax extends BaseBuffer247 {

	/**
	 * Position of the ranked field within inputField; it stays 0 when the first parameter item
	 * matches no field name.
	 */
	private int fieldIndex=0;
	private int topCount=10;
	private String minKey="";
	private Comparable minValue=null;
	private int groupSize=0;
	private int sorted=1;
	private Comparable[] values;
	private String[] keys;
	/**
	 * Counts argument tuples whose field is non-null, not the pieces each one splits into.
	 */
	private long inputCount=0;
	private long  outputCount=0;
	private String label;
	private TupleEntryCollector outputCollector;
	private boolean firstCall=true;
	
	/**
	 * Maps each "|"-joined group key to its maximum; it never holds more than max(topCount, 1)
	 * entries.
	 */
	private HashMap topEntries = new HashMap();

	public PostTopNMax(Fields outFields) {
		super(1, outFields);
	}

	/**
	 * The collector saved here is the fallback flush uses when its own call gives none.
	 */
	public void prepare(FlowProcess flowProcess,OperationCall call)
	{
		// This call also sets topCount and sorted, so it has to come before any operate call.
		this.fieldIndex=this.getmaxFieldIndex();
		this.groupSize=this.groupField.split(",").length;
		this.outputCollector = ((BufferCall)call).getOutputCollector(); 
	}

	public void operate(FlowProcess flowProcess, BufferCall call) {

		if(firstCall)
		{
			firstCall=false;
			this.outputCollector = call.getOutputCollector();
		}

		TupleEntry group = call.getGroup();

		long localCounter = 0;

		Comparable maxTemp=null;

		for (Iterator arguments = call.getArgumentsIterator(); arguments.hasNext();) 
		{
			TupleEntry tupleEntry = (TupleEntry)arguments.next();
			String s = tupleEntry.getString(this.fieldIndex);
			
			if (s != null) {
				
				// One field value may carry several entries separated by "Ò"; each piece is parsed
				// and compared, but the tuple is counted once.
				String[] enteries = s.split("Ò");

                for(int i=0; i<enteries.length;i++) {
                    String p = enteries[i];

                	// Every piece uses the same type code, so compareTo always sees a single type;
                	// a piece that does not parse as the chosen number throws out of operate.
                	byte valueType=this.inputFieldType[this.fieldIndex];
					Comparable temp=null;
                    
                	// parse the value according to the field's type code
                	switch (valueType) {
					// Text values, here and under default, compare character by character, so "9"
					// ranks above "10".
					case 0:
						temp=new String(p);
						break;
					case 1:
						temp=(byte)Integer.parseInt(p);
						break;
					case 2:
						temp=(short)Integer.parseInt(p);
						break;
					case 3:
						temp=Integer.parseInt(p);
						break;
					case 4:
						temp=Long.parseLong(p);
						break;
					case 6:
						temp=Double.parseDouble(p);
						break;
					case 8:
						temp=Long.parseLong(p);
						break;
					case 9:
						temp=new Double(p);
						break;
					default:
						temp=new String(p);
						break;
					}
					if(maxTemp==null)
					{
						maxTemp=temp;
					}else
					{
						if(maxTemp.compareTo(temp)<0)
						{
							maxTemp=temp;
						}
					}
                }
                localCounter++;
            }

		}
		inputCount+=localCounter;

		if(maxTemp==null)
		{
			return;
		}

		String tempKey=joinGroup(group);

		// The first group is stored without consulting topCount, so a topCount of 0 still keeps
		// one entry.
		if(topEntries.isEmpty())
		{
			minKey=tempKey;
			minValue=maxTemp;
			topEntries.put(tempKey, maxTemp);
			return;
		}

		if(this.topEntries.size() < this.topCount)
		{
			//if value is smaller than min
			if(maxTemp.compareTo(minValue)<0)
			{
				minKey=tempKey;
				minValue=maxTemp;
			}

			topEntries.put(tempKey, maxTemp);
			return;
		}else
		{
			//if value is greater than min
			if(maxTemp.compareTo(minValue)>0)
			{
				// A strict comparison means a group that ties the current minimum does not
				// displace it; with topCount 2 and {A:5, B:3}, C:4 evicts B and the new minimum
				// becomes C at 4.
				replaceMinimum(tempKey, maxTemp);
			}

			return;
		}
	}

	/**
	 * Evicts minKey, stores the new entry, then rescans every kept entry to find the new minimum,
	 * so each replacement costs one pass over topCount entries.
	 */
	private void replaceMinimum(String key, Comparable temp) {
		topEntries.remove(minKey);
		topEntries.put(key, temp);

		minKey=null;

		for(Iterator it1 = topEntries.keySet().iterator(); it1.hasNext();)
		{
			String tempKey=(String)it1.next();

			Comparable tempValue=(Comparable)topEntries.get(tempKey);

			if (minKey == null)
			{
				minKey=tempKey;
				minValue=tempValue;
			}else
			{
				if(tempValue.compareTo(minValue)<0)
				{
					minKey=tempKey;
					minValue=tempValue;
				}
			}
		}

	}

	public void flush(FlowProcess flowProcess, OperationCall call)
	{


		keys=new String[topEntries.size()];
		values=new Comparable[topEntries.size()];

		int rowCount=0;

		for(Iterator it= topEntries.keySet().iterator(); it.hasNext();)
		{
			rowCount++;

			String keyTemp=(String)it.next();
			Comparable valueTemp=(Comparable)topEntries.get(keyTemp);
			if(this.sorted==1)
			{ //Sort in reverse
				Comparable tempValue=valueTemp;
				if(rowCount==1)
				{
					this.keys[rowCount-1]=keyTemp;
					this.values[rowCount-1]=valueTemp;
				}else
				{
					// Insertion sort: pos walks left from the slot before the new row, shifting
					// each smaller value one place right. Adding 4 to [5,3] shifts 3 and stops at
					// 5, giving [5,4,3].
					int pos=rowCount;
					pos=pos-1;
					boolean done=false;
					while (done==false)
					{
						pos=pos-1;
						Comparable pos1Value=this.values[pos];
						if(pos1Value.compareTo(tempValue)<0)
						{
							this.values[pos+1]=this.values[pos];
							this.keys[pos+1]=this.keys[pos];
						}else
						{
							done=true;
						}
						if(pos==0)
						{
							done=true;
						}
					}
					// This check handles index 0 when the new value exceeds all others: adding 7
					// to [5,3] ends with values[0]=5 below 7, so 7 goes first, giving [7,5,3].
					// Equal values land after the existing ones.
					if (this.values[pos].compareTo(tempValue)<0)
					{
						this.values[pos+1]=this.values[pos];
						this.keys[pos+1]=this.keys[pos];
						this.values[pos]=tempValue;
						this.keys[pos]=keyTemp;
					}else
					{
						this.values[pos+1]=tempValue;
						this.keys[pos+1]=keyTemp;
					}
				}
			}else
			{
				this.keys[rowCount-1]=keyTemp;
				this.values[rowCount-1]=valueTemp;
			}
		}

		long localCounter=0;

		for(int i = 0; i < this.keys.length; i++)
		{
			String tempHashKey=this.keys[i];
			Comparable tempValue=this.values[i];

			Tuple tempTuple=new Tuple();

			String[] strGroup=splitKey(tempHashKey);

			for(int j=0;j<strGroup.length;j++)
			{
				tempTuple.add(strGroup[j]);
			}

			tempTuple.add(tempValue);

			BufferCall tempCall=(BufferCall)call;

			// Prefer the collector on the flush call and fall back to the one saved earlier.
			if (tempCall.getOutputCollector()!=null)
			{
				((BufferCall)call).getOutputCollector().add(tempTuple);
			}else
			{
				this.outputCollector.add(tempTuple);
			}


			localCounter++;
		}
		outputCount+=localCounter;
		try
		{
			if(Helper.methodExist(this, "getLabel"))
				label = getLabel();
		}catch(Exception e)
		{
		}
		if(label!=null && !label.trim().equals(""))
		{
			flowProcess.increment(label, "OutputRecord", outputCount);
			flowProcess.increment(label, "InputRecord", inputCount);

		}

		// The counters are reset whether or not a label was found; topEntries is left as it is, so
		// it still holds its entries after flush.
		inputCount=0;
		outputCount=0;

	}

	/**
	 * Reads parameter as "field,count,flag": "price,5,YES" picks the position of price, keeps 5
	 * groups and sorts them. Missing items keep the defaults, and a count that does not parse
	 * leaves 10.
	 */
	private int getmaxFieldIndex()
	{

		int toReturn=0;

		String[] fieldList=this.inputField.split(",");
		String[] paramList=this.parameter.split(",");

		for(int i=0;i<fieldList.length;i++)
		{

			String tempField=fieldList[i].trim();

			if(tempField.equals(paramList[0].trim()))
			{
				toReturn=i;
				break;
			}
		}




		if(paramList.length>1)
		{
			try{
				this.topCount=Integer.parseInt(paramList[1].trim());
			}catch(Exception e)
			{
			}
		}

		if (paramList.length>2)
		{
			// The flag is not trimmed and "Y" is case-sensitive, so " YES" or "y" turns sorting
			// off.
			if(paramList[2].equalsIgnoreCase("YES") || paramList[2].equals("Y"))
			{
				this.sorted=1;
			}else
			{
				this.sorted=0;
			}
		}


		return toReturn;
	}

	/**
	 * Group values are joined with "|"; splitKey splits into at most groupSize parts.
	 */
	private static String joinGroup(TupleEntry group)
	{
		String toReturn="";
		int groupSize=group.size();

		for (int i=0;i<groupSize;i++){

			String groupString=group.getString(i);

			if(i==0)
			{
				toReturn=""+groupString;
			}else
			{
				toReturn=toReturn+"|"+groupString;
			}
		}

		return toReturn;
	}

	/**
	 * Splits into at most groupSize parts; a key with fewer parts is padded with "".
	 */
	private String[] splitKey(String strGroup) {

		String toReturn[]= new String[this.groupSize];

		int controller=0;

		// A positive limit keeps trailing empty parts, so "a|" gives ["a", ""]; any "|" beyond
		// groupSize-1 stays inside the last part.
		String[] temp=strGroup.split("\\|", this.groupSize);

		for(int j=0;j<temp.length;j++)
		{
			toReturn[controller]=temp[j];
			controller++;
		}
		if(temp.length<this.groupSize)
		{
			for(int j=temp.length;j<this.groupSize;j++)
			{
				toReturn[controller]="";
				controller++;
			}
		}

		return toReturn;
	}

}
