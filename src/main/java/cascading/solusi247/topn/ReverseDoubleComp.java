package cascading.solusi247.topn;

import java.io.Serializable;
import java.util.Comparator;

/**
 *  Class yang digunakan sebagai comparator untuk untuk comparasi double (descending)
 *
 */
public class ReverseDoubleComp implements Serializable, Comparator{
    /**
     * Same parsing as DoubleComp with the signs swapped, so larger values sort first, for example
     * 5 before 3.
     */
    public int compare(Object value1, Object value2) {
        double val1 = Double.parseDouble(value1.toString());
        double val2 = Double.parseDouble(value2.toString());
        if(val1==val2)return 0;
        else if(val1>val2)return -1;
        else return 1;
    }
}
