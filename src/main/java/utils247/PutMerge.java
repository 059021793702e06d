/*
 * A command-line tool that concatenates every entry listed in a local directory into one file on
 * the default Hadoop filesystem. It prints a dot on each progress callback and the elapsed seconds
 * at the end. On failure it deletes the target file and exits with status 1.
 */
package utils247;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.util.Progressable;

public class PutMerge {
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
	            System.out.println("Usage : PutMerge <dir-of-local-fs> <hdfs-file");
	            return;
	        }  
	        long t0 = System.currentTimeMillis();  
	        Configuration conf = new Configuration();  
	        FileSystem hdfs = FileSystem.get(conf);  
	        FileSystem local = FileSystem.getLocal(conf);  
	        Path inputDir = new Path(args[0]);  
	        Path hdfsFile = new Path(args[1]);  
	        FSDataOutputStream out = null;
	        try {  
	            FileStatus[] inputFiles = local.listStatus(inputDir);  
	            out = hdfs.create(hdfsFile,new Progressable() {  
	                public void progress() {  
	                    System.out.print(".");  
	                }  
	            });
			try {
			for (int i = 0; i < inputFiles.length; i++) {
			System.out.println("reading : " + inputFiles[i].getPath().getName());
			FSDataInputStream in = local.open(inputFiles[i].getPath());
				try {
			byte buffer[] = new byte[4096];
				int bytesRead = 0;
				// The data is copied in 4 KB chunks, and a read of 0 or -1 ends the loop.
				while ((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
				}
				} finally {
					in.close();
				}
			}
			} finally {
				out.close();
			}
			long t1 = System.currentTimeMillis();
				// Integer division truncates the time, so 2500 ms prints 2.
				System.out.println("Elapsed Time : " + (t1 - t0) / 1000);
		}catch (Exception e) {
		e.printStackTrace();
		// out is set only after create has returned, so a failure during listing deletes nothing.
		if (out != null) {
			hdfs.delete(hdfsFile, false);
		}
		System.exit(1);
		}
	}
}
