/*
 * Holds one key-value pair from a lookup table plus an int panjang, which DBReferenceReplacement
 * sets to the key's length, and orders pairs by panjang so a list sorts with larger values first.
 */
package cascading.solusi247.transform.special;

import java.io.Serializable;

public class KeyVal implements Serializable, Comparable{
    private String key;
    private String value;    
    /**
     * Not derived from key; setKey leaves it unchanged, so the ordering follows whatever value was
     * last set.
     */
    private int panjang;

    public KeyVal(){
    }

    public KeyVal(String key, String value, int panjang){
        this.key  = key;
        this.value = value;
        this.panjang = panjang;
    }

    public String getKey(){
        return key;
    }

    public void setKey(String key){
        this.key = key;
    }

    public int getPanjang(){
        return this.panjang;
    }

    public void setPanjang(int panjang){
        this.panjang = panjang;
    }

    public String getValue(){
        return value;
    }

    public void setValue(String value){
        this.value = value;
    }

    // longer keys sort first
    public int compareTo(Object obj){
        if(obj instanceof KeyVal){
            KeyVal keyVal = (KeyVal)obj;
            // Example: panjang 5 against 3 gives x = 2 and a result of -2, so the 5 sorts ahead.
            // Equal values compare as 0, and a non-KeyVal argument also gives 0.
            int x = panjang-keyVal.panjang;
            return -x;
        }
        return 0;
    }

    public String toString(){
        // Readable form, e.g. "AB|x -->2"; a null key or value prints as null.
        return (key+"|"+value+" -->"+panjang);
    }
}
