/*
 * Turns a field into null when it parses as a number equal to the parameter value, and keeps it
 * unchanged otherwise. The first transform reads the first input field, and the second takes a
 * value from a previous step. Neither one calls nextTransform.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * This is transformation class for changing value to null value.
 */
public class MakeNull extends BaseTransform implements Transformation
{
    /**
     * Defaults to 0, which also stays in place when the parameter is not a number.
     */
    private double nullValue = 0;
    
    
    public MakeNull(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
     
        Tuple result = null;
        try
        {
            result = new Tuple();
            
            
            Object arg = arguments.getObject(inputFieldPositions[0]);
            try
            {              
                // The comparison is numeric, so with parameter "-1" the texts "-1", "-1.0" and
                // "-1e0" all become null. Non-numeric text and null values reach the catch and are
                // kept as they are.
                double dbl = Double.parseDouble( arg.toString() );
                if ( nullValue == dbl )
                    result.add(null);
                else
                    result.add(arg);
            }
            catch(Exception e)
            {
                result.add(arg);
            }
        }        
        catch (Exception e)
        {
            // Reached only when reading the entry fails, and it always throws, with or without an
            // error stream.
            setSuccess(false);
            throw new RuntimeException(getErrorMessage(e, arguments));
        }
        return result;
    }

     public Tuple transform(Comparable arg, TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes)
     {
         Tuple result = null;
         result = new Tuple();
             
             try
             {
                 double dbl = Double.parseDouble( arg.toString() );
                 if ( this.nullValue == dbl )
                     result.add(null);
                 else
                     result.add(arg);
             }
             catch(Exception e)
             {
                 result.add(arg);
             }

         return result;
     }
     
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, 
            int[] inputFieldPositions, byte[] inputFieldTypes, 
            int[] fieldPositions, byte[] fieldTypes)
    {
        parameter = Constanta.decodeSymbool(parameter);
        try
        {
           // A parse failure is ignored, so an empty or non-numeric parameter compares against 0.
           this.nullValue = Double.parseDouble(parameter);
        }
        catch (Exception e)
        {
        }
    }
    
    
    

}
