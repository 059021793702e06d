package cascading.solusi247.topn;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class yang digunakan sebagai comparator untuk untuk comparasi Objek Comparable (ascending)
 *
 */
public class ObjectComp implements Serializable, Comparator{
    @SuppressWarnings("unchecked")
    public int compare(Object value1, Object value2) {
        // Both arguments must be Comparable, otherwise a ClassCastException is thrown.
        Comparable val1=(Comparable)value1;
        Comparable val2=(Comparable)value2;
        return  val1.compareTo(val2);
    }
}
