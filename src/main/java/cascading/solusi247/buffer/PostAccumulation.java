/*
 * Expands one delimited reference field of each group into key and value pieces, then emits them
 * in sorted key order with running totals. prepare picks the field and two splitters from the
 * parameter. operate splits that field of every argument into entries and collects their values by
 * key in accumulatedMap. It then calls emitAccumulated, which emits one tuple per value piece and
 * clears the map and the totals so the next group starts fresh. cleanup adds the input and output
 * counts to counters under the label.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PostAccumulation extends BaseBuffer247
{
	private int refIndex=0;
	/**
	 * innerSplitter separates an entry's key from its value, and pairSplitter separates the parts
	 * of a value. Both are used as regular expressions after Constanta.getSplitter.
	 */
	private String groupKey = "", innerSplitter="\\|", pairSplitter="\\|";
	/**
	 * Holds one running total per value part, carried across every key and piece of the current
	 * group.
	 */
	private Object[] accumulatedValues = null;
	private Map accumulatedMap = new TreeMap();
	private long inputCount = 0, outputCount = 0;
	private String label;
	
	public PostAccumulation(Fields fieldDeclaration) 
	{
		super(1,fieldDeclaration);
	}

	@Override
	public void prepare(FlowProcess process, OperationCall operationCall) {
		refIndex = getRefIndex();
	}
	
	@Override
	public void operate(FlowProcess process, BufferCall bufferCall) {
		TupleEntry group = bufferCall.getGroup();
		Iterator arguments = bufferCall.getArgumentsIterator();				
		groupKey="";
		for(int q=0; q<group.size(); q++)
		{
			String curToken = group.getString(q);
			if (curToken == null)
				curToken = "";
			if (groupKey.equals(""))
			{
				groupKey = curToken;
			}else
			{
				groupKey = groupKey+ "\u00d2"+curToken;
			}
		}
		long input=0;
		while (arguments.hasNext())
		{
			TupleEntry te = (TupleEntry)arguments.next();			
			String val = te.getString(refIndex);
			// Arguments whose reference value is null add nothing and are not counted as input.
			if (val != null)
			{
				String[] parts=null;
				String[] splits=val.split("\u00d2");
				for(int q=0; q<splits.length; q++)
				{
					// The limit of 2 keeps any further splitter text inside the value. An entry
					// with no splitter is recorded with the value "1".
					parts = splits[q].split(innerSplitter,2);
					Object obj = accumulatedMap.get(parts[0]);
					if (obj==null)
					{ 
						StringBuilder sbuff;
						if (parts.length>1)
						{
							sbuff= new StringBuilder(parts[1]);
						}else
						{
							sbuff= new StringBuilder("1");
						}
						accumulatedMap.put(parts[0], sbuff);
					}else
					{
						StringBuilder curVal = (StringBuilder) obj;
						if (parts.length>1)
						{
							curVal.append("\u00d2");
							curVal.append(parts[1]);
						}else
						{
							curVal.append("\u00d2");
							curVal.append("1");
						}
						accumulatedMap.put(parts[0], curVal);
					}
				}
				input=input+1;		
			}
		}
		inputCount=inputCount+input;
		
		//to emit and clear it
		emitAccumulated(bufferCall,groupKey);	
	}
	
	private void emitAccumulated(BufferCall bufferCall,String groupKey)
	{
		String[] groupKeys = groupKey.split("\u00d2");
		Iterator it = accumulatedMap.entrySet().iterator();
		while (it.hasNext())
		{	
			Map.Entry entry = (Map.Entry) it.next();
			Object curKey = entry.getKey();
			
			Object obj = entry.getValue();
			@SuppressWarnings({ "unchecked", "unused" })
			StringBuilder val = (StringBuilder)obj;
			String[] splits = val.toString().split("\u00d2");
			
			for(int q=0; q<splits.length; q++)
			{
				Tuple tuple = new Tuple();
				tuple.add(curKey);
				tuple.add(splits[q]);
				String[] pairs = splits[q].split(pairSplitter);

				Object[] transcribedVals = new Object[pairs.length];
				for(int w=0; w<pairs.length; w++)
				{
					try
					{
						// A part that fails conversion is kept as its raw string.
						transcribedVals[w] = convertString(pairs[w],this.inputFieldType[refIndex]);
					}catch(Exception e)
					{
						transcribedVals[w] = pairs[w];
					}
				}
				if (accumulatedValues==null)
				{
					accumulatedValues=transcribedVals;
					for(int w=0; w<pairs.length; w++)
					{
						tuple.add(accumulatedValues[w]);
					}
				}else
				{
					for(int w=0; w<pairs.length; w++)
					{
						try
						{
							accumulatedValues[w] = accumulation(accumulatedValues[w],transcribedVals[w],this.inputFieldType[refIndex]);
						}catch(Exception e)
						{
							// When typed addition throws, both operands are added as doubles and
							// stored as a string, so "2" and "3" give "5.0".
							double curSum = Double.parseDouble(accumulatedValues[w].toString());
							double curIncrement = Double.parseDouble(transcribedVals[w].toString());
							double newSum = curSum+curIncrement;
							accumulatedValues[w]= newSum+"";
						}	
						tuple.add(accumulatedValues[w]);						
					}	
				}
				bufferCall.getOutputCollector().add(tuple);
				outputCount++;
			}			
		}
		accumulatedMap.clear();
		accumulatedValues=null;
	}	
	
	private int getRefIndex()
	{
		int ndx = 0;		
		String[] fieldArrs = inputField.split(",");
		// The format is "field,innerSplitter,pairSplitter", and only the whole string is trimmed.
		// A space before the first comma therefore stops the field matching, and index 0 is used.
		// Blank splitter entries keep the "\\|" defaults.
		String[] parameters = parameter.trim().split(",");
		for(int e=0; e<fieldArrs.length; e++)
		{
			String curField = fieldArrs[e].trim();				
			if (curField.equals(parameters[0]))
			{
				ndx = e;
				break;
			}
		}
		if (parameters.length>1)
		{
			if (!parameters[1].trim().equals(""))
			{
				innerSplitter=parameters[1]; 
			}
		}	
		if (parameters.length>2)
		{
			if (!parameters[2].trim().equals(""))
			{
				pairSplitter=parameters[2]; 
			}
		}	
		innerSplitter = Constanta.getSplitter(innerSplitter);
		pairSplitter = Constanta.getSplitter(pairSplitter);
		return ndx;
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) 
	{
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
	 * Types 1 and 2 parse an int and then narrow it, so "300" as type 1 becomes 44. Types 3, 4, 5,
	 * 6 and 8 parse directly, and 9 returns the input unchanged. Type 0 and unlisted ids return a
	 * parsed double's string, so "3" becomes "3.0" and null becomes "". Parse errors propagate to
	 * the caller.
	 */
	public  Object convertString(String curVal, byte typeId)
	{
		Object reval = null;
		switch(typeId)
		{
		case 0:
		{
			if (curVal != null)
			{
				double conval = Double.parseDouble(curVal);
				reval = conval+"";
			}else
			{
				reval="";
			}
		};break;
		case 1:
		{
			reval= new Byte((byte)Integer.parseInt(curVal));
		};break;
		case 2:
		{
			reval = new Short((short)Integer.parseInt(curVal));
		};break;			
		case 3:
		{
			reval = new Integer(Integer.parseInt(curVal));
		};break;
		case 4:
		{
			reval = new Long(Long.parseLong(curVal));
		};break;
		case 5:
		{
			reval = new Float(Float.parseFloat(curVal));
		};break;
		case 6:
		{
			reval = new Double(Double.parseDouble(curVal));
		};break;
		case 8:
		{
			reval = new Long(Long.parseLong(curVal));
		};break;
		case 9: reval= curVal;break;
		default:
		{
			if (curVal != null)
			{
				double conval = Double.parseDouble(curVal);
				reval = conval+"";
			}else
			{
				reval="";
			}
		};break;
		}
		return reval;
	}
	
	/**
	 * Parses both operands from their string form and adds them in the chosen type. Type 0 yields
	 * a string. Types 1 and 2 wrap on overflow, so 100 + 100 as bytes gives -56. Type 3 adds as
	 * int, 4 and 8 as long, 5 as float, and 6 and any other id as Double.
	 */
	public  Object accumulation(Object leftOperand, Object rightOperand, byte typeId)
	{
		Object reval = null;
		switch(typeId)
		{
		case 0: 
		{
			double curSum = Double.parseDouble(leftOperand.toString());
			double curIncrement = Double.parseDouble(rightOperand.toString());
			double conval = curSum+curIncrement;
			reval= (conval+"");
		};break;
		case 1:
		{
			byte curSum = (byte)(Integer.parseInt(leftOperand.toString()));
			byte curIncrement = (byte)(Integer.parseInt(rightOperand.toString()));
			reval= new Byte((byte)(curSum+curIncrement));
		};break;
		case 2:
		{
			short curSum = (short)(Integer.parseInt(leftOperand.toString()));
			short curIncrement = (short)(Integer.parseInt(rightOperand.toString()));
			reval = new Short((short)(curSum+curIncrement));
		};break;			
		case 3:
		{
			int curSum = Integer.parseInt(leftOperand.toString());
			int curIncrement = Integer.parseInt(rightOperand.toString());
			reval = new Integer(curSum+curIncrement);
		};break;
		case 4:
		{
			long curSum = Long.parseLong(leftOperand.toString());
			long curIncrement = Long.parseLong(rightOperand.toString());
			reval = new Long(curSum+curIncrement);
		};break;
		case 5:
		{
			float curSum = Float.parseFloat(leftOperand.toString());
			float curIncrement = Float.parseFloat(rightOperand.toString());
			reval = new Float(curSum+curIncrement);
		};break;
		case 6:
		{
			double curSum = Double.parseDouble(leftOperand.toString());
			double curIncrement = Double.parseDouble(rightOperand.toString());
			reval = new Double(curSum+curIncrement);
		};break;
		case 8:
		{
			long curSum = Long.parseLong(leftOperand.toString());
			long curIncrement = Long.parseLong(rightOperand.toString());
			reval = new Long(curSum+curIncrement);
		};break;
		default:
		{
			double curSum = Double.parseDouble(leftOperand.toString());
			double curIncrement = Double.parseDouble(rightOperand.toString());
			reval = new Double(curSum+curIncrement);
		};break;
		}
		return reval;
	}	
	
}
