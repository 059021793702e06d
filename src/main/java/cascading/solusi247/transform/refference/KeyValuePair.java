/*
 * Holds a key string and a value string and orders pairs by key alone, as MultiValueKeyValue's
 * sorted table needs; comparing with any other type throws ClassCastException.
 */
package cascading.solusi247.transform.refference;

import java.io.Serializable;

public class KeyValuePair implements Serializable, Comparable {

    String key;
    private String value;

    public int compareTo(KeyValuePair object) {
        return key.compareTo(object.key);
    }

    KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((KeyValuePair) o);
    }
}
