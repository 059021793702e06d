/*
 * Contract for testing a value against a range and fetching the values tied to it.
 */
package cascading.solusi247.transform.refference;

public interface Range {

    boolean isInRange(Comparable data);

    Comparable[] getValue(Comparable data);
}
