package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.regex.Pattern;

/**
 * Menggabungkan beberapa substring dari string, dengan memilah delimiter
 * 
 * Mid(HGrid "?" Template)
 *    {? {Str HGrid "Format untuk pemilahan string (sama format dengan Split)"?"}
 *       [Int HGrid "Indeks awal."
 *       ,Int HGrid "Indeks akhir."?]
 *    }
 * 
 * Contoh:
 *    Input string: "Grafik ABCD 08/03/06 5555"
 *    Mid(ref(definition))
 *    de1
 *    ===
 *    definition: {Str format: "\\s" indStart: 1 indEnd: 3 }
 *    
 *    Contoh input:
 *    +---------------------+
 *    |elemen 0 | elemen 1  |
 *    +---------------------+
 *    | "a ab c"| "m"       |
 *    | "bg ACD"| "n"       |
 *    +---------------------+
 *    
 *    Contoh output:
 *    +---------------------+
 *    |elemen 0 | elemen 1  |
 *    +---------------------+
 *    | "ab c"  | "m"       |
 *    | "ACD"   | "n"       |
 *    +---------------------+
 *    
 */
public class Mid extends BaseTransform implements Transformation
{
    /**
	 * A compiled representation of a regular expression.
	 */
    private Pattern pattern;

    /**
     * indeks awal string. (Default: 1)
     */
    private int start = 1;
    
    /**
     * handle bila ada parameter awal negatif. (Default: 1)
     */
    private int startSign = 1;
    
    /**
     * indeks akhir string. (Default: 1)
     */
    private int end = 1;
    
    /**
     * handle bila ada parameter akhir negatif. (Default: 1)
     */
    private int endSign = 1;
    
    /**
     * String format. (Default: "")
     */
    private String splitRegex = "";
    
    /**
     * String delimiter untuk menggabungkan hasil. (Default: "")
     */
    private String delimiter = "";
    
    /**
     * Class constructor yang spesifik untuk ETL HGrid format.
     * 
     * @param label HGrid representation dari file.
     */
    public Mid(HGridLabel label) {
        super(label);
    }

    /**
     * Transform nilai yang diambil dari entry.
     * 
     * @param tEntry entry.
     * @param in pos in element.
     * @param ik qualifier.
     * @param out pos out element.
     * @param ok qualifier.
     * @param table object string.
     * @return Tuple hasil transform, null kalau gagal.
     */
    @Override
    public Tuple transform(TupleEntry tEntry, int[] in, byte[] ik, int[] out, byte[] ok, String table)
    {
        try {
            String val = tEntry.getString(in[0]);
            
            // Pattern.split drops trailing empty fields, so a value ending in the separator yields
            // fewer elements. An empty value yields one empty element. A null value fails here and
            // ends in the catch.
            String[] valSplit = getPattern(splitRegex).split(val);
            
            String result = "";         
            // start is a 0-based element index and end is exclusive. Negative values count back
            // from valSplit.length. A null result is still added to the tuple or handed to
            // nextTransform.
            if (startSign > 0 && endSign > 0)
            {
            	// Handle normal cases.
                if(start > valSplit.length - 1)
                {
                	// A start past the last element gives null. With a one-element value, every
                	// start of 1 or more lands here.
                	result = null;
                }
                else if(start <= 0)
                {
                	// start 0 is refused, so in this branch element 0 can never be the first
                	// element taken.
                	result = null;
                }
                else if(end <= start)
                {
                	result = null;
                }
                else
                {
    	            // An end beyond the last element is clipped. Example: "a ab c" splits into 3
    	            // elements, and start 1, end 3 joins elements 1 and 2 into "ab c". "bg ACD"
    	            // has 2 elements, so end clips to 2 and the result is "ACD".
    	            int trueEnd = min(end, valSplit.length);
    	            
    	            for(int i = start; i < trueEnd - 1; i++)
    	            {
    	            	result += valSplit[i] + delimiter;
    	            }
    	            result += valSplit[trueEnd - 1];
                }
            }
            else if (startSign > 0 && endSign < 0)
            { 	
            	// Handle negative case for end parameter.
            	int trueEnd = 0;
                // An end of -length or less leaves no element. Example: 3 elements, start 1, end
                // -1 gives trueEnd 2 and the result "ab".
                if(valSplit.length + end <= 0)
                {
                	result = null;
                }
                else
                {
                	// start may be 0 here. When start is not below trueEnd, the loop and the
                	// guarded append both skip, so the result is "" rather than null.
                	trueEnd = end + valSplit.length;
            		
                	// Loop for complete, non-truncated string
                	for(int i = start; i < trueEnd - 1; i++)
                	{
                		result += valSplit[i] + delimiter;
                	}
                	
                	// non truncated last element
                	if(start < trueEnd)
                		result += valSplit[trueEnd - 1];
                }
            }
            else if (startSign < 0 && endSign > 0)
            { 	
            	// Handle negative case for start parameter.
            	int trueStart = 0;
                // trueStart must be at least 1, so start = -length gives null just like anything
                // further back.
                if(valSplit.length + start <= 0)
                {
                	result = null;
                }
                else
                {
                	// Example: start -2 on 3 elements gives trueStart 1. The check is against end,
                	// not the clipped trueEnd, so an end past the last element still passes and is
                	// clipped below.
                	trueStart = start + valSplit.length;
                	if (trueStart >= end) {
                		result = null;
                	} else {
                	
    	            	int trueEnd = min(end, valSplit.length);
    	            	
    	            	// Loop for complete, non-truncated string
    	            	for(int i = trueStart; i < trueEnd - 1; i++)
    	            	{
    	            		result += valSplit[i] + delimiter;
    	            	}
    	            	
    	            	// non truncated last element
    	            	result += valSplit[trueEnd - 1];
                	}
                }
            }
            else if (startSign < 0 && endSign < 0)
            { 	
            	// Handle negative case for both parameters.
            	int trueStart = valSplit.length + start;
            	int trueEnd = valSplit.length + end;
            	
                // Both computed indexes must be at least 1. Example: 3 elements, start -2, end -1
                // give trueStart 1, trueEnd 2 and the result "ab"; start -3 gives trueStart 0 and
                // null.
                if(trueStart > 0 && trueEnd > 0)
                {
                	if (trueStart >= trueEnd) {
                		result = null;
                	} else {
                	
    	            	// Loop for complete, non-truncated string
    	            	for(int i = trueStart; i < trueEnd - 1; i++)
    	            	{
    	            		result += valSplit[i] + delimiter;
    	            	}
    	            	
    	            	// non truncated last element
    	            	result += valSplit[trueEnd - 1];
                	}
                }
                else
                {                	
                	result = null;
                }
            }

            Tuple tRes = null;
            // Without a following transform, the result, possibly null, becomes a one-field tuple.
            // Otherwise the chain's tuple is returned, and a null from it marks this step failed
            // with the chain's message.
            if (nextTransform == null) {
                tRes = new Tuple();
                tRes.add(result);
            } else {
                tRes = nextTransform.transform(result, tEntry, in, ik, out, ok);
                
                if (tRes == null) {
                	setSuccess(false);
                	setErrMessage(nextTransform.getErrMessage());
                }
            }
            
            return tRes;
        } catch (Exception e) {
            // Any exception marks failure. With an error stream the message is kept and null is
            // returned; otherwise the error for this row is rethrown unchecked.
            setSuccess(false);
            if (super.isErrorStreamExist()) {
                setErrMessage(e.getMessage());
                return null;
            } else
                throw new RuntimeException(getErrorMessage(e,tEntry));
        }
    }
    
