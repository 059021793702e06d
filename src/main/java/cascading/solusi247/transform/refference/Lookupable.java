/*
 * Declares a lookup from a string key to a single string, plus a cleanup hook.
 */
package cascading.solusi247.transform.refference;

public interface Lookupable {

    String getRefRow(String key);

    public void cleanup();
}
