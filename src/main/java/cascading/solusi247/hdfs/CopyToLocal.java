/*
 * Copies from source to destination through HdfsUtil.copyToLocal, or through copyToLocalPost with
 * the third argument when one is given.
 */
package cascading.solusi247.hdfs;

public class CopyToLocal {

	public static void main(String[] args) {
		if (args.length < 2) {
			  System.out.println("Usage : CopyToLocal <source> <destination>");
			  System.exit(0);
		}
		try {
			if (args.length == 2)
				HdfsUtil.copyToLocal(args[0], args[1]);
			else
				HdfsUtil.copyToLocalPost(args[0], args[1],args[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
