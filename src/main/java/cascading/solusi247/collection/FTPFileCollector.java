/*
 * Empty class with a no-argument constructor; it holds no state.
 */
package cascading.solusi247.collection;

public class FTPFileCollector {

    public FTPFileCollector() {

    }
}
