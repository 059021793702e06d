package cascading.solusi247.topn;

/**
 * Class yang digunakan sebagai dummy
 *  
 *
 */
public class DummyData implements Comparable{
    
    /**
     * Any two objects compare as equal, so this never imposes an order.
     */
    public int compareTo(Object o){
        return 0;
    }
}
