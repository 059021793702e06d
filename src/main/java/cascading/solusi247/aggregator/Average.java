/*
 * Computes the mean of one input field for each group: aggregate adds each row's value into the
 * running output and counts the row, and complete divides the total by that count.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Average extends BaseAggregation  implements Aggregation
{

  public Average() {
  }



  public void aggregate(TupleEntry tupleEntry, int inputFieldIndex, int secondaryIndex, int outputFieldIndex, int typeCode)
  {
    try {
      Comparable output = getOutput();
      output = add(output, tupleEntry, inputFieldIndex, typeCode);
      setOutput(output);
      incRowCount();
    }
    catch (Exception e) {
      String msg =  "";
      if (e instanceof NumberFormatException) {
        msg = "NumberFormatException :\"" +  tupleEntry.getString(inputFieldIndex) + "\"";
      }
      else {
        msg = e.getMessage() + " ";
      }

      msg = msg + getAggProc(tupleEntry);
      throw new RuntimeException(msg);
    }
  }

  public void complete()
  {

    Comparable output = getOutput();
    /**
     * warning : divide by zero potential error
     * if getRowCount()returns zero.
     *
     */
    double rowCount = getRowCount();
    // Division keeps the output's type, so Integer and Long use integer division: a sum of 7 over
    // 2 rows gives 3. Any other output type is left undivided.
    if (output instanceof Double)
      output = new Double((Double)output/rowCount);
    else if (output instanceof Float)
      output = new Float(((Float)output).floatValue()/getRowCount());
    else if (output instanceof Integer)
      output = new Integer((Integer)output/((int)rowCount));
    else if (output instanceof Long)
      output = new Long((Long)output/(long)rowCount);


    setOutput(output);
  }
}
