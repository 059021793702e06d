/*
 * Converter that takes a text parameter through setParameter and maps one Comparable value to
 * another.
 */
package cascading.solusi247.transform.branch;

public interface SwitchCaseFunction {
	public void setParameter(String param);
	public Comparable convert(Comparable value);
}
