/*
 * Splits one delimited text value into several output fields, converting each piece with
 * transformObject to the type of its output position. prepare parses the parameter into an
 * optional list of piece indexes and a delimiter, which is either a string or a char(code) code
 * for Helper.split. Each transform call first stores the output positions and types in fields,
 * because splitFields reads them from there. It then splits either the first input field or a
 * value from a previous step. When a next step exists, only the first resulting value is passed
 * on.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransformation247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import com.solusi247.util.Helper;

/**
 * The parameter holds two arguments separated by '#'. First argument is a comma separated list
 * of field indexes, start index is 0. Second argument is the separator, which may also be given as char(code).
 */
public class GetFieldValue extends BaseTransformation247
{
    /**
     * Null when the first parameter part is blank, in which case pieces are taken in order.
     */
    private int[] indexes = null;
    /**
     * The default delimiter, used when the parameter has no '#' part.
     */
    private String delimiter = ":";
    private boolean useCharDelimiter = false;
    private int charDelimiterCode = 0;

    /**
     * Copies of the arguments of the latest transform call, kept only so splitFields can reach
     * them; they are overwritten on every row.
     */
    private int[] fieldPositions;
    private byte[] fieldTypes;
    
    public GetFieldValue(HGridLabel hgNode)
    {
        super(hgNode);
    }
    
