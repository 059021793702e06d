/*
 * Splits one text value into a tuple, one converted value per output field, through
 * Helper.splitWithFrame with separate opening and closing frame texts, so that separators between
 * them do not split. prepare must run first. It reads the '#'-separated parameter into the
 * separator, or a character code, the opening and closing frames and the lenient flag. Each
 * transform call stores the output positions and types in fields and calls splitToTuple, which
 * checks the piece count against the field count before converting. The result is returned, or its
 * first value is passed on to nextTransform.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransformation247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import com.solusi247.util.Helper;

/**
 * Splits one input string into the output fields by separator or char(n) code, using separate
 * opening and closing frames. The parameter reads "separator#quote#closingQuote#lenient".
 */
public class StringSplitterWithFrame2 extends BaseTransformation247
{

    private String separator = ":";

    /**
     * Becomes true when prepare finds a char(n) separator; it is then never cleared, and it
     * selects the code-based splitWithFrame overload.
     */
    private boolean isCharDelimiter = false;
    private int charCode = 0;
    /**
     * Copied from each transform call's arguments because splitToTuple reads them from the
     * instance. The array length fixes how many values a result must hold.
     */
    private int[] fieldPositions;
    private byte[] fieldTypes;
    private String quote = "\"";
    /**
     * Closing frame text. prepare overwrites it with the opening quote when the parameter has no
     * third part.
     */
    private String closeQuote = "\"";
    /**
     * Lets splitToTuple pad or cut a result whose piece count does not match instead of failing;
     * enabled only by the exact decoded text "true".
     */
    private boolean lenient = false;

    public StringSplitterWithFrame2(HGridLabel label)
    {
        super(label);
    }

