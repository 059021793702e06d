/*
 * Copies args[0] to args[1] through HdfsUtil, passing args[2] as a file count when it is given,
 * and exits silently with fewer than two arguments.
 */
package cascading.solusi247.hdfs;

public class CopyToHDFS {

	public static void main(String[] args) {

		if (args.length < 2)
			System.exit(0);
		try {

			if (args.length == 2) {
				HdfsUtil.copyToHdfs(args[0], args[1]);
			}
			else if (args.length == 3){
				int num_files = Integer.parseInt(args[2]);
				HdfsUtil.copyToHdfs(args[0], args[1], num_files);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
