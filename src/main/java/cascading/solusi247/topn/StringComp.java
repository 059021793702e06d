package cascading.solusi247.topn;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class yang digunakan sebagai comparator untuk comparasi String
 *  
 *
 */

public class StringComp implements Serializable, Comparator{
    
    public int compare(String o1, String o2) {
        return o1.compareTo(o2);
    }

    /**
     * Both arguments must be Strings; comparison is lexicographic by UTF-16 code units.
     */
    public int compare(Object o1, Object o2) {
        return compare((String)o1, (String)o2);
    }
}
