/*
 * Passes the source, temporary and final destination arguments to HdfsUtil.copyToHdfsRename,
 * printing usage and exiting when fewer than three are given.
 */
package cascading.solusi247.hdfs;

public class CopyToHDFSRename {

	public static void main(String[] args) {

		if (args.length < 3){
			System.out.println("Usage : CopyToHDFSRename <source> <temp-destination> <final-Destination");
			System.exit(0);
		}
		try {

			HdfsUtil.copyToHdfsRename(args[0], args[1],args[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
