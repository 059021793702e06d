/*
 * Lists the fixed HDFS directory /user/apps through HdfsUtil.ls.
 */
package cascading.solusi247.hdfs;

public class ListHDFS {

	public static void main(String[] args) {
		try {
			HdfsUtil.ls("/user/apps");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
