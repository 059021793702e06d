/*
 * Orders two values ascending by the number that each one's toString text parses to.
 */
package cascading.solusi247.topn;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class yang digunakan sebagai comparator untuk comparasi double (ascending)
 *  
 *
 */
public class DoubleComp implements Serializable, Comparator{
    public int compare(Object value1, Object value2) {
        // Text that is not a number throws NumberFormatException instead of returning an order.
        double val1 = Double.parseDouble(value1.toString());
        double val2 = Double.parseDouble(value2.toString());
        if(val1==val2)return 0;
        else if(val1>val2)return 1;
        else return -1;
    }
}
