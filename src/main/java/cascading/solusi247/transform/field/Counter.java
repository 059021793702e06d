/*
 * Emits a running row count as a string, one per transform call. The count is kept in instance
 * state, so it covers only rows seen by this object. A positive integer parameter sets a limit at
 * which the count wraps back to zero.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * This is transformation class for counter.
 */
public class Counter extends BaseTransform implements Transformation
{
    private int count=0;  
    private boolean wrapEnabled =false;
    private int limit=1000;

    public Counter(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        // Incremented before output, so the first row gives "1".
        count ++;

        Tuple result = new Tuple();
        StringBuilder sb = new StringBuilder();
        sb.append(count+"");
        result.add(sb.toString());
        // The reset happens after the value is added, so with limit 3 the outputs run "1", "2",
        // "3", "1".
        if ( (wrapEnabled)  && (count>=limit ) )
            count=0;

        return result;
    }
    
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldPositions, byte[] inputFieldTypes,
            int[] fieldPositions, byte[] fieldTypes)
    {
        super.prepare(flowProcess, operationCall, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
        try
        {
            // A non-numeric parameter leaves limit at 1000 but wrapEnabled false; zero or a
            // negative number also leaves wrap off, so counting never restarts.
            limit = Integer.parseInt(parameter);
            if (limit > 0)
            {
                wrapEnabled = true;
            }
        }
        catch (Exception e)
        {
            //do nothing. Limit is not specified
        }
    }

}