    /**
     * Reads the text at the first input position. Any split failure is turned into a null result
     * and an error message, whether or not an error stream exists. Only later failures, such as in
     * the next transformation, reach the outer catch.
     */
    @Override
    public Tuple transform(TupleEntry tupleEntry, int[] inputPosition, byte[] inputTypes, int[] outputPositions, byte[] outputTypes, String groupKey)
    {
        try
        {
            // Must be assigned before splitToTuple, which depends on both.
            this.fieldPositions = outputPositions;
            this.fieldTypes = outputTypes;

            String inputLine = tupleEntry.getString(inputPosition[0]);
            Tuple returnTuple = null;
            try
            {
                returnTuple = splitToTuple(inputLine);
            } catch (Exception ex)
            {
                // Builds a short error text. Example: "java.lang.RuntimeException: to few fields,
                // got :1 expected :2" becomes "RuntimeException to few fields, got 1 expected 2"
                // once colons are removed and the 10-character "java.lang." prefix is cut. Double
                // quotes become single quotes.
                String msg = ex.toString().replace(":", "").replace("\"", "'");
                if (msg.startsWith("java.lang.")) {
                    msg = msg.substring(10);
                }
                setErrMessage(msg);
                setSuccess(false);
                return null;
            }

            Tuple transformedResult = null;
            if (nextTransform == null)
            {
                transformedResult = new Tuple();
                transformedResult.addAll(returnTuple);
            } else
            {
                // The next step gets only the first split value, converted to a string. A null
                // from it marks failure here and takes over its error message.
                transformedResult = nextTransform.transform(returnTuple.getObject(0).toString(), tupleEntry, inputPosition, inputTypes, outputPositions, outputTypes);
                if (transformedResult == null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }

            return transformedResult;
        } catch (Exception ex)
        {
            // Without an error stream the RuntimeException ends processing; with one, the message
            // is stored and null is returned so the record can be routed as an error.
            setSuccess(false);
            if (isErrorStreamExist())
            {
                setErrMessage(ex.getMessage());
                return null;
            }
            throw new RuntimeException(getErrorMessage(ex, tupleEntry));
        }

    }

    /**
     * Splits the grouping key's text instead of a tuple field; otherwise the steps match the other
     * transform. The final error text is built without the tuple entry.
     */
    @Override
    public Tuple transform(Comparable keyValue, TupleEntry tupleEntry, int[] inputPosition, byte[] inputTypes, int[] outputPositions, byte[] outputTypes)
    {
        try
        {
            this.fieldPositions = outputPositions;
            this.fieldTypes = outputTypes;

            String inputLine = keyValue.toString();
            Tuple returnTuple = null;
            try
            {
                returnTuple = splitToTuple(inputLine);
            } catch (Exception ex)
            {
                String msg = ex.toString().replace(":", "").replace("\"", "'");
                if (msg.startsWith("java.lang.")) {
                    msg = msg.substring(10);
                }
                setErrMessage(msg);
                setSuccess(false);
                return null;
            }

            Tuple transformedResult = null;
            if (nextTransform == null)
            {
                transformedResult = new Tuple();
                transformedResult.addAll(returnTuple);
            } else
            {
                transformedResult = nextTransform.transform(returnTuple.getObject(0).toString(), tupleEntry, inputPosition, inputTypes, outputPositions, outputTypes);
                if (transformedResult == null)
                {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }

            return transformedResult;
        } catch (Exception ex)
        {
            setSuccess(false);
            if (isErrorStreamExist())
            {
                setErrMessage(ex.getMessage());
                return null;
            }
            throw new RuntimeException(getErrorMessage(ex));
        }

    }

    @Override
    public void prepare(FlowProcess fp, OperationCall oc, int[] inputPosition, byte[] inputTypes, int[] outputPositions, byte[] outputTypes)
    {
        // Parts are separator, opening quote, closing quote and lenient, in that order. Missing
        // trailing parts leave the defaults, except that the closing frame follows the opening
        // one.
        String[] parameters = parameter.split("#");

        // After decoding, backslash escape texts become real tab, newline, carriage return, double
        // quote and space characters. The doubled "\\s" form is handled before "\s"; reversing
        // them would leave a backslash before the space.
        separator = (Constanta.decodeSymbool(parameters[0].replace("bslash_signbslash_sign", "bslash_sign"))).replace("bslash_signbslash_sign", "bslash_sign");
        separator = separator.replace("\\t", "\t");
        separator = separator.replace("\\n", "\n");
        separator = separator.replace("\\r", "\r");
        separator = separator.replace("\\\"", "\"");
        separator = separator.replace("\\\\s", " ");
        separator = separator.replace("\\s", " ");
        // "char(59)" splits on the character with code 59 (;). The text between "char(" and the last character is
        // parsed, and a non-number makes prepare throw.
        if (separator.trim().startsWith("char("))
        {
            // Trimming happens only for the char(...) form, so a plain separator made of spaces
            // keeps them. Example: "char(44)" gives substring(5, 7) = "44" and charCode 44.
            separator = separator.trim();
            String etc = separator.substring(5, separator.length() - 1);
            isCharDelimiter = true;
            charCode = Integer.parseInt(etc);
        }
        if (parameters.length > 1)
        {
            // The opening frame gets the same decoding and escape handling as the separator. It is
            // never trimmed, so surrounding spaces become part of the frame.
            quote = (Constanta.decodeSymbool(parameters[1].replace("bslash_signbslash_sign", "bslash_sign")));
            quote = quote.replace("\\t", "\t");
            quote = quote.replace("\\n", "\n");
            quote = quote.replace("\\r", "\r");
            quote = quote.replace("\\\"", "\"");
            quote = quote.replace("\\\\s", " ");
            quote = quote.replace("\\s", " ");
        }

        if (parameters.length > 2)
        {
            // The closing frame is decoded the same way as the opening one.
            closeQuote = (Constanta.decodeSymbool(parameters[2].replace("bslash_signbslash_sign", "bslash_sign")));
            closeQuote = closeQuote.replace("\\t", "\t");
            closeQuote = closeQuote.replace("\\n", "\n");
            closeQuote = closeQuote.replace("\\r", "\r");
            closeQuote = closeQuote.replace("\\\"", "\"");
            closeQuote = closeQuote.replace("\\\\s", " ");
            closeQuote = closeQuote.replace("\\s", " ");
        }
        else
        {
            // without an explicit closing frame the opening quote is used
            closeQuote = quote;
        }

        if (parameters.length > 3)
        {
            // Only exactly "true" after decoding turns lenient on; any other text, including
            // "TRUE", leaves it false.
            lenient = (Constanta.decodeSymbool(parameters[3].replace("bslash_signbslash_sign", "bslash_sign"))).equals("true");
        }

    }

    /**
     * Produces one value per output field. Each piece is converted to the type found in
     * outputTypes at that field's output position.
     */
    private Tuple splitToTuple(String value)
    {
        String[] vals;
        if (!isCharDelimiter) vals = Helper.splitWithFrame(value, separator, quote, closeQuote);
        else vals = Helper.splitWithFrame(value, charCode, quote, closeQuote);

        // Mismatched counts either go through the lenient path, which always yields
        // fieldPositions.length values, or raise an exception that transform reports as a failed
        // record.
        if (fieldPositions.length != vals.length)
        {
            if (lenient)
            {
                setSuccess(true);
                Tuple result = new Tuple();
                if (fieldPositions.length > vals.length)
                {
                    // Example with 3 pieces and 5 fields: the 3 pieces are converted and 2 nulls
                    // are appended.
                    for (int i = 0; i < vals.length; i++)
                    {
                        result.add(transformObject(vals[i], fieldTypes[fieldPositions[i]]));
                    }
                    for (int i = 0; i < fieldPositions.length - vals.length; i++)
                    {
                        result.add(null);
                    }
                } else
                {
                    // Example with 4 pieces and 2 fields: only the first 2 pieces are kept; the
                    // rest are discarded.
                    for (int i = 0; i < fieldPositions.length; i++)
                    {
                        result.add(transformObject(vals[i], fieldTypes[fieldPositions[i]]));
                    }

                }

                return result;
            } else
            {
                // The message is recorded here, and the exception text is what transform's catch
                // stores in the end.
                setSuccess(false);
                if (fieldPositions.length < vals.length)
                {
                    setErrMessage("too many fields, got :" + vals.length + " expected :" + fieldPositions.length);
                    throw new RuntimeException("too many fields, got :" + vals.length + " expected :" + fieldPositions.length);
                } else
                {
                    setErrMessage("too few fields, got :" + vals.length + " expected :" + fieldPositions.length);
                    throw new RuntimeException("to few fields, got :" + vals.length + " expected :" + fieldPositions.length);
                }
            }
        } else
        {
            // Counts agree, so piece i fills field i.
            setSuccess(true);
            Tuple result = new Tuple();

            for (int i = 0; i < fieldPositions.length; i++)
            {
                result.add(transformObject(vals[i], fieldTypes[fieldPositions[i]]));
            }
            return result;
        }
    }
}