    public Tuple transform(TupleEntry arguments, int[] inputPosition, byte[] inputTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        
        Tuple returnTuple = null;
        try
        {
            this.fieldPositions = fieldPositions;
            this.fieldTypes = fieldTypes;
          
            String arg = arguments.getString(inputPosition[0]);
            Tuple splitTuple;
            try
            {
                splitTuple = splitFields(arg);             
            }
            catch (Exception e)
            {
                // Split or conversion errors end the row quietly: the exception text is cleaned
                // and stored, and null is returned without rethrowing. For example,
                // java.lang.NumberFormatException: For input string: "x" becomes
                // NumberFormatException For input string 'x'.
                String s = e.toString();
                
                s = s.replace(":", "");
                s = s.replace("\"", "'");
                  
                if (s.startsWith("java.lang."))
                {
                    s = s.substring(10);
                }    
                setErrMessage(s);
                setSuccess(false);  
                return null;
            }

            if (nextTransform == null)
            {
                returnTuple = new Tuple();
                returnTuple.addAll(splitTuple);
            }
            else
            {
                // Only the first split value continues down the chain, and the other pieces are
                // dropped.
                returnTuple = nextTransform.transform(splitTuple.getString(0), arguments, inputPosition, inputTypes, fieldPositions, fieldTypes);
                if (returnTuple == null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
        }
        catch (Exception e)
        {
            setSuccess(false);
            // Errors outside the split, such as the next step throwing, follow the error-stream
            // rule: the message is recorded and null returned, or an exception is thrown.
            if (this.isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                return null;
            }
            else
                throw new RuntimeException(getErrorMessage(e, arguments));
        }

        return returnTuple;
    }
    
    public Tuple transform(Comparable arg, TupleEntry arguments, int[] inputPosition, byte[] inputTypes, int[] fieldPositions, byte[] fieldTypes)
    {
        
        Tuple returnTuple = null;
        try
        {
            this.fieldPositions = fieldPositions;
            this.fieldTypes = fieldTypes;
          
            String s = arg.toString();
            Tuple splitTuple;
            try
            {
                splitTuple = splitFields(s);             
            }
            catch (Exception e)
            {
                // The same cleanup as in the entry-based transform.
                s = e.toString();
                
                s = s.replace(":", "");
                s = s.replace("\"", "'");
                  
                if (s.startsWith("java.lang."))
                {
                    s = s.substring(10);
                }    
                setErrMessage(s);
                setSuccess(false);  
                return null;
            }

            if (nextTransform == null)
            {
                returnTuple = new Tuple();
                returnTuple.addAll(splitTuple);
            }
            else
            {
                returnTuple = nextTransform.transform(splitTuple.getString(0), arguments, inputPosition, inputTypes, fieldPositions, fieldTypes);
                if (returnTuple == null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
        }
        catch (Exception e)
        {
            setSuccess(false);
            if (this.isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                return null;
            }
            else
                throw new RuntimeException(getErrorMessage(e));
        }

        return returnTuple;
    }    

    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldPositions, byte[] inputFieldTypes,
            int[] fieldPositions, byte[] fieldTypes)
    {
        // For example, "2,0#," selects piece 2 and then piece 0 of a comma-split value, and a
        // parameter with no '#' keeps ':' as the delimiter. The index list is not decoded, and a
        // non-integer index makes parseInt throw from prepare.
        String[] args = this.parameter.split("#");
        
        String indexes_ = args[0];
        if (!indexes_.trim().equals(""))
        {    
            String[] strArg = indexes_.split(",");
            indexes = new int[strArg.length];
            for (int i = 0; i < strArg.length; i++)
            {
                indexes[i] = Integer.parseInt(strArg[i]);
            }
        }    
        
        if (args.length > 1)
        {
            String separator = Constanta.decodeSymbool(args[1].replace("bslash_signbslash_sign", "bslash_sign"));
            delimiter = separator.replace("bslash_signbslash_sign", "bslash_sign");
            // Escape sequences typed as a backslash and a letter become the real characters.
            delimiter = delimiter.replace("\\t", "\t");
            delimiter = delimiter.replace("\\n", "\n");
            delimiter = delimiter.replace("\\r", "\r");
            delimiter = delimiter.replace("\\\"", "\"");
            delimiter = delimiter.replace("\\\"", "\"");
            // The two-backslash form of \s is replaced before the one-backslash form; in the other
            // order the single form would match inside it and leave a stray backslash.
            delimiter= delimiter.replace("\\\\s"," ");
            delimiter= delimiter.replace("\\s"," ");
        }
        
        // Only the "char(" prefix is checked, and the last character is dropped as if it were ')';
        // "char(9)" gives code 9.
        if (delimiter.trim().startsWith("char("))
        {
            String s = delimiter.trim();
            String chrCode = s.substring(5,s.length()-1);
            useCharDelimiter = true;
            charDelimiterCode = Integer.parseInt(chrCode);
        }
        
    }

    private Tuple splitFields(String arg)
    {    
        Tuple result = new Tuple();

        String split[];
        if (!useCharDelimiter)
            split = Helper.split(arg, delimiter);
        else
            split = Helper.split(arg, charDelimiterCode);

        // With indexes, output i takes piece indexes[i], converted with the type at
        // fieldTypes[fieldPositions[i]]. An index beyond the available pieces gives null, and
        // indexes beyond the output count are skipped.
        if (this.indexes != null)
        {
            for (int i = 0; i < indexes.length; i++)
            {
                Object resultObj = null;
                if (i < fieldPositions.length)
                {
                    if (split.length > indexes[i])
                    {
                        resultObj = transformObject(split[indexes[i]], fieldTypes[fieldPositions[i]]);
                    }
                    result.add(resultObj);
                }
            }
            // Outputs with no index are padded with null; indexes {2,0}, value "a:b:c" and three
            // outputs give c, a, null.
            if (indexes.length < fieldPositions.length)
            {
                for (int i = 0; i < fieldPositions.length - indexes.length; i++)
                {
                    result.add(null);
                }
            }
        }
        else
        {
            // Without indexes, pieces map to outputs in order. Fewer pieces than outputs are
            // padded with null, so "a:b" into three outputs gives a, b, null, and extra pieces are
            // dropped.
            if (fieldPositions.length > split.length)
            {
                for (int i = 0; i < split.length; i++)
                {                   
                    result.add(transformObject(split[i], fieldTypes[fieldPositions[i]]));
                }    
                for (int i = 0; i < fieldPositions.length - split.length; i++)
                {
                    result.add(null);
                }    
            }
            else
            {
                for (int i = 0; i < fieldPositions.length; i++)
                {
                    result.add(transformObject(split[i], fieldTypes[fieldPositions[i]]));
                }
            }
        }

        return result;
    }

}
