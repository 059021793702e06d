/*
 * Declares a public class with an empty body.
 */
package cascading.solusi247.filter;

public class FilterFromRef {
}
