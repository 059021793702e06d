/*
 * Splits each argument tuple of a group into a left record, taken from the first n positions, and
 * a right record, taken from the next n, where n is the total count of configured indexes. A row
 * with an all-null side emits the other side. A row with both sides present keeps only the left
 * record, and consecutive identical left records collapse into one. Results are buffered per
 * group, written at the end of operate and cleared, and cleanup reports the input and output
 * counts.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;

public class UpdateReference extends BaseBuffer247
{
	
  /**
   * Parsed in prepare from a parameter like "0-1,2": left positions come before the comma and
   * right positions after it, separated by "-". They also index the record arrays, so each must
   * lie within 0 to n-1.
   */
  private int[] leftIndexes;
  private int[] rightIndexes;
  
  private long inputCount = 0;
  private long outputCount = 0;
  private String label;
  private ArrayList results = new ArrayList();

  public UpdateReference(Fields fieldDeclaration)
  {
    super(1, fieldDeclaration);
  }


  public void prepare(FlowProcess flowProcess, OperationCall operationCall)
  {
	  String [] param = this.parameter.split(",");
	  String [] left  = param[0].trim().split("-");
	  String [] right = param[1].trim().split("-");
	  
	  this.leftIndexes = new int[left.length];
	  this.rightIndexes = new int[right.length];
	  
	  for(int i=0;i<left.length;i++)
		  this.leftIndexes[i] = Integer.parseInt(left[i]);
	  for(int i=0;i<right.length;i++)
		  this.rightIndexes[i] = Integer.parseInt(right[i]);
  }


  
  public void operate(FlowProcess flowProcess, BufferCall bufferCall)
  {
	  
	  Iterator iterator = bufferCall.getArgumentsIterator();

	  String [] last = null; 
	  
	  while (iterator.hasNext())
	  {
		  this.inputCount++; 
		  TupleEntry tupleEntry = (TupleEntry)iterator.next();
		  
		  // Both records are filled only at the listed positions; a position listed on neither
		  // side stays null.
		  String [] left = new String[this.leftIndexes.length+this.rightIndexes.length];
		  for(int i=0;i<this.leftIndexes.length;i++)
			  left[this.leftIndexes[i]] = tupleEntry.getString(this.leftIndexes[i]);
		  for(int i=0;i<this.rightIndexes.length;i++)
			  left[this.rightIndexes[i]] = tupleEntry.getString(this.rightIndexes[i]);
		  
		  String [] right = new String[this.leftIndexes.length+this.rightIndexes.length];
		  // For example, "0-1,2" gives n 3, so the right record reads tuple positions 3, 4 and 5.
		  int offset = this.leftIndexes.length+this.rightIndexes.length;
		  for(int i=0;i<this.leftIndexes.length;i++)
			  right[this.leftIndexes[i]] = tupleEntry.getString(offset+this.leftIndexes[i]);
		  for(int i=0;i<this.rightIndexes.length;i++)
			  right[this.rightIndexes[i]] = tupleEntry.getString(offset+this.rightIndexes[i]);
		  
		  String [] current = null;
		  if(isAllNull(left))
		  {
			  // jika data di sisi kiri null semua
			  // maka gunakan data di record sebelah kanan
			  current = right;
			  this.results.add(current);
		  }
		  else if(isAllNull(right))
		  {
			  // jika data di sisi kanan null semua
			  // maka gunakan data di record sebelah kiri
			  current = left;
			  this.results.add(current);
		  }
		  else
		  {
			// last is the pending left record of the current run. It is added only when a
			// different one arrives or the group ends, so it can follow one-sided records that
			// appeared later in the input.
			if(last == null)
				last = left;
			else 
			{
				
				
				boolean same = false;
				if(left.length != last.length)
					same = false;
				else
				{
					same = true;
					for(int i=0;i<left.length;i++)
						if(left[i] == null ? last[i] != null : !left[i].equals(last[i]))
						{
							same = false;
							break;
						}
				}
				
				if(!same)
				{
					this.results.add(last);
					last = left;
				}
			}
		  }
	  }
	  if(last != null)
	  {
		  this.results.add(last);
	  }
	  
	  // output
	  for(int i=0;i<this.results.size();i++)
	  {
		  String [] data = (String[])this.results.get(i);
		  Tuple outputTuple = new Tuple();
		  for(int n=0;n<data.length;n++)
			  outputTuple.add(data[n]);
		  bufferCall.getOutputCollector().add(outputTuple);
		  this.outputCount++; 
	  }
	  this.results.clear();
  }

  /**
   * An empty array also counts as all null.
   */
  private static boolean isAllNull(String [] data)
  {
	  boolean result = true;
	  for(int i=0;i<data.length;i++)
		  result = result && (data[i] == null);
	  return result;
  }

  public void cleanup(FlowProcess flowProcess, OperationCall operationCall)
  {
    try
    {
      if (Helper.methodExist(this, "getLabel"))
      {
        this.label = getLabel();
      }
    }
    catch (Exception ex)
    {
    }

    if ((this.label != null) && (!this.label.trim().equals("")))
    {
      flowProcess.increment(this.label, "OutputRecord", this.outputCount);
      flowProcess.increment(this.label, "InputRecord", this.inputCount);
    }
    this.inputCount = 0;
    this.outputCount = 0;
  }
}
