/*
 * Declares queries on an identifier: a directory check, its child identifiers at an optional
 * depth, and its size.
 */
package cascading.solusi247.flow;

public interface FileType {

		public boolean isDirectory(Object fullIdentifier);

		public String[] getChildIdentifiers(Object fullIdentifier);

		public String[] getChildIdentifiers(Object fullIdentifier, int depth,boolean full);

		public long getSize(Object  fullIdentifier);

}
