/*
 * Looks up one or more input fields in a reference file and outputs the matching reference values,
 * with a small cache in front of the lookup. prepare parses the comma-separated parameter in this
 * order: path, dash-separated key columns, delimiter, dash-separated value columns and lookup
 * mode. It then builds either a ReffRecords (mode 0) or a ReffKeyValues behind the ArrayLookupable
 * interface. Each transform joins its key fields with "-", fetches the reference row through
 * getRefferences, and emits either several value fields or a single value that may go to the next
 * transform. cleanup empties the cache and releases the lookup's data.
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
import java.util.Iterator;
import java.util.Set;

public class References extends BaseTransform implements Transformation
{

    private static final long serialVersionUID = 8939059857449852701L;
    /**
     * Created once in prepare. Both transform methods and getRefferences need it set, so prepare
     * must come first.
     */
    private ArrayLookupable lookup;
    private String refFilePath = "";
    private int[] keyColumns = {0}; // column 0 when the parameter names no key columns
    private String delimiter = ",";
    /**
     * Null means whole reference rows. More than one entry switches transform to multi-field
     * output.
     */
    private int[] valueColumns = null;
    private String[] paramParts = null;
    /**
     * 0 selects ReffRecords; any other value selects ReffKeyValues.
     */
    private int lookupMode = 0;
    /**
     * Maps a joined key to its reference row, including null for a key that was not found, so
     * misses are also answered from here.
     */
    private HashMap cache = new HashMap();
    /**
     * Upper bound on cached keys; getRefferences evicts one entry when this is reached.
     */
    private int cacheSize = 10;
    
    public References(HGridLabel label)
    {
        super(label);
    }

    public References(HGridLabel label, String param)
    {
        super(label, param);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] inputArea, byte[] inputTypeVector, int[] ouputArea, byte[] outTypeVector, String ouputTypeVector)
    {
        Tuple row = null;
        try
        {
            StringBuilder combined = new StringBuilder();
            // keyColumns only sets how many key fields are read here; the values come from
            // inputArea positions 0, 1 and so on, in order. For example, two key columns with
            // input values "A1" and "07" give the key "A1-07". This is the same '-' join that
            // ReffKeyValues uses when it loads the file.
            for (int i = 0; i < keyColumns.length; i++)
            {
                if (i == 0)
                {
                    combined.append(tuple.getString(Integer.valueOf(inputArea[i])));
                }
                else
                {
                    combined.append("-");
                    combined.append(tuple.getString(Integer.valueOf(inputArea[i])));
                }
            }

            String[] outPut = getRefferences(combined.toString());
            String returnVal = "";
            // With more than one value column, the output holds one field per value column, taken
            // from the leading positions of the found row, and no next transform is applied.
            if (valueColumns != null && valueColumns.length > 1)
            {
                Tuple temp = new Tuple();
                if (outPut == null)
                {
                    // Key not found: one null field is added per outputArea position.
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        temp.add(null);
                    }
                }
                else if (valueColumns == null)
                {
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        temp.add(outPut[i]);
                    }
                }
                else
                {
                    for (int i = 0; i < valueColumns.length; i++)
                    {
                        temp.add(outPut[i]);
                    }
                }
                row = new Tuple();
                row.addAll(temp);
            }
            else
            {
                // Single-value path: the result is the first element of the found row, or null
                // when the key was not found.
                if (outPut == null)
                {
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        returnVal = null;
                    }
                }
                else if (valueColumns == null)
                {
                    returnVal = outPut[0];
                }
                else
                {
                    for (int i = 0; i < valueColumns.length; i++)
                    {
                        returnVal = outPut[0];
                    }
                }
                // Without a next transform, the single value is emitted as a one-field tuple.
                // Otherwise the next transform builds the row, and a null result copies that
                // transform's error message here.
                if (nextTransform == null)
                {
                    row = new Tuple();
                    row.add(returnVal);
                }
                else
                {

                    row = nextTransform.transform(returnVal, tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
                    if (row == null)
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
            StringBuilder combined = new StringBuilder();
            for (int i = 0; i < keyColumns.length; i++)
            {
                if (i == 0)
                {
                    // The first key part comes from the value handed on by a previous transform,
                    // cast to String. Later parts still come from inputArea positions 1, 2 and so
                    // on of the tuple.
                    combined.append((String) objValue);
                }
                else
                {
                    combined.append("-");
                    combined.append(tuple.getString(Integer.valueOf(inputArea[i])));
                }
            }

            String[] outPut = getRefferences(combined.toString());
            String returnVal = "";
            if (valueColumns != null && valueColumns.length > 1)
            {
                Tuple temp = new Tuple();
                if (outPut == null)
                {
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        temp.add(null);
                    }
                }
                else if (valueColumns == null)
                {
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        temp.add(outPut[i]);
                    }
                }
                else
                {
                    for (int i = 0; i < valueColumns.length; i++)
                    {
                        temp.add(outPut[i]);
                    }
                }
                row = new Tuple();
                row.addAll(temp);
            }
            else
            {
                if (outPut == null)
                {
                    for (int i = 0; i < ouputArea.length; i++)
                    {
                        returnVal = null;
                    }
                }
                else if (valueColumns == null)
                {
                    returnVal = outPut[0];
                }
                else
                {
                    for (int i = 0; i < valueColumns.length; i++)
                    {
                        returnVal = outPut[0];
                    }
                }
                if (nextTransform == null)
                {
                    row = new Tuple();
                    row.add(returnVal);
                }
                else
                {
                    row = nextTransform.transform(returnVal, tuple, inputArea, inputTypeVector, ouputArea, outTypeVector);
                    if (row == null)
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

    public String[] getRefferences(String refKey)
    {
        String[] result;
        // containsKey is used instead of a null check on get, so a cached null result counts as a
        // hit and the lookup is not repeated.
        if (cache.containsKey(refKey))
        {
            result = (String[]) cache.get(refKey);
        }
        else
        {
            result = lookup.getRefRow(refKey);
            int size = cache.size();
            if (size < cacheSize)
            {
                cache.put(refKey, result);
            }
            else
            {
                // When the cache is full, the first key the HashMap iterator yields is dropped;
                // that follows hash order, not age or use. For example, with 10 keys cached, an
                // 11th new key removes one of them and the size stays at 10.
                String unUsed = "";
                Set keys = cache.keySet();
                Iterator keyCollections = keys.iterator();
                if (keyCollections.hasNext())
                {
                    unUsed = (String) keyCollections.next();
                }
                cache.remove(unUsed);
                cache.put(refKey, result);
            }
        }
        return result;
    }

    @Override
    public void cleanup()
    {
        if (cache != null)
        {
            cache.clear();
        }
        if (lookup != null)
        {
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
            // Key columns are dash-separated, so "0-2" gives {0, 2}. A non-numeric entry becomes
            // 0, so "0-x" gives {0, 0}.
            String[] keyCols = paramParts[1].split("-");
            keyColumns = new int[keyCols.length];
            for (int i = 0; i < keyCols.length; i++)
            {
                try
                {
                    keyColumns[i] = Integer.parseInt(keyCols[i]);
                }
                catch (Exception ex)
                {
                    keyColumns[i] = 0;
                }
            }
        }
        if (paramParts.length >= 3)
        {
            // The delimiter text is decoded by Constanta.decodeSymbool first; a blank result then
            // falls back to ','.
            this.delimiter = Constanta.decodeSymbool(paramParts[2]);
        }
        if (this.delimiter.trim().equals(""))
        {
            this.delimiter = ",";
        }
        if (paramParts.length >= 4)
        {
            // Value columns are dash-separated and converted with the base class's str2Int.
            String[] valueCols = paramParts[3].split("-");
            valueColumns = new int[valueCols.length];
            for (int i = 0; i < valueCols.length; i++)
            {
                valueColumns[i] = str2Int(valueCols[i]);
            }
        }
        if (paramParts.length >= 5)
        {
            try
            {
                // A non-numeric mode is ignored, and the mode stays 0.
                lookupMode = Integer.parseInt(paramParts[4]);
            }
            catch (Exception ex)
            {
            }
        }

        // A lone backslash is turned into its escaped regular-expression form. In any other
        // delimiter, a doubled backslash is collapsed to one before getSplitter converts the
        // result.
        if (this.delimiter.equals("\\"))
        {
            this.delimiter = "\\\\";
        }
        else
        {
            this.delimiter = this.delimiter.replace("\\\\", "\\");
        }
        delimiter = Constanta.getSplitter(this.delimiter);

        // The null check means only the first prepare builds the lookup and so loads the reference
        // file.
        if (lookup == null)
        {
            if (lookupMode == 0)
            {
                lookup = new ReffRecords(refFilePath, keyColumns, delimiter, valueColumns);
            }
            else
            {
                lookup = new ReffKeyValues(refFilePath, keyColumns, delimiter, valueColumns);
            }
        }
    }
}
