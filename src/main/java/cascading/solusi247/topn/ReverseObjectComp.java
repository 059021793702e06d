package cascading.solusi247.topn;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  Class yang digunakan sebagai comparator untuk untuk comparasi Objek Comparable (descending)
 *
 */
public class ReverseObjectComp implements Serializable, Comparator{
    @SuppressWarnings("unchecked")
    public int compare(Object value1, Object value2) {
        Comparable val1=(Comparable)value1;
        Comparable val2=(Comparable)value2;
        // Negating the natural comparison puts larger values first; both arguments must be
        // Comparable.
        return - val1.compareTo(val2);
    }
}
