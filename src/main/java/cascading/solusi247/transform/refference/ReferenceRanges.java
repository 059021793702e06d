/*
 * Maps one input field to a row of values from a ranges reference file, through a ReffRanges
 * object that prepare builds once and cleanup releases. prepare reads the comma-separated
 * parameter in this order: path, delimiter, key column, secondary column and dash-separated value
 * columns, so it must run before either transform. Both transform methods send the key to
 * ReffRanges.getRefValue. With no next transform, every returned value becomes a field of the
 * output tuple; otherwise only the first value is handed on. A failure marks the transform
 * unsuccessful, then either returns null with a message when an error stream exists or raises a
 * RuntimeException.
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

import java.util.HashMap;

public class ReferenceRanges extends BaseTransform implements Transformation
{

    private static final long serialVersionUID = 8939059857449852700L;
    /**
     * Null until the first prepare builds it. It is kept afterwards, so a later prepare does not
     * load the file again.
     */
    private ReffRanges ranges;
    private String refFilePath = "";
    private int keyColumn = 0;
    private int secondaryColumn = 0;
    /**
     * Stays null when the parameter has no fifth part.
     */
    private int[] valueColumns = null;
    private String delimiter = ",";
    private String[] paramParts = null;

    public ReferenceRanges(HGridLabel label)
    {
        super(label);
        new HashMap();
    }

    public ReferenceRanges(HGridLabel label, String param)
    {
        super(label, param);
        new HashMap();
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector, String ouputTypeVector)
    {
        Tuple row = null;
        try
        {
            // Only the first inputArea position is read as the key; the whole inputArea is still
            // passed on unchanged to a next transform.
            String lookupKey = tuple.getString(inputArea[0]);
            String[] outPut = ranges.getRefValue(lookupKey);

            // Without a next transform, every looked-up value becomes its own output field; a
            // chained transform receives only the first value.
            if (nextTransform == null)
            {
                row = new Tuple();
                for (int i = 0; i < outPut.length; i++)
                {
                    row.add(outPut[i]);
                }
            }
            else
            {
                row = nextTransform.transform(outPut[0], tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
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
            // With an error stream, the row is routed there by returning null and keeping the
            // message. Without one, the failure stops the flow with a message that includes the
            // input tuple.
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
            // The cast needs a String value. Any other type throws ClassCastException, which the
            // catch below handles like a failed lookup.
            String lookupKey = (String) objValue;
            String[] outPut = ranges.getRefValue(lookupKey);

            if (nextTransform == null)
            {
                row = new Tuple();
                for (int i = 0; i < outPut.length; i++)
                {
                    row.add(outPut[i]);
                }
            }
            else
            {
                row = nextTransform.transform(outPut[0], tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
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
                throw new RuntimeException(getErrorMessage(e));
            }
        }
        return row;
    }

    @Override
    public void prepare(FlowProcess fp, OperationCall call, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector)
    {
        paramParts = parameter.split(",");
        refFilePath = paramParts[0];

        paramParts = parameter.split(",");
        refFilePath = paramParts[0];
        // A non-blank reference file from the base class wins over the path given in the
        // parameter.
        if (!getRefFile().trim().equals(""))
        {
            refFilePath = getRefFile();
        }

        if (paramParts.length >= 2)
        {
            delimiter = Constanta.decodeSymbool(paramParts[1]);
        }
        if (paramParts.length >= 3)
        {
            // A part that is not an integer is ignored, and the column keeps its default of 0.
            try
            {
                keyColumn = Integer.parseInt(paramParts[2]);
            }
            catch (Exception ex)
            {
            }
        }
        if (paramParts.length >= 4)
        {
            try
            {
                secondaryColumn = Integer.parseInt(paramParts[3]);
            }
            catch (Exception ex)
            {
            }
        }
        if (paramParts.length >= 5)
        {
            try
            {
                // Value columns are dash-separated, so "1-3-4" gives {1, 3, 4}. If an entry fails
                // to parse, the catch leaves it and every later entry at 0, so "1-x-4" gives {1,
                // 0, 0}.
                String[] valColumns = paramParts[4].split("-");
                valueColumns = new int[valColumns.length];
                for (int i = 0; i < valColumns.length; i++)
                {
                    valueColumns[i] = Integer.parseInt(valColumns[i]);
                }
            }
            catch (Exception ex)
            {
            }
        }

        if (delimiter.trim().equals("")) // Comma delimiter
        {
            delimiter = ",";
        }
        // Conversion comes after the blank fallback, so the comma default also goes through
        // getSplitter before ReffRanges receives it.
        delimiter = Constanta.getSplitter(delimiter);

        if (ranges == null)
        {
            ranges = new ReffRanges(refFilePath, delimiter, keyColumn, secondaryColumn, valueColumns);
        }
    }

    @Override
    public void cleanup()
    {
        if (ranges != null)
        {
            // ranges stays non-null after this call, so a later prepare does not build a new one.
            ranges.cleanup();
        }
    }
}
