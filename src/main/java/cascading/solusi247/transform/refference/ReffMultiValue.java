/*
 * Replaces one input value with the String that a multi-value reference lookup returns for it.
 * prepare reads the comma-separated parameter in this order: path, key column, value column,
 * delimiter, multi-value delimiter and lookup mode. It then builds a MultiValueMap (mode 0) or a
 * MultiValueKeyValue behind the Lookupable interface, and it must run before transform. The two
 * transform methods differ only in where the key comes from. Each either emits the result as a
 * one-field tuple or passes it to the next transform; cleanup releases the lookup.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class ReffMultiValue extends BaseTransform implements Transformation
{

    private static final long serialVersionUID = 8939059857449852703L;
    /**
     * Built once, on the first prepare, and reused by every later transform call.
     */
    private Lookupable lookup;
    private String refFilePath = "";
    private int keyColumn = 0;
    /**
     * Defaults when the parameter omits them: key column 0, value column 1, ';' delimiter, empty
     * multi-value delimiter and mode 0.
     */
    private int valueColumn = 1;
    private String delimiter = ";";
    private String multiDelimiter = "";
    private String[] paramParts = null;
    private int lookupMode = 0;

    public ReffMultiValue(HGridLabel label)
    {
        super(label);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector, String ouputTypeVector)
    {
        Tuple row = null;
        try
        {
            // Only inputArea[0] is read as the key.
            String lookupKey = tuple.getString(inputArea[0]);
            String outPut = lookup.getRefRow(lookupKey);

            // The single looked-up String is either the whole output row or the input to the next
            // transform; a null row from that transform copies its error message here.
            if (nextTransform == null)
            {
                row = new Tuple();
                row.add(outPut);
            }
            else
            {
                row = nextTransform.transform(outPut, tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
                if (row == null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
        }
        catch (Exception e)
        {
            setSuccess(false);
            // With an error stream, null is returned so the row goes there. Otherwise the failure
            // is raised with the input tuple in the message.
            if (this.isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(e, tuple));
            }
        }

        return row;
    }

    @Override
    public Tuple transform(Comparable objValue, TupleEntry tuple, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector)
    {
        Tuple row = null;
        try
        {
            // toString accepts any Comparable, unlike the String cast in References. A null value
            // throws NullPointerException, which the catch handles.
            String lookupKey = objValue.toString();
            String outPut = lookup.getRefRow(lookupKey);

            if (nextTransform == null)
            {
                row = new Tuple();
                row.add(outPut);
            }
            else
            {
                row = nextTransform.transform(outPut, tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
                if (row == null)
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
            {
                // This overload reports the exception without the input tuple.
                throw new RuntimeException(getErrorMessage(e));
            }
        }

        return row;
    }

    @Override
    public void cleanup()
    {
        if (lookup != null)
        {
            // lookup stays non-null after this call, so a later prepare does not build a new one.
            lookup.cleanup();
        }
    }

    @Override
    public void prepare(FlowProcess fp, OperationCall call, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector)
    {
        paramParts = parameter.split(",");
        refFilePath = paramParts[0];
        // A non-blank reference file from the base class overrides the path in the first parameter
        // part.
        if (!getRefFile().trim().equals(""))
        {
            refFilePath = getRefFile();
        }
        if (paramParts.length >= 2)
        {
            // Column numbers that do not parse are ignored, and the defaults stay.
            try
            {
                keyColumn = Integer.parseInt(paramParts[1]);
            }
            catch (Exception ex)
            {
            }
        }
        if (paramParts.length >= 3)
        {
            try
            {
                valueColumn = Integer.parseInt(paramParts[2]);
            }
            catch (Exception ex)
            {
            }
        }

        if (paramParts.length >= 4)
        {
            // Unlike References, both delimiter parts are taken as written, with no decodeSymbool
            // step; getSplitter is the only conversion.
            delimiter = paramParts[3];
        }
        if (paramParts.length >= 5)
        {
            multiDelimiter = paramParts[4];
        }

        if (paramParts.length >= 6)
        {
            try
            {
                lookupMode = Integer.parseInt(paramParts[5]);
            }
            catch (Exception ex)
            {
            }
        }
        // Both delimiters are converted even when the parameter omits them, so the defaults ';'
        // and the empty string also pass through getSplitter.
        delimiter = Constanta.getSplitter(delimiter);
        multiDelimiter = Constanta.getSplitter(multiDelimiter);

        // Mode 0 selects MultiValueMap, and any other number selects MultiValueKeyValue. The null
        // check means only the first prepare builds the lookup.
        if (lookup == null)
        {
            if (lookupMode == 0)
            {
                lookup = new MultiValueMap(refFilePath, keyColumn, valueColumn, delimiter, multiDelimiter);
            }
            else
            {
                lookup = new MultiValueKeyValue(refFilePath, keyColumn, valueColumn, delimiter, multiDelimiter);
            }
        }
    }
}
