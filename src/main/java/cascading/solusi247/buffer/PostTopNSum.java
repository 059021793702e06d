/*
 * Sums one input field per group and keeps, across all operate calls, the topCount groups with the
 * largest totals in topEntries as Double values. prepare must run first, because getSumFieldIndex
 * sets fieldIndex, topCount and sorted from parameter. Totals are summed as double, and flush
 * converts each one to the type code of the last output field before writing it after its group
 * fields.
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

public class PostTopNSum extends BaseBuffer247 {

	private int fieldIndex=0;
	private int topCount=10;
	private String minKey="";
	private double minValue=0;
	private int groupSize=0;
	private int sorted=1;
	private double[] values;
	private String[] keys;
	private TupleEntryCollector outputCollector;
	private boolean firstCall=true;
	private long inputCount=0,outputCount=0;
	private String label;
	
	private HashMap topEntries = new HashMap();
	
	public PostTopNSum(Fields outFields) {
		super(1, outFields);
	}

	/**
	 * The collector saved here is the fallback flush uses when its own call gives none.
	 */
	public void prepare(FlowProcess flowProcess,OperationCall call)
	{
		this.fieldIndex=this.getSumFieldIndex();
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

		int size=group.size();

		long localCounter = 0;

		// Starts at 0, so a group with no values still gets a total of 0 and is ranked.
		double sumTemp=0;

		for (Iterator arguments = call.getArgumentsIterator(); arguments.hasNext();) 
		{
			TupleEntry tupleEntry = (TupleEntry)arguments.next();
			String s = tupleEntry.getString(this.fieldIndex);

			if (s != null) {

				String[] enteries = s.split("Ò");

                for(int i=0; i<enteries.length;i++) {
                    String p = enteries[i];

                    // A piece that does not parse, such as the "" from an empty field, is printed
                    // and skipped, while its tuple is still counted.
                    try{
                    	sumTemp=sumTemp+Double.parseDouble(p);
                    }catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                }

                localCounter++;
            }

		}

		inputCount+=localCounter;

		// Key format must match splitKey: group values joined by "|".
		String tempKey="";
		
		// A null group value enters the key as the text "null".
		for (int i=0;i<size;i++){
			
			String groupString=group.getString(i);
			
			if(i==0)
			{
				tempKey=""+groupString;
			}else
			{
				tempKey=tempKey+"|"+groupString;
			}
		}
		
		// The first group is stored regardless of topCount, so a topCount of 0 still keeps one
		// entry.
		if(topEntries.isEmpty())
		{
			minKey=tempKey;
			minValue=sumTemp;
			topEntries.put(tempKey, new Double(sumTemp));
			return;
		}
		
		if(this.topEntries.size() < this.topCount)
		{
			//if value is smaller than min
			if(sumTemp<minValue)
			{
				minKey=tempKey;
				minValue=sumTemp;
			}
			
			topEntries.put(tempKey, new Double(sumTemp));
			return;
		}else
		{
			//if value is greater than min
			if(sumTemp>minValue)
			{
				  // A tie with minValue keeps the older entry; with topCount 2 and {A:5.0, B:3.0},
				  // C at 4.0 evicts B and minValue becomes 4.0.
				  replaceMinimum(tempKey, sumTemp);
			}
			
		}
	}

	/**
	 * Evicts minKey, inserts the new total, then rescans every kept entry to find the new minimum.
	 */
	private void replaceMinimum(String key, double temp) {
		topEntries.remove(minKey);
		topEntries.put(key, new Double(temp));

		minKey=null;

		for(Iterator it1 = topEntries.keySet().iterator(); it1.hasNext();)
		{
			String tempKey=(String)it1.next();

			Double tempDouble=(Double)topEntries.get(tempKey);

			if (minKey == null)
			{
				minKey=tempKey;
				minValue=tempDouble;
			}else
			{
				if(tempDouble<minValue)
				{
					minKey=tempKey;
					minValue=tempDouble;
				}
			}
		}

	}

	public void flush(FlowProcess flowProcess, OperationCall call)
	{

		keys=new String[topEntries.size()];
		values=new double[topEntries.size()];

		int rowCount=0;

		for(Iterator it= topEntries.keySet().iterator(); it.hasNext();)
		{
			rowCount++;

			String keyTemp=(String)it.next();
			Double valueTemp=(Double)topEntries.get(keyTemp);
			if(this.sorted==1)
			{ //Sort in reverse
				double tempValue=valueTemp;
				if(rowCount==1)
				{
					this.keys[rowCount-1]=keyTemp;
					this.values[rowCount-1]=valueTemp;
				}else
				{
					// Insertion sort: pos walks left from the slot before the new row, shifting
					// each smaller total right. Adding 4.0 to [5.0, 3.0] shifts 3.0 and stops at
					// 5.0, giving [5.0, 4.0, 3.0].
					int pos=rowCount;
					pos=pos-1;
					boolean done=false;
					while (done==false)
					{
						pos=pos-1;
						double pos1Value=this.values[pos];
						if(pos1Value<tempValue)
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
					// This check handles index 0 when the new total exceeds all others: adding 7.0
					// to [5.0, 3.0] gives [7.0, 5.0, 3.0]. Equal totals land after existing ones.
					if (this.values[pos]<tempValue)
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
			Double tempValue=this.values[i];

			Tuple tempTuple=new Tuple();

			String[] strGroup=splitKey(tempHashKey);

			for(int j=0;j<strGroup.length;j++)
			{
				tempTuple.add(strGroup[j]);
			}


			Comparable resultVal=null;

			byte[] tempByte=this.outputFieldType;
			// The total is the last field added to each tuple, so the last outputFieldType entry
			// decides its type.
			byte valueType=tempByte[tempByte.length-1];

			double valueTemp=tempValue;

			// convert the sum to the output field's type code
			switch (valueType) {
			case 0:
				// Text keeps the double form, so a total of 5 is written as "5.0".
				resultVal=new String(""+valueTemp);
				break;
			case 1:
				// The casts drop the fraction, and the byte cast then keeps the low 8 bits: 300.7
				// becomes 300 and then 44; under code 3, 12.7 becomes 12.
				resultVal=(byte)valueTemp;
				break;
			case 2:
				resultVal=(short)valueTemp;
				break;
			case 3:
				resultVal=(int)valueTemp;
				break;
			case 4:
				resultVal=(long)valueTemp;
				break;
			case 6:
				resultVal=valueTemp;
				break;
			case 8:
				resultVal=(long)valueTemp;
				break;
			case 9:
				resultVal=new Double(valueTemp);
				break;
			default:
				resultVal=new String(""+valueTemp);
				break;
			}

			tempTuple.add(resultVal);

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
		
		// The counters are reset whether or not a label was found; topEntries is not cleared.
		inputCount=0;
		outputCount=0;

	}

	/**
	 * Reads parameter as "field,count,flag": "amount,5,N" sums amount, keeps 5 groups and leaves
	 * them in HashMap order. A count that does not parse keeps 10.
	 */
	private int getSumFieldIndex()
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
