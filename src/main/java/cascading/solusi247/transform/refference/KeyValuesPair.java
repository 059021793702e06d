/*
 * Holds a key string with an array of value strings and orders pairs by key alone; the array is
 * kept as passed, and comparing with another type throws ClassCastException.
 */
package cascading.solusi247.transform.refference;

import java.io.Serializable;

public class KeyValuesPair implements Serializable, Comparable {

    String key;
    private String[] values;

    public int compareTo(KeyValuesPair object) {
        return key.compareTo(object.key);
    }

    KeyValuesPair(String key, String[] values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public String[] getValue() {
        return values;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((KeyValuesPair) o);
    }
}
