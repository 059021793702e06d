/*
 * Polls one HDFS directory without end, every ten seconds, keeping a map from each file's full
 * path to an HdfsFileEntry that lives across rounds. New paths get their first-seen time and size;
 * known, unprocessed ones are rechecked each round until the size rule below marks them processed,
 * after which they are left alone. Each round opens and closes its own FileSystem, and any
 * exception is printed without ending the loop.
 */
package cyrerex;

import java.util.HashMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class Main {
	private static String hdfsUri = "hdfs://10.1.80.25";
	private static String port = "8020";
	private static String attachmentsDir = "/blah/attachments";
	private static long pollIntervalMillis = 10 * 1000;
	private static Configuration configuration;
	private static boolean running = true;
	
	public static void main(String[ ] args) {
		
		configuration = new Configuration();
		// The system property hdfs.namenode points the poller at another file system.
		configuration.set("fs.default.name", System.getProperty("hdfs.namenode", hdfsUri + ":" + port));
		HashMap<String, HdfsFileEntry> hdfsFileEntries = new HashMap<String, HdfsFileEntry>(); 
		
		while(running){
			try {
				Thread.sleep(pollIntervalMillis);
				
				FileSystem fs = FileSystem.get(configuration);
				FileStatus[] status = fs.listStatus(new Path(attachmentsDir));

				for (FileStatus fileStatus : status) {
					String path = fileStatus.getPath().toString();
					// A first sighting never applies the processed rule, so every file needs a
					// second listing to be marked.
					if (!hdfsFileEntries.containsKey(path)){
						HdfsFileEntry hdfsFileEntry = new HdfsFileEntry();
						hdfsFileEntry.setAge(System.currentTimeMillis());
						hdfsFileEntry.setLastReportedSize(fileStatus.getLen());
						hdfsFileEntry.setName(fileStatus.getPath().toString());
						hdfsFileEntry.setProcessed(false);
						hdfsFileEntries.put(path, hdfsFileEntry);
					}else{
						if (!hdfsFileEntries.get(path).isProcessed()){
							// With a 128 MB block size, a listing of 256 MB only updates the
							// stored size, while 200 MB marks the entry processed.
							if (fileStatus.getLen()==0 || fileStatus.getLen()%fs.getDefaultBlockSize()==0){
								hdfsFileEntries.get(path).setLastReportedSize(fileStatus.getLen());
							}else{
								hdfsFileEntries.get(path).setProcessed(true);
							}
						}
					}
				}
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
