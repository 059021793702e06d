/*
 * Parses a source, a destination and two integer indices from the command line and passes them to
 * HdfsUtil.copyToHdfsDup, printing usage when fewer than four are given.
 */
package cascading.solusi247.hdfs;

public class CopyToHDFSDup {

	public static void main(String[] args) {
		if (args.length < 4)
		{
			System.out.println("Usage : CopyToHDFS <source> <destination> <fromIdx> <toIdx>");
			System.exit(0);
		}

		try {
				int fromIdx = Integer.parseInt(args[2]);
				int toIdx = Integer.parseInt(args[3]);
				HdfsUtil.copyToHdfsDup(args[0], args[1], fromIdx, toIdx);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
