package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
* Right pad (pad kanan) string input yang sudah di-trim menjadi width tertentu.
* Induk class {@link BaseTransform}.
* 
* RPad(HGrid "?" @)
*    {? {Int HGrid "Jumlah maksimal pada karakter."
*       Str HGrid "Karakter pengisi."?}}
*
* Contoh:
*    Input string: "catar"
*    RPad(ref(definition))
*    de1
*    ===
*    definition: {Int width: 7 String fillString: "*"}
*    
*    Contoh input:
*    +---------------------+
*    |elemen 0 | elemen 1  |
*    +---------------------+
*    | "a"     | "m"       |
*    | "b"     | "n"       |
*    | "c"     | "o"       |
*    +---------------------+
*    
*    Contoh output:
*    +------------------------------+
*    |elemen 0          | elemen 1  |
*    +------------------------------+
*    | "a******"        | "m"       |
*    | "b******"        | "n"       |
*    | "c******"        | "o"       |
*    +------------------------------+
*/
public class RPad extends BaseTransform implements Transformation
{

    /**
	 *	Maksimum jumlah karakter yang akan dikeluarkan.
	 */
	private int padWidth = 0;

	/**
	 *	Karakter pengisi.
	 */
	private String padString;
	
	/**
	 *	Menyimpan hasil split parameter.
	 */
	private String[] parts;

	/**
     * Class constructor yang spesifik untuk ETL HGrid format.
     * 
     * @param label HGrid representation dari file.
     */
    public RPad(HGridLabel label)
    {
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
        try
        {
            String val = tEntry.getString(in[0]);
            // Trimming happens before the length check, so surrounding spaces are always removed.
            // A value already longer than padWidth is kept whole, not cut. A null value fails here
            // and ends in the catch.
            String result = val.trim();
            
	        int len = result.length(); 
	
	        // padString is appended once per missing character, so a multi-character fill
	        // overshoots: width 7, value "a" and fill "ab" give 13 characters. An empty fill
	        // leaves the value unchanged.
	        for(int i = len; i< padWidth; i++)
	            result += padString;
	
	        Tuple tRes =null;
	        if (nextTransform == null)
	        {
	            tRes = new Tuple();
	            tRes.add(result);
	        }
	        else
	        {
	            tRes =  nextTransform.transform(result, tEntry, in, ik, out, ok);
	            
	            if (tRes == null)
	            {
	            	setSuccess(false);
	            	setErrMessage(nextTransform.getErrMessage());
	            }
	        }
        
	        return tRes;
	    }
        catch (Exception e)
        {
            setSuccess(false);
            
            if (super.isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(e,tEntry));
            }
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
    	try
        {
            // Same padding as the entry-based transform. A null c ends in the catch.
            String val = c.toString();
            String result = val.trim();
            
	        int len = result.length(); 
	
	        for(int i = len; i< padWidth; i++)
	            result += padString;
	
	        Tuple tRes;
	        if (nextTransform == null)
	        {
	            tRes = new Tuple();
	            tRes.add(result);
	        }
	        else
	        {
	            tRes = nextTransform.transform(result, tEntry, in, ik, out, ok);
	            if (tRes == null)
	            {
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
     * Method yang inisial/prepare saat melakukan operasi ini dari parameter.
     * 
     * @param flowProcess FlowProcess.
     * @param operationCall OperationCall.
     * @param in pos in element.
     * @param ik qualifier.
     * @param out pos out element.
     * @param ok qualifier.
     */
    @Override
    public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] in, byte[] ik, int[] out, byte[] ok)
    {    
	    // The parameter is "width,fill", and a missing fill throws. The width is parsed without
	    // trimming, so " 7" throws NumberFormatException and prepare fails.
	    parts = parameter.split(",");
	    
        //int (HGrid)
	    padWidth = Integer.parseInt(parts[0]);

        //String (HGrid) 
	    padString = parts[1].trim();
	    
	    // The fill is trimmed first, so a plain space cannot be given; the two characters \s after
	    // decoding stand for it.
	    padString = Constanta.decodeSymbool(padString);
	    
	    if (padString.equals("\\s"))
	    {
	    	padString = " ";
	    }
	    	
    }
}
