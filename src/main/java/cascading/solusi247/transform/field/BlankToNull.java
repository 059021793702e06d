/*
 * Replaces an empty-string field with null and passes any other value through unchanged, giving a
 * one-field tuple. The first transform reads the first input field of the entry, and the second
 * takes a value handed over by a previous step. Neither one calls nextTransform. Only exactly ""
 * counts as blank, so whitespace such as " " is kept.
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
 * This is transformation class for changing blank value to null value.
 */
public class BlankToNull extends BaseTransform implements Transformation
{
    
    public BlankToNull(HGridLabel manager)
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
            // The inner try catches the NullPointerException from arg.toString() on a null field,
            // so a null input is added as null instead of failing the row.
            try
            {
                if ( arg.toString().equals("") )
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
            // Reached only if reading the entry fails, for example when a position is out of
            // range; it always throws, even when an error stream exists.
            setSuccess(false);
            throw new RuntimeException(getErrorMessage(e, arguments));
        }
        return result;
    }

     /**
      * Applies the same blank test to a value from a previous step; a null arg is likewise kept as
      * null through the inner catch.
      */
     public Tuple transform(Comparable arg, TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes)
     {
         Tuple result = null;
         try
         {
             result = new Tuple();
                             
             try
             {
                 if ( arg.toString().equals("") )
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
             setSuccess(false);
             throw new RuntimeException(getErrorMessage(e));
         }
         return result;
     }
     
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, 
            int[] inputFieldPositions, byte[] inputFieldTypes, 
            int[] fieldPositions, byte[] fieldTypes)
    {
        parameter = Constanta.decodeSymbool(parameter);
    }

}