    /**
     * Transform nilai yang diberikan langsung (hasil transform sebelumnya).
     * 
     * @param c Value input.
     * @param tEntry entry.
     * @param in pos in element.
     * @param ik qualifier.
     * @param out pos out element.
     * @param ok qualifier.
     * @return Tuple hasil transform, null kalau gagal.
     */
    @Override
    public Tuple transform(final Comparable c, TupleEntry tEntry, int[] in, byte[] ik, int[] out, byte[] ok)
    {
        // Same index rules as the entry-based transform above. A null c fails at toString and ends
        // in the catch.
        try
        {
            // Ubah value tipe apapun jadi string
            String val = c.toString();
            
            String[] valSplit = getPattern(splitRegex).split(val);
            
            String result = "";         
            if (startSign > 0 && endSign > 0)
            {
            	// Handle normal cases.
                if(start > valSplit.length - 1)
                {
                	result = null;
                }
                else if(start <= 0)
                {
                	result = null;
                }
                else if(end <= start)
                {
                	result = null;
                }
                else
                {
    	            int trueEnd = min(end, valSplit.length);
    	            
    	            for(int i = start; i < trueEnd - 1; i++)
    	            {
    	            	result += valSplit[i] + delimiter;
    	            }
    	            result += valSplit[trueEnd - 1];
                }
            }
            else if (startSign > 0 && endSign < 0)
            { 	
            	// Handle negative case for end parameter.
            	int trueEnd = 0;
                if(valSplit.length + end <= 0)
                {
                	result = null;
                }
                else
                {
                	trueEnd = end + valSplit.length;
            		
                	// Loop for complete, non-truncated string
                	for(int i = start; i < trueEnd - 1; i++)
                	{
                		result += valSplit[i] + delimiter;
                	}
                	
                	// non truncated last element
                	if(start < trueEnd)
                		result += valSplit[trueEnd - 1];
                }
            }
            else if (startSign < 0 && endSign > 0)
            { 	
            	// Handle negative case for start parameter.
            	int trueStart = 0;
                if(valSplit.length + start <= 0)
                {
                	result = null;
                }
                else
                {
                	trueStart = start + valSplit.length;
                	if (trueStart >= end) {
                		result = null;
                	} else {
                	
    	            	int trueEnd = min(end, valSplit.length);
    	            	
    	            	// Loop for complete, non-truncated string
    	            	for(int i = trueStart; i < trueEnd - 1; i++)
    	            	{
    	            		result += valSplit[i] + delimiter;
    	            	}
    	            	
    	            	// non truncated last element
    	            	result += valSplit[trueEnd - 1];
                	}
                }
            }
            else if (startSign < 0 && endSign < 0)
            { 	
            	// Handle negative case for both parameters.
            	int trueStart = valSplit.length + start;
            	int trueEnd = valSplit.length + end;
            	
                if(trueStart > 0 && trueEnd > 0)
                {
                	if (trueStart >= trueEnd) {
                		result = null;
                	} else {
                	
    	            	// Loop for complete, non-truncated string
    	            	for(int i = trueStart; i < trueEnd - 1; i++)
    	            	{
    	            		result += valSplit[i] + delimiter;
    	            	}
    	            	
    	            	// non truncated last element
    	            	result += valSplit[trueEnd - 1];
                	}
                }
                else
                {                	
                	result = null;
                }
            }

            Tuple tRes;
            if (nextTransform == null) {
                tRes = new Tuple();
                tRes.add(result);
            } else {
                tRes = nextTransform.transform(result, tEntry, in, ik, out, ok);
                if (tRes == null) {
                	setSuccess(false);
                	setErrMessage(nextTransform.getErrMessage());
                }
            }
            return tRes;
            
        } catch (Exception ex) {
            setSuccess(false);
            if (super.isErrorStreamExist()) {
                setErrMessage(ex.getMessage());
                return null;
            } else
                throw new RuntimeException(getErrorMessage(ex));
        }
    }

