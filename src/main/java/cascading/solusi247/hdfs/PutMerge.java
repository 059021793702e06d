/*
 * Concatenates every file found directly inside one or more comma-separated local directories into
 * a single HDFS file, copying through a 256-byte buffer in directory order and then listing order.
 * If any step fails after the output is created, the partial HDFS file is deleted and the process
 * exits with status 1.
 */
package cascading.solusi247.hdfs;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class PutMerge {

		public static void main(String[] args) throws IOException {

			if (args.length < 2) {
				System.out.println("Usage : PutMerge <dirs-of-local-fs> <hdfs-file>");
				return;
			}

			long start = System.currentTimeMillis();
			Configuration conf = new Configuration();
			FileSystem hdfs = null, local = null;

			hdfs = FileSystem.get(conf);
			local = FileSystem.getLocal(conf);
			Path inputDir = null,hdfsFile = new Path(args[1]);

			// The file is created before the try block, so a failure here is thrown from main and
			// nothing is deleted.
			FSDataOutputStream out = hdfs.create(hdfsFile);
			try {
				try {
				String[] split = args[0].split(",");

				for (int x = 0; x < split.length; x++){

					inputDir = new Path(split[x]);

					FileStatus[] input_files = local.listStatus(inputDir);

					for (int i=0; i<input_files.length; i++){

						System.out.println(input_files[i].getPath().getName());

						FSDataInputStream in = local.open(input_files[i].getPath());
						try {
						byte buffer[] = new byte[256];
						int bytesRead = 0;

						while( (bytesRead = in.read(buffer)) > 0){
							out.write(buffer, 0, bytesRead);
						}
						} finally {
							in.close();
						}
					}
				}
				} finally {
					out.close();
				}
				long finish = System.currentTimeMillis();

				// Integer division truncates, so 2500 ms is reported as 2 seconds.
				long del = (finish - start) / 1000;

				System.out.println("Elapsed Time : " + del + " seconds");

			} catch (Exception e){
				e.printStackTrace();
				hdfs.delete(hdfsFile, false);
				System.exit(1);
			}
		}
}
