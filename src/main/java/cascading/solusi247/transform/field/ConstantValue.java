/*
 * Builds one string from the string value of every input field, each followed by '_', and ends it
 * with the decoded parameter. For example, inputs "a" and "b" with parameter "X" give "a_b_X", and
 * with no input fields the result is just "X". Without a next step the same string fills every
 * output position; otherwise it is passed on once.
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
 * This is transformation class for constant value
 * representation.
 */
public class ConstantValue extends BaseTransform implements Transformation
{
    public ConstantValue(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        Tuple result = null;
        try
        {
            result = new Tuple();
            StringBuilder newArgs=new StringBuilder();
            for (int inputFieldPosition : inputFieldPositions)
            {
                //the source is string 
                Object value = arguments.getString(inputFieldPosition);
                newArgs.append( value ).append( '_' );
            }
            newArgs.append(parameter);
            
            if (nextTransform==null)
            {
                // One copy goes to each output field, so two output positions give ("a_b_X",
                // "a_b_X") and zero positions give an empty tuple.
                for (int i=0;i<fieldPositions.length;i++)
                    result.add(newArgs.toString());
            }
            else
            {
                result = nextTransform.transform(newArgs.toString(), arguments, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
                if (result==null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }            
        }
        catch (Exception e)
        {
            // Any failure, including one from the next step, is rethrown whether or not an error
            // stream exists.
            setSuccess(false);
            throw new RuntimeException(getErrorMessage(e, arguments));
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