    /**
     * Compile _pattern untuk regex nantinya. Method akan return pattern
     * yang di cache kalau sudah terdefinisi.
     * 
     * @param _pattern Pattern yang dicompile.
     * @return Pattern hasil kompilasi/cached.
     */
    protected Pattern getPattern(String _pattern) {
        // Only the first compiled pattern is kept. Once it is set, the argument is ignored, and
        // every later call splits with whatever splitRegex held on the first transform.
        if (pattern != null)
            return pattern;
        pattern = Pattern.compile(_pattern);
        return pattern;
    }
    
    /**
     * Konversi String ke int. Mengembalikan 0 kalau gagal.
     * 
     * @param intString String yang akan dikonversi.
     * @return int hasil konversi.
     */
    public int getInt(String intString)
    {
        int result = 0;
        try
        {
            // A null or unparsable string yields 0, the same as an explicit "0", so a bad start is
            // refused like start 0. Surrounding spaces are allowed.
            result = Integer.parseInt(intString.trim());
        }
        catch (Exception ex)
        {
        }
        
        return result;
    }
    
    /**
     * Mengembalikan nilai minimum dari dua input.
     * 
     * @param a Bilangan pertama.
     * @param b Bilangan kedua.
     * @return int Bilangan terkecil diantara dua input.
     */
    private static int min(final int a, final int b)
    {
    	if(a < b)
    	{
    		return a;
    	}
    	
    	return b;
    }

    /**
     * Initiate kondisi awal dari parameter.
     * 
     * @param fProc FlowProcess.
     * @param call OperationCall.
     * @param in pos in element.
     * @param ik qualifier.
     * @param out pos out element.
     * @param ok qualifier.
     */
    @Override
    public void prepare(FlowProcess fProc, OperationCall call, int[] in, byte[] ik, int[] out, byte[] ok)
    {
        // The parameter is "format,start,end", and fewer than three fields throws here. A comma
        // inside the format would split it, since splitting happens before decodeSymbool.
        String[] paramSplit = parameter.split(",");
        //format (Str HGrid)
        splitRegex = Constanta.decodeSymbool(paramSplit[0]);
        
    	if (splitRegex.equals("\\|")) {
            delimiter = "|";
        }
		else if (splitRegex.equals("\\^")) {
	        delimiter = "^";
		}		
		else if (splitRegex.equals("\\[")) {
	        delimiter = "[";
		}
		else if (splitRegex.equals("\\]")) {
	        delimiter = "]";
		}
		else if (splitRegex.equals("\\?")) {
	        delimiter = "?";
		}
		else if (splitRegex.equals("\\s")) {
	        delimiter = " ";
		}
        else if (splitRegex.trim().equals("")) 
        {
	        // A blank format falls back to splitting on commas.
	        delimiter = ",";
	        splitRegex = ",";
        }
        else 
        {
        	delimiter = splitRegex;
        }
    	
    	// The stored splitter and the join delimiter both come from Constanta, derived from the
    	// chosen format.
    	splitRegex = Constanta.getSplitter(splitRegex);
    	delimiter = Constanta.getDelimiter(splitRegex);
    	
        //start (Int HGrid)
        start = getInt(paramSplit[1]);
        // The sign is kept separately so transform can pick its branch. A value of 0 keeps sign 1
        // and is treated as a positive index.
        if(start < 0)
		{
        	startSign = -1;
        }
        //end (Int HGrid)
        end = getInt(paramSplit[2]);
        if(end < 0)
		{
        	endSign = -1;
        }
    }
    
}
