/*
 * Produces the path of the source being read, taken from the "cascading.source.path" property of
 * the flow process held by the base class. Unless the parameter is "true" or "yes" in any case,
 * only the part after the last '/' is kept. Without a flow process an empty string is produced.
 * The value is returned alone or passed to nextTransform. Errors return null when an error stream
 * exists and throw otherwise.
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
 * This is transformation class for providing new field
 * containing filename.
 * <br><br>
 * Format:<br>
 * parameter -> true/yes or anything else -> return the fullpath name (true/yes) or just the filename (otherwise)
 */
public class FileInput extends BaseTransform implements Transformation
{

    /**
     * Set only in prepare, so it stays false if prepare never runs.
     */
    private boolean fullPath = false;
    
    public FileInput(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        Tuple result = null;
        
        try
        {
            
            String fileName = flowProcess != null ? flowProcess.getStringProperty("cascading.source.path") : "";
            if (!fullPath)
            {
                // For example, "/data/in/part-00000" gives "part-00000", and a path without '/' is
                // kept whole.
                int pos = fileName.lastIndexOf("/");
                if (pos >= 0)
                {
                    fileName = fileName.substring(pos+1);
                }    
            }
            
            result = new Tuple();
            // With no flow process fileName is already "", and this branch returns that same empty
            // string either directly or through the next step.
            if (flowProcess!=null)
            {
                if (nextTransform==null)
                {
                    result.add(fileName);
                }
                else
                {
                    result = nextTransform.transform(fileName, arguments, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
                    if (result==null)
                    {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
            else
            {
                if (nextTransform==null)
                    result.add("");
                else
                {
                    result = nextTransform.transform("", arguments, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
                    if (result==null)
                    {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
                
        }
        catch (Exception e)
        {
            setSuccess(false);
            if(isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                // Returns null explicitly, because result may already hold the empty tuple created
                // above when the next step throws.
                return null;
            }
            else
                throw new RuntimeException(getErrorMessage(e, arguments));
        }
        return result;
    }
    
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputFieldPositions, byte[] inputFieldTypes,
            int[] fieldPositions, byte[] fieldTypes)
    {
        parameter = Constanta.decodeSymbool(parameter);        
        // Matching ignores case, so "TRUE" and "Yes" also select the full path; any other value
        // keeps only the file name.
        if(parameter.equalsIgnoreCase("true")|| parameter.equalsIgnoreCase("yes"))
            fullPath = true;
    }
    
    public static void main(String[] args)
    {

    }

}
