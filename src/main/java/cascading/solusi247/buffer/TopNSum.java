/*
 * Sums one numeric argument over each group and keeps the groups with the largest sums across
 * every group this instance sees. prepare reads the summed field, the limit and the sort flag from
 * the parameter string. operate folds each group into the sums map and keeps track of its smallest
 * entry. flush writes every kept group once as its split group values followed by the sum, then
 * reports and resets the record counters.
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
 * Sums one argument field per group and keeps only the groups with the largest sums, emitting them
 * in flush. State spans every group this instance sees.
 */
public class TopNSum extends BaseBuffer247
{
	/**
	 * Position of the summed field among the arguments; it is 0 when the configured name matches
	 * no input field.
	 */
	private int sumIndex = 0;
	private int limit = 10;
	/**
	 * Key and sum of the smallest entry in sums. They let a new group be tested against the
	 * threshold without a rescan.
	 */
	private String minKey = "";
	private double minValue = 0;
	private int groupFieldCount = 0;
	private int sortOutput = 0;

	private double values[];
	private String keys[];
	private TupleEntryCollector outputCollector;
	private boolean first = true;
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;
	/**
	 * Maps the "|"-joined group key to its Double sum. It holds at most limit entries, or one when
	 * limit is zero or negative, because the empty-map branch always inserts.
	 */
	private HashMap sums = new java.util.HashMap();


	public TopNSum(Fields fieldDeclaration)
	{
		super(1, fieldDeclaration);
	}


	public void prepare(FlowProcess flowProcess, OperationCall operationCall)
	{
		this.sumIndex = this.getSumFieldIndex();
		// A groupField of "a, b" gives 2, which flush uses to split keys back into columns.
		this.groupFieldCount = this.groupField.split(",").length;
		this.outputCollector = ((BufferCall) operationCall).getOutputCollector();
	}


	public void operate(FlowProcess flowProcess, BufferCall bufferCall)
	{
		// The collector from the first call is kept as a fallback for flush.
		if (this.first)
		{
			this.first = false;
			this.outputCollector = bufferCall.getOutputCollector();
		}

		TupleEntry group = bufferCall.getGroup();
		Iterator iterator = bufferCall.getArgumentsIterator();
		double sum = 0;
		long count = 0;
		while (iterator.hasNext())
		{
			TupleEntry tupleEntry = (TupleEntry) iterator.next();
			sum += tupleEntry.getDouble(this.sumIndex);
			count++;
		}

		this.inputCount += count;

		// Joins the group values with "|", so "jkt" and "north" become "jkt|north"; splitGroupKey
		// reverses this in flush.
		String groupKey = "";
		for (int i = 0, j = group.size(); i < j; i++)
		{
			String value = group.getString(i);
			if (i == 0)
				groupKey = "" + value;
			else
				groupKey += "|" + value;
		}

		// An empty map means no group is held yet.
		if (this.sums.isEmpty())
		{
			this.minKey = groupKey;
			this.minValue = sum;
			this.sums.put(groupKey, sum);
		}
		else if (this.sums.size() < this.limit)
		{
			// Below the limit every group is added, and the minimum moves only when the new sum is
			// strictly smaller.
			if (sum < this.minValue)
			{
				this.minKey = groupKey;
				this.minValue = sum;
			}

			this.sums.put(groupKey, sum);
		}
		else
		{
			// Once full, a group enters only if its sum strictly exceeds the minimum, so a tie
			// keeps the existing entry. For example, with limit 2 holding 5 and 9, a sum of 7
			// evicts 5 and becomes the new minimum.
			if (sum > this.minValue)
			{
				this.replaceMinimum(groupKey, sum);
			}
		}
	}

	/**
	 * Evicts the minimum and inserts the new entry, then rescans every entry for the new minimum,
	 * costing one pass over at most limit entries.
	 */
	private void replaceMinimum(String key, double value)
	{
		this.sums.remove(this.minKey);
		this.sums.put(key, value);

		this.minKey = null;
		Iterator keys = this.sums.keySet().iterator();
		while (keys.hasNext())
		{
			String currentKey = (String) keys.next();
			Double currentValue = (Double) this.sums.get(currentKey);

			if (this.minKey == null)
			{
				this.minKey = currentKey;
				this.minValue = currentValue;
			}
			else if (currentValue < this.minValue)
			{
				this.minKey = currentKey;
				this.minValue = currentValue;
			}
		}
	}


