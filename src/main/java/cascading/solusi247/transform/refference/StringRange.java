/*
 * Holds an inclusive string range with an attached value array, and tests values by comparing
 * their toString lexicographically against low and high.
 */
package cascading.solusi247.transform.refference;

import java.io.Serializable;

public class StringRange implements Range,Serializable{
   private String low, high;
   private String[] values;
   public StringRange(){
       low = "";
       high = "";
       values = null;
   }
   public StringRange(String low, String high, String []values){
       this.low = low;
       this.high = high;
       this.values = values;
   }
   @Override
    public boolean isInRange(Comparable val) {
        boolean valres = false;
        // Bounds are inclusive and lexicographic, so with low "10" and high "20" the value 150 is
        // in range while 3 is not.
        if (low.compareTo(val.toString())<=0&&high.compareTo(val.toString())>=0) {
            valres = true;
        }
        return valres;
    }
    @Override
    public Comparable[] getValue(Comparable val) {
        String [] valres = null;
        
        if (val.toString().compareTo(low) >= 0 && val.toString().compareTo(high) <= 0) {
            // The stored array itself is returned, so changes to it show in the range.
            valres = values;
        }
        
        return valres;        
    }
}
