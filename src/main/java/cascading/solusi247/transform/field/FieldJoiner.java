/*
 * Joins the text of every input field into one string, with the separator set up in prepare
 * between values and the literal "null" for null fields. For example, "a", null and "c" with
 * separator "," give "a,null,c". The joined string is returned alone or handed to nextTransform,
 * whose null result marks failure.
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
 * This is transformation class for FieldJoiner.
 * The parameter is the separator; a tab or char(code) is also accepted.
 */
public class FieldJoiner extends BaseTransform implements Transformation
{
    /**
     * Set in prepare only for the tab and char(code) forms; otherwise the parameter string itself,
     * untrimmed, is the separator.
     */
    private boolean useCharSeparator = false;
    private char charSeparator = ' ';
    
    public FieldJoiner(HGridLabel manager)
    {
        super(manager);
    }
    
    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        StringBuilder newArgs=new StringBuilder();
        for (int i = 0 ; i < inputFieldPositions.length; i++) 
        {
            // The first value gets no separator before it, so n fields yield n-1 separators.
            if ( i==0 )
            {   
                if ( arguments.getObject(inputFieldPositions[i]) == null )
                    newArgs.append( "null" );
                else 
                    newArgs.append( arguments.getObject(inputFieldPositions[i]).toString() );
            }    
            else
            {
                if ( !useCharSeparator )
                    newArgs.append(parameter);                
                else
                    newArgs.append(charSeparator);

                if ( arguments.getObject(inputFieldPositions[i]) == null ) 
                    newArgs.append( "null" );
                else
                    newArgs.append( arguments.getObject(inputFieldPositions[i]).toString() );
            }    
        }
           
        Tuple result = null;
        if (nextTransform==null)
        {
            result = new Tuple(newArgs.toString());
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
        return result;        
    }

    public void prepare(FlowProcess flowProcess, OperationCall operationCall, 
            int[] inputFieldPositions, byte[] inputFieldTypes, 
            int[] fieldPositions, byte[] fieldTypes)
    {
    	parameter = Constanta.decodeSymbool(parameter);
    	String paramT = parameter.trim();
    	// Three spellings mean tab: a real tab character, a backslash followed by t, and two
    	// backslashes followed by t.
    	if ((parameter.equals("\t"))|| parameter.equals("\\t")|| parameter.equals("\\\\t"))
    	{
    		parameter = "\t";
    		useCharSeparator = true;
    		charSeparator = '\t';
    	}
    	else if (paramT.startsWith("char(") && paramT.endsWith(")"))
    	{
    		// Only the char( test above uses the trimmed text; " char(44) " gives code 44 and the
    		// separator ','. A non-number inside the parentheses makes parseInt throw from
    		// prepare.
    		String chrCode = paramT.substring(5,paramT.length()-1);
    		int code = Integer.parseInt(chrCode);
    		parameter = ((char)code)+"";
    		useCharSeparator = true;
    		charSeparator = (char)code;
    	}
    }
    
}