	public void flush(FlowProcess flowProcess, OperationCall operationCall)
	{
		this.keys = new String[sums.size()];
		this.values = new double[sums.size()];

		int counter = 0;
		Iterator iterator = this.sums.keySet().iterator();
		while (iterator.hasNext())
		{


			counter++;
			String key = (String) iterator.next();
			Double currentValue = (Double) this.sums.get(key);
			int j = counter;
			double value = currentValue;
			String currentKey = key;
			// With sorting on, each entry is inserted into the filled prefix in descending order
			// of sum. Otherwise entries keep HashMap iteration order.
			if(this.sortOutput == 1)
			{
				if(j == 1)
				{
					this.keys[j - 1] = currentKey;
					this.values[j - 1] = value;
				}
				else
				{
					// Walks k down from the last filled slot, shifting smaller sums one slot
					// right, and stops at the first sum that is not smaller or at slot 0. With
					// prefix 5,3 and new 4, 3 moves to slot 2, 5 stops the walk, and 4 lands in
					// slot 1, giving 5,4,3.
					int k = j - 1;
					boolean flag = false;
					do
					{
						if(flag)
							break;
						k--;
						double value2 = this.values[k];
						if(value2 < value)
						{
							this.values[k + 1] = this.values[k];
							this.keys[k + 1] = this.keys[k];
						}
						else
						{
							flag = true;
						}
						if(k == 0)
							flag = true;
					} while(true);
					// True only when the walk reached slot 0 while still shifting, so the new sum
					// goes first.
					if(this.values[k] < value)
					{
						this.values[k + 1] = this.values[k];
						this.keys[k + 1] = this.keys[k];
						this.values[k] = value;
						this.keys[k] = currentKey;
					} else
					{
						this.values[k + 1] = value;
						this.keys[k + 1] = currentKey;
					}
				}
			} else
			{
				this.keys[j - 1] = currentKey;
				this.values[j - 1] = value;
			}
		} //while
		long outputCount = 0;
		for (int i = 0; i < this.keys.length; i++)
		{
			String key = this.keys[i];
			Double value = this.values[i];
			Tuple tuple = new Tuple();
			String groups[] = this.splitGroupKey(key);
			for (int k = 0; k < groups.length; k++)
			{
				tuple.add(groups[k]);
			}
			Comparable resultVal;
			// The last output field type picks the boxing: 1 byte, 2 short, 3 int, 4 and 8 long, 6
			// and 9 double, and anything else the string form. Narrowing truncates, so 7.9 becomes
			// 7 as an int.
			switch (this.outputFieldType[this.outputFieldType.length - 1])
			{
				case 1:
					resultVal = Byte.valueOf(value.byteValue());
					break;
				case 2:
					resultVal = Short.valueOf(value.shortValue());
					break;
				case 3:
					resultVal = Integer.valueOf(value.intValue());
					break;
				case 4:
					resultVal = Long.valueOf(value.longValue());
					break;
				case 8:
					resultVal = new Long(value.longValue());
					break;
				case 6:
					resultVal = value;
					break;
				case 9:
					resultVal = new Double(value);
					break;
				default:
					resultVal = value + "";
					break;
			}
			tuple.add(resultVal);
			// Uses the flush call's collector when it is non-null, and otherwise the one kept from
			// operate.
			if (((BufferCall) operationCall).getOutputCollector() != null)
			{
				((BufferCall) operationCall).getOutputCollector().add(tuple);
			}
			else
			{
				this.outputCollector.add(tuple);
			}
			outputCount++;
		}       
		this.outputCount += outputCount;
		try
		{
			// Counters are written only when a non-blank label is obtained; an exception during
			// the lookup is ignored.
			if (Helper.methodExist(this, "getLabel"))
				this.label = getLabel();
		}
		catch (Exception e)
		{
		}
		if (this.label != null && !this.label.trim().equals(""))
		{
			flowProcess.increment(this.label, "OutputRecord", this.outputCount);
			flowProcess.increment(this.label, "InputRecord", this.inputCount);
		}
		this.inputCount = 0;
		this.outputCount = 0;
	} //method


	/**
	 * Parses "field,limit,flag". For example, "amount,5,YES" picks the index of amount in
	 * inputField, keeps 5 groups and sorts. An unparsable limit keeps 10.
	 */
	private int getSumFieldIndex()
	{
		int result = 0;
		String inputFields[] = this.inputField.split(",");
		String params[] = this.parameter.split(",");
		for (int i = 0; i < inputFields.length; i++)
		{
			String currentField = inputFields[i].trim();
			if (currentField.equals(params[0].trim()))
			{
				result = i;
				break;
			}
		}
		if (params.length > 1)
			try
			{
				this.limit = Integer.parseInt(params[1].trim());
			}
			catch (Exception ex)
			{
			}
		// The flag is compared untrimmed, so it must be "Y" or any-case "YES" right after the
		// comma; any other third value turns sorting off.
		if (params.length > 2)
			if (params[2].equalsIgnoreCase("YES") || params[2].equals("Y"))
			{
				this.sortOutput = 1;
			}
			else
			{
				this.sortOutput = 0;
			}
		return result;
	}

	/**
	 * Splits a "|"-joined key back into at most groupFieldCount parts, padding missing trailing
	 * parts with "". Any further "|" stays inside the last part.
	 */
	private String[] splitGroupKey(String key)
	{
		String arr[] = new String[this.groupFieldCount];
		String groups[] = key.split("\\|", this.groupFieldCount);
		int j = 0;
		for (int i = 0; i < groups.length; i++)
		{
			arr[j] = groups[i];
			j++;
		}

		if (groups.length < this.groupFieldCount)
		{
			for (int i = groups.length; i < this.groupFieldCount; i++)
			{
				arr[j] = "";
				j++;
			}
		}
		return arr;
	}
}
