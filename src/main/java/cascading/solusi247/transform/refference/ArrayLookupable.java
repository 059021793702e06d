/*
 * Declares a lookup from a string key to an array of strings, plus a cleanup hook.
 */
package cascading.solusi247.transform.refference;

public interface ArrayLookupable {
    String[] getRefRow(String key);

    public void cleanup();
}
