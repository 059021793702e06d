package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.io.Serializable;

/**
 * Mengganti karakter mulai dari index awal sebanyak jumlah karakter tertentu.
 * Spasi dihitung. Induk class {@link BaseTransform}.
 * 
 * ReplaceChars(HGrid "?" PosStr)
 *    {+ {Str HGrid "Karakter yang menggantikan element yang direplace."
 *       , [Int HGrid "Index awal mulai replace."
 *          , Int HGrid "Jumlah karakter yang diganti."?]}
 *    ,...?}
 * 
 * Contoh:
 *    Input string: "Soloso"
 *    ReplaceChars(ref(definition))
 *    de1
 *    ===
 *    definition: {Str ch: "*", Int start: 3}
 *    definition: {Str ch: "%", Int start: 5, Int length: 1}
 *    
 */
public class ReplaceChars extends BaseTransform implements Transformation
{
    /**
     * Menyimpan pasangan karakter yang akan diganti, begin index, dan
     * jumlah karakter yang diganti
     */
    private ArrayList ranges = new ArrayList();
    
    /**
     * Class constructor yang spesifik untuk ETL HGrid format.
     * 
     * @param label HGrid representation dari file.
     */
    public ReplaceChars(HGridLabel label) {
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
            
            val = applyReplacements(val);
            
            Tuple tRes = null;
            if (nextTransform == null) {
                tRes = new Tuple();
                tRes.add(val);
            } else {
                tRes = nextTransform.transform(val, tEntry, in, ik, out, ok);
                if (tRes == null) {
                	setSuccess(false);
                	setErrMessage(nextTransform.getErrMessage());
                }
            }
            return tRes;
        } catch (Exception e) {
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
        try
        {
            // Ubah value tipe apapun jadi string
            String val = c.toString();
            val = applyReplacements(val);

            Tuple tRes;
            if (nextTransform == null) {
                tRes = new Tuple();
                tRes.add(val);
            } else {
                tRes = nextTransform.transform(val, tEntry, in, ik, out, ok);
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
     * Method yang inisial/prepare saat melakukan operasi ini dari parameter.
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
        super.prepare(fProc, call, in, ik, out, ok);
        
        // Fields are read as groups of char, begin, length. The field after the char is taken as
        // begin; the next one is taken as length only if it is an integer, so "*,3,%,5,1" reads
        // as two groups.
        String[] paramSplit = parameter.split(",");
        int i = 0;
        while (i < paramSplit.length) {
            String s = paramSplit[i].trim();
            // Integer.MAX_VALUE marks a begin or length that was not given.
            int startIdx = Integer.MAX_VALUE;
            int len = Integer.MAX_VALUE;

                        //index awal karakter yang akan diganti (Int HGrid)
            if (++i < paramSplit.length)
            {
                String s2 = paramSplit[i].trim();
                ++i;
                startIdx = Integer.parseInt(s2);
            }
            
        	//jumlah karakter yang akan diganti (Int HGrid)
            if (i < paramSplit.length && paramSplit[i].trim().matches("[+-]?\\d+"))
            {
                String s3 = paramSplit[i].trim();
                ++i;
                len = Integer.parseInt(s3);
            }

            // Only the first character of the replacement string is used. A blank one, trimmed to
            // "", throws.
            BeginLengthChar blc = new BeginLengthChar();
            blc.begin = startIdx;
            blc.length = len;
            //karakter pengganti (Str HGrid)
			blc.ch = s.charAt(0);
			ranges.add(blc);
        }
    }
    
    /**
     * Aplikasi replacement di sebuah string.
     * @param _val String input.
     * @return String setelah dilakukan penggantian karakter.
     */
    private String applyReplacements(String _val) {
        // An empty value has nothing to replace and is returned unchanged.
        if (_val.equals(""))
            return _val;
        
        char[] val = new char[_val.length()];
        for (int i = 0; i < _val.length(); i++)
            val[i] = _val.charAt(i);
        
        // Ranges are applied in listed order, so later ones overwrite overlaps. Example on
        // "Soloso": {*,3} gives "So****", then {%,5,1} gives "So**%*".
        for (Iterator it = ranges.iterator(); it.hasNext();) {
            BeginLengthChar b = (BeginLengthChar) it.next();
            int startIdx = 0;
            int len = _val.length();
            char ch = b.ch;
            // With neither begin nor length given, the whole value is replaced. A positive begin
            // is 1-based (begin 3 starts at index 2) and must be at least 1. A negative begin
            // counts from the end, clamped to 0: begin -2 on six characters starts at index 4. A
            // length still at MAX_VALUE runs to the end, and a length of 0 or less replaces
            // nothing.
            if (b.begin != Integer.MAX_VALUE || b.length != Integer.MAX_VALUE) {
                if (b.begin < 0) {
                    startIdx = _val.length() + b.begin;
                    if (startIdx < 0)
                        startIdx = 0;
                    len = b.length;
                } else {
                    startIdx = b.begin - 1;
                    len = b.length;
                }
            }
            
            // Dihitung relatif terhadap startIdx agar len = Integer.MAX_VALUE tidak overflow
            for (int i = startIdx; i - startIdx < len && i < val.length; i++)
                val[i] = ch;
        }
        
        return new String(val);
    }

    /**
     * Class untuk menyimpan pasangan karakter yang akan diganti, begin index, dan
     * jumlah karakter yang diganti.
     */
    class BeginLengthChar implements Serializable
    {
        /**
         * Posisi awal penggantian.
         */
        int begin;

        /**
         * Panjang data yang diganti.
         */
        int length;

        /**
         * Karakter pengganti.
         */
        char ch;

        /**
         * Fields start at zero; prepare assigns begin, length and ch right after constructing.
         */
        BeginLengthChar() {}
    }
}
