/*
 * Formats a long epoch-millisecond value as text, using a SimpleDateFormat pattern taken from the
 * parameter. prepare must run first, because it decodes the parameter and builds the formatter
 * that both transform methods share. The first transform reads the value from the first input
 * field. The second parses the string form of a value handed over by a previous step. Either way
 * the text becomes a one-field tuple or goes on to nextTransform, and failures clear the success
 * flag and then either record a message for the error stream or throw.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is transformation class for transforming timestamp to string.
 */
public class TimestampToString extends BaseTransform implements Transformation
{
    /**
     * Built once in prepare and reused for every row; it stays null until prepare runs.
     */
    private SimpleDateFormat formatter;

    public TimestampToString(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        Tuple result = null;
        try
        {
            // Only the first input position is read, so any extra input fields are ignored; a
            // value of 0 formats as the epoch start in the JVM's default time zone.
            long dateTime = arguments.getLong(inputFieldPositions[0]);
            Date d = new Date(dateTime);            
            String retval = formatter.format(d);
            if (nextTransform == null)
            {
                result = new Tuple();
                result.add(retval);
            }   
            else
            {
                // A null from the next step means that step failed, so its message is copied up
                // and null is returned.
                result = nextTransform.transform(retval, arguments, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
                if (result==null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }    
            }
        }
        catch (Exception e)
        {
            setSuccess(false);
            // With an error stream the row is not thrown; result is still null at this point, so
            // the caller receives null.
            if(isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
            }
            else
                throw new RuntimeException(getErrorMessage(e, arguments));
        }
        return result;
    }

    public Tuple transform(Comparable arg, TupleEntry tupleEntry, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes)
    {
        Tuple result = null;
        try
        {
            String s = arg.toString();
            // The value must be a base-10 long such as "1500000000000"; text like "2020-01-01"
            // throws NumberFormatException and lands in the catch below.
            long dateTime = Long.parseLong(s);
            Date d = new Date(dateTime);            
            String retval = formatter.format(d);
            if (nextTransform == null)
            {
                result = new Tuple();
                result.add(retval);
            }   
            else
            {
                result = nextTransform.transform(retval, tupleEntry, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
                if (result==null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }    
            }
        }
        catch (Exception e)
        {
            setSuccess(false);
            if(isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
            }
            else
                throw new RuntimeException(getErrorMessage(e));
        }
        return result;
        
    }

    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldPositions, byte[] inputFieldTypes, 
            int[] fieldPositions, byte[] fieldTypes)
    {
        parameter = Constanta.decodeSymbool(parameter);
        // The pattern is trimmed, so leading or trailing spaces in the parameter never reach the
        // output; an invalid pattern makes SimpleDateFormat throw IllegalArgumentException here.
        formatter = new SimpleDateFormat(parameter.trim());       
    }

}
