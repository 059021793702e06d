/*
 * Static helpers that move files between the local disk and the Hadoop default file system, and
 * that check HDFS input paths before use. Each method builds its own Configuration and gets a
 * FileSystem from it, so the methods share no fields, and only ls sets fs.defaultFS itself. The
 * local-to-HDFS methods push the regular files of one local directory to an HDFS directory,
 * without recursing into subdirectories. The Rename variants then rename the HDFS target through
 * renameHdfsFile, which first waits for the new name to be free. The validation methods accept
 * comma-separated lists or '?'-prefixed reference files read by getReferenceFiles, and log missing
 * paths through writeInvalidPath; some of them end the JVM with status 1.
 */
package cascading.solusi247.hdfs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HdfsUtil
{
	/**
	 * Copies localPath, a single file or a whole directory tree, to hdfsPath with the two-argument
	 * copyFromLocalFile, which keeps the local source and overwrites the destination.
	 */
	public static void copyDirToHdfs(String localPath, String hdfsPath) throws IOException
	{
		Configuration conf = new Configuration();
		FileSystem dstFs;
		dstFs = FileSystem.get(conf);
		
		Path path_local = new Path(localPath);
		Path path_hdfs = new Path(hdfsPath);
		
		dstFs.copyFromLocalFile(path_local, path_hdfs);
		// the returned result is not used
		dstFs.createNewFile(path_hdfs);
	}
	
	/**
	 * Uploads localFile to HDFS and deletes each local file that was uploaded. A plain file goes
	 * straight to hdfsDir. For a directory, only its top-level regular files go to hdfsDir/<name>.
	 */
	public static void moveToHdfs(String localFile, String hdfsDir) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		// Single-file branch: the file is copied as hdfsDir itself, and the local copy is kept
		// because no delete runs here.
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			// mkdirs also creates any missing parent directories, so a deep hdfsDir works on an
			// empty cluster.
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			// listFiles is not recursive and gives no guaranteed order, so the upload order can
			// differ between runs.
			File[]  list = source.listFiles();

			for(int i=0;i<list.length;i++){
				File f = list[i];
				// Subdirectories and other non-regular entries are skipped without being uploaded.
				if(f.isFile()){
					String filename = f.getName();
					// File.getName already returns only the last name component, so baseName
					// normally equals filename and the substring branch is rarely taken.
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					// Checksum files ending in .crc and hidden names starting with '.' are neither
					// uploaded nor deleted, so they stay in the local directory.
					if (filename.endsWith(".crc")) {
						continue;
					}
					if (filename.startsWith(".")) {
						continue;
					}
					Path dst = new Path(hdfsDir + "/" + baseName);					
					System.out.println("Copying " + src.toString() + " to HDFS");
					// The two-argument copyFromLocalFile overwrites an existing HDFS file of the
					// same name. If it throws, the exception leaves the loop and the current local
					// file is not deleted.
					dstFs.copyFromLocalFile(src, dst);
					System.out.println(src.toString() + " Copied to HDFS");
					// Deletion comes only after the copy call has returned, so a local file is
					// never removed before its upload. The boolean result of delete is ignored.
					f.delete();
				}
			}				
		}			
	}
	
	/**
	 * Same upload path as moveToHdfs (plain file to hdfsDir, or top-level regular files to
	 * hdfsDir/<name>), but no local file is deleted.
	 */
	public static void copyToHdfs(String localFile, String hdfsDir) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			File[]  list = source.listFiles();

			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (filename.endsWith(".crc")) {
						continue;
					}
					if (filename.startsWith(".")) {
						continue;
					}
					Path dst = new Path(hdfsDir + "/" + baseName);					
					System.out.println("Copying " + src.toString() + " to HDFS");
					dstFs.copyFromLocalFile(src, dst);
					System.out.println(src.toString() + " Copied to HDFS");
				}
			}				
		}			
	}
	
	/**
	 * Like copyToHdfs, but in the directory case it stops once count files have actually been
	 * copied. Skipped .crc and dot files do not count toward the limit.
	 */
	public static void copyToHdfs(String localFile, String hdfsDir, int count) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		int cnt = 0;
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			File[]  list = source.listFiles();

			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (filename.endsWith(".crc")) {
						continue;
					}
					if (filename.startsWith(".")) {
						continue;
					}
								
					Path dst = new Path(hdfsDir + "/" + baseName);					
					System.out.println("Copying " + src.toString() + " to HDFS");
					dstFs.copyFromLocalFile(src, dst);
					System.out.println(src.toString() + " Copied to HDFS");
					
					// cnt is only incremented after a copy, so with count 3 the loop breaks right
					// after the third upload. With count 0 or less the check still runs after the
					// first copy, so one file is uploaded.
					cnt++;
					if (cnt >= count) {
						break;
					}
				}
			}				
		}			
	}
	
	/**
	 * Uploads like copyToHdfs, then renames the hdfsDir path itself to filRename. For example, a
	 * directory uploaded to /in/tmp becomes /in/ready when filRename is /in/ready. The rename
	 * waits up to 120000 ms for filRename to be free, and its boolean result is discarded.
	 */
	public static void copyToHdfsRename(String localFile, String hdfsDir, String filRename ) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			File[]  list = source.listFiles();

			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (filename.endsWith(".crc")) {
						continue;
					}
					if (filename.startsWith(".")) {
						continue;
					}
					Path dst = new Path(hdfsDir + "/" + baseName);					
					System.out.println("Copying " + src.toString() + " to HDFS");
					dstFs.copyFromLocalFile(src, dst);
					System.out.println(src.toString() + " Copied to HDFS");
				}
			}				
		}			
		
		//rename
		renameHdfsFile(hdfsDir, filRename, 120000l );
	}
	
	/**
	 * Count-limited form of copyToHdfsRename. Here i indexes every listed entry, including
	 * subdirectories and skipped .crc or dot files, not only uploaded files.
	 */
	public static void copyToHdfsRename(String localFile, String hdfsDir, String filRename , int count) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(source.isDirectory()){
			System.out.println("Directory :");
			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}
			File[]  list = source.listFiles();
			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (!filename.endsWith(".crc") && !filename.startsWith(".")) {
						Path dst = new Path(hdfsDir + "/" + baseName);					
						System.out.println("Copying " + src.toString() + " to HDFS");
						dstFs.copyFromLocalFile(src, dst);
						System.out.println(src.toString() + " Copied to HDFS");
					}
				}
				// The test runs after an entry is handled and fires once i exceeds count. With
				// count 2, entries at indices 0, 1, 2 and 3 are handled and the loop breaks at i =
				// 3, so up to count + 2 entries are looked at.
				if (i>count) {
					break;
				}
			}				
		}
		else{				
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}			
		
		//rename
		renameHdfsFile(hdfsDir, filRename, 120000l );
	}
	
	/**
	 * Like moveToHdfs (each uploaded local file is deleted), followed by the same rename of
	 * hdfsDir to filRename as copyToHdfsRename.
	 */
	public static void moveToHdfsRename(String localFile, String hdfsDir, String filRename ) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			File[]  list = source.listFiles();

			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (filename.endsWith(".crc")) {
						continue;
					}
					if (filename.startsWith(".")) {
						continue;
					}
					Path dst = new Path(hdfsDir + "/" + baseName);					
					System.out.println("Copying " + src.toString() + " to HDFS");
					dstFs.copyFromLocalFile(src, dst);
					System.out.println(src.toString() + " Copied to HDFS");
					f.delete();
				}
			}				
		}			
		
		//rename
		renameHdfsFile(hdfsDir, filRename, 120000l );
	}
	
	/**
	 * Deleting form of the count-limited rename upload. The entry limit works as in the count
	 * variant of copyToHdfsRename, and a local file is deleted only after its own copy succeeds.
	 */
	public static void moveToHdfsRename(String localFile, String hdfsDir, String filRename , int count) throws IOException {

		FileSystem dstFs;
		System.out.println("copyToHdfs :");
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(source.isDirectory()){
			System.out.println("Directory :");
			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}
			File[]  list = source.listFiles();
			for(int i=0;i<list.length;i++){
				File f = list[i];
				if(f.isFile()){
					String filename = f.getName();
					int index = filename.lastIndexOf("/");			
					String baseName = "";
					if (index < 0) {
						baseName = filename;			
					}else {
						baseName = filename.substring(index + 1, filename.length());						
					}									
					Path src = new Path(localFile + "/" + filename);
					if (!filename.endsWith(".crc") && !filename.startsWith(".")) {
						Path dst = new Path(hdfsDir + "/" + baseName);					
						System.out.println("Copying " + src.toString() + " to HDFS");
						dstFs.copyFromLocalFile(src, dst);
						System.out.println(src.toString() + " Copied to HDFS");
						f.delete();
					}
				}
				if (i>count) {
					break;
				}
			}				
		}
		else{				
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}			
		
		//rename
		renameHdfsFile(hdfsDir, filRename, 120000l );
	}
	
	/**
	 * Uploads every qualifying file of a local directory (end - start + 1) times under numbered
	 * names, then prints how many copies were made and the elapsed whole seconds. For a plain
	 * file, start and end are ignored and one copy is made.
	 */
	public static void copyToHdfsDup(String localFile, String hdfsDir , int start, int end) throws IOException {

		long time_start = System.currentTimeMillis();
		long cnt_file = 0;
		
		FileSystem dstFs;
		Configuration conf;
		conf = new Configuration();
		dstFs = FileSystem.get(conf);
		File source = new File(localFile);
		if(!source.isDirectory()){
			System.out.println("Not Directory :");
			dstFs.copyFromLocalFile(new Path(localFile), new Path(hdfsDir));
		}
		else{
			System.out.println("Directory :");

			Path destPath = new Path(hdfsDir);
			System.out.println("Create Path :");
			if(!dstFs.exists(destPath)){
				System.out.println("Create Directory :");
				dstFs.mkdirs(destPath);
			}

			File[]  list = source.listFiles();
			
			// The outer loop is inclusive at both ends; if start is greater than end, nothing is
			// copied. For example, start 1 and end 3 with files a.csv and b.csv gives six uploads.
			for (int i=start; i<=end; i++) {

				for(int j=0; j < list.length; j++){
					File f = list[j];
					if(f.isFile()){
						String filename = f.getName();
						int index = filename.lastIndexOf("/");			
						String baseName = "";
						if (index < 0) {
							baseName = filename;			
						}else {
							baseName = filename.substring(index + 1, filename.length());						
						}									
						Path src = new Path(localFile + "/" + filename);
						if (filename.endsWith(".crc")) {
							continue;
						}
						if (filename.startsWith(".")) {
							continue;
						}
						// The suffix is appended after any extension, so a.csv becomes a.csv_1,
						// a.csv_2 and so on. Files with the same base name and index overwrite
						// each other.
						Path dst = new Path(hdfsDir + "/" + baseName + "_" + i );					
						System.out.println("Copying " + src.toString() + " to HDFS");
						dstFs.copyFromLocalFile(src, dst);
						System.out.println(dst.toString() + " Copied to HDFS");
						
						cnt_file++;
					}
				}
			}
		}			
		
		long time_end = System.currentTimeMillis();
		long time_duration_millis = time_end - time_start;
		// Integer division drops the remainder, so a 2500 ms run is reported as 2 seconds.
		long time_duration_second = time_duration_millis / 1000L;
		
		System.out.println(cnt_file + " file(s) copied to HDFS in " + time_duration_second + " seconds");
	}
	
	/**
	 * Copies HDFS data down to localFile. A single HDFS file is copied to localFile and its source
	 * is marked for deletion. For a directory, each non-empty top-level file, except .crc and dot
	 * files, goes to localFile/<name> and the HDFS sources are kept.
	 */
	public static void copyToLocal(String hdfsDir, String localFile) throws IOException {
		
		Configuration conf = new Configuration();		
		FileSystem fs;
		
		fs = FileSystem.get(conf);
		Path srcPath = new Path(hdfsDir);        
		Path dstPath = new Path(localFile);
		
		if(fs.isFile(srcPath)){
	        // copyToLocalFile writes a .crc checksum file next to the local copy when the source
	        // has one.
	        fs.copyToLocalFile(srcPath, dstPath);
	        // deleteOnExit only schedules the removal; the source is deleted when this FileSystem
	        // instance is closed, not right away.
	        fs.deleteOnExit(srcPath);
	        return;
		}
		
		FileStatus[] list = fs.listStatus(srcPath);
		
		for(int i = 0; i < list.length; i++){
			FileStatus f = list[i];	
			if (!f.isDir()) {
				String filename = f.getPath().getName();				
				// Path.getName returns the final component with no '/', so index is 0 and baseName
				// is the whole name.
				int index = filename.lastIndexOf("/") + 1;
				String baseName = filename.substring(index, filename.length());					
				String localPath = localFile + "/" + baseName;
				String hdfsPath = hdfsDir + "/" + baseName;
				Path localDst = new Path(localPath);
				Path hdfsSrc = new Path(hdfsPath);  		        
				// The status is fetched before the name filters run, so a lookup failure on a
				// skipped entry still throws out of the method.
				FileStatus hdfsSrcStatus = fs.getFileStatus(hdfsSrc);
				if (baseName.endsWith(".crc")) {
					continue;
				}
				if (baseName.startsWith(".")) {
					continue;
				}					
				// Zero-length files, such as empty job output parts, are not copied.
				if (hdfsSrcStatus.getLen()>0l) {
					System.out.println("Copying " + hdfsSrc.toString() + " to Local File System");
					fs.copyToLocalFile(hdfsSrc, localDst);	
					System.out.println(hdfsSrc.toString() + " Copied to Local File System");
				}				
			}
		}
	}
	
	/**
	 * Like copyToLocal, but each local name gets the post suffix appended, and .crc and
	 * dot-prefixed files are not filtered out; only zero-length files are skipped.
	 */
	public static void copyToLocalPost(String hdfsDir, String localFile, String post) throws IOException {
		
		Configuration conf = new Configuration();		
		FileSystem fs;
		
		fs = FileSystem.get(conf);
		Path srcPath = new Path(hdfsDir);        
		Path dstPath = new Path(localFile);
		
		if(fs.isFile(srcPath)){
	        fs.copyToLocalFile(srcPath, dstPath);
	        fs.deleteOnExit(srcPath);
	        return;
		}
		
		FileStatus[] list = fs.listStatus(srcPath);
		
		for(int i = 0; i < list.length; i++){
			FileStatus f = list[i];	
			if (!f.isDir()) {
				String filename = f.getPath().getName();				
				int index = filename.lastIndexOf("/") + 1;
				String baseName = filename.substring(index, filename.length());
				
				String localPath = "";
				// The two branches give the same string when post is empty. For example,
				// part-00000 with post ".txt" becomes localFile/part-00000.txt.
				if (post.equals("")) {
					localPath = localFile + "/" + baseName ;
				}else {
					localPath = localFile + "/" + baseName + post;
				}
				
				String hdfsPath = hdfsDir + "/" + baseName;
				Path localDst = new Path(localPath);
				Path hdfsSrc = new Path(hdfsPath);  		        
				FileStatus hdfsSrcStatus = fs.getFileStatus(hdfsSrc);
				
				if (hdfsSrcStatus.getLen()>0l) {
					System.out.println("Copying " + hdfsSrc.toString() + " to Local File System");
					fs.copyToLocalFile(hdfsSrc, localDst);	
					System.out.println(hdfsSrc.toString() + " Copied to Local File System");
				}				
			}
		}
	}
	
	/**
	 * Copies HDFS data into a new local location named localFile_<timestamp>, using
	 * timeNow2String's yyyy_MM_dd_HH_mm_ss pattern, so repeated runs do not collide unless they
	 * fall in the same second. Every copied HDFS source is scheduled for deletion.
	 */
	public static void copyToLocalRS(String hdfsDir, String localFile) throws IOException {
		
		Configuration conf = new Configuration();
		
		FileSystem fs;
		
		String ts_now = timeNow2String();
		
		fs = FileSystem.get(conf);
		Path srcPath = new Path(hdfsDir);        
		// The timestamp is taken once, before any copy, so all files of one call land in the same
		// stamped location.
		Path dstPath = new Path(localFile + "_" + ts_now);
		
		if(fs.isFile(srcPath)){			 
	        fs.copyToLocalFile(srcPath, dstPath);
	        fs.deleteOnExit(srcPath);
	        return;
		}
		
		FileStatus[] list = fs.listStatus(srcPath);
		
		for(int i = 0; i < list.length; i++){
			FileStatus f = list[i];	
			// Unlike copyToLocal, no name or size filter applies here: every top-level
			// non-directory entry is copied, including empty, .crc and dot files.
			if (!f.isDir()) {
				String filename = f.getPath().getName();				
				int index = filename.lastIndexOf("/") + 1;
				String baseName = filename.substring(index, filename.length());					
				String localPath = localFile + "_" + ts_now + "/" + baseName + "";
				String hdfsPath = hdfsDir + "/" + baseName;
				Path localDst = new Path(localPath);
				Path hdfsSrc = new Path(hdfsPath);					
				fs.copyToLocalFile(hdfsSrc, localDst);
				// Each source is only marked here. It is removed when this FileSystem is closed,
				// so the files remain visible on HDFS until then.
				fs.deleteOnExit(hdfsSrc);				
			}
		}
	}
	
	/**
	 * Renames src to dst only when dst does not exist yet, and returns the result of fs.rename. It
	 * returns false when dst is present or when any exception occurs.
	 */
	public static boolean renameHdfsFile(String src, String dst) {
		boolean fl = false; 
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path srcPath = new Path(src);
			Path dstPath = new Path(dst);
			// fileExists reports false on a lookup error, so such an error lets the rename be
			// attempted.
			if (fileExists(dst) == false) {
				return fs.rename(srcPath,  dstPath);
			}
		} catch (Exception e) {
			fl = false;
		}
		return fl;
	}
	
	/**
	 * Same as the two-argument renameHdfsFile, but first waits up to timeout milliseconds for dst
	 * to disappear. It returns false if dst is still there at the deadline.
	 */
	public static boolean renameHdfsFile(String src, String dst, long timeout) {
		long tStart = System.currentTimeMillis();
		boolean fl = false; 
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			Path srcPath = new Path(src);
			Path dstPath = new Path(dst);
			// wait until the destination disappears or the timeout passes
			boolean fls = fileExists(dst);
			// The loop re-checks with no pause between calls. With timeout 120000 it keeps polling
			// for about two minutes and then breaks with fls still true.
			while(fls == true) {
				fls = fileExists(dst);
				long tEnd = System.currentTimeMillis();
				long tDelta = tEnd - tStart;
				if (tDelta > timeout) {
					break;
				}
			}
			
			// Reached with fls true only after a timeout, in which case nothing is renamed and
			// false is returned.
			if (fls == false) {
				return fs.rename(srcPath,  dstPath);
			}
		} catch (Exception e) {
			fl = false;
		}
		return fl;
	}
	
	/**
	 * Passes recursive=true, so a directory is removed with all its contents, exactly as in
	 * deleteHdfsFileRecursively. A missing path or any exception gives false.
	 */
	public static boolean deleteHdfsFile(String fls) {
		boolean fl = false;
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			fl = fs.delete(new Path(fls), true);
			return fl;
		} catch (Exception e) {
			fl = false;
		}
		return fl;
	}
	
	
	/**
	 * Identical behaviour to deleteHdfsFile: recursive delete, false on a missing path or on
	 * error.
	 */
	public static boolean deleteHdfsFileRecursively(String fls) {
		boolean fl = false;
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			fl = fs.delete(new Path(fls), true);
			return fl;
		} catch (Exception e) {
			fl = false;
		}
		return fl;
	}
	
	
	/**
	 * Writes all bytes as the file at hdfsDir (despite the name, a file path). create(Path)
	 * replaces an existing file and makes missing parents. Returns true only when write and close
	 * both finish without an exception.
	 */
	public static boolean createHdfs(byte[] bytes, String hdfsDir) {
		boolean fl = false;		
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			FSDataOutputStream dataOutputStream = fs.create(new Path(hdfsDir));
			dataOutputStream.write(bytes, 0 , bytes.length);
			dataOutputStream.close();
			fl = true;
		} catch (Exception e) {
			fl = false;
		}
		return fl;
	}
	
	
	/**
	 * Returns the modification time in epoch milliseconds, or 0 for a missing path or any other
	 * error. Callers therefore cannot tell a failed lookup from a time of 0.
	 */
	public static long lastModifyTime(String fls) {
		long fl = 0l;
		try {
			Configuration conf = new Configuration();
			FileSystem fs = FileSystem.get(conf);
			FileStatus fileStatus = fs.getFileStatus(new Path(fls));
			fl  = fileStatus.getModificationTime();
		} catch (Exception e) {
			fl = 0l;
		}
		return fl;
	}
	
	
	
	 /**
	  * Any exception, such as a failure to reach the cluster, is swallowed and reported as false.
	  * Callers like renameHdfsFile and checkInputPath therefore treat an unreachable path as
	  * missing.
	  */
	 public static boolean fileExists(String fname) {
		    boolean fil = false;

		    try {
		      Configuration conf = new Configuration();
		  
		      FileSystem fs = FileSystem.get(conf);
		      fil = fs.exists(new Path(fname));
		      
		    } 
		    catch (Exception e) {
		    }

		    return fil;
	 }
	 
	 /**
	  * mkdirs creates the whole chain of parents. Returns true when the directory exists
	  * afterwards, and false on any exception.
	  */
	 public static boolean mkdir(String fname) {
		    boolean fil = false;

		    try {
		      Configuration conf = new Configuration();
		  
		      FileSystem fs = FileSystem.get(conf);
		      fil = fs.mkdirs(new Path(fname));
		      
		    } 
		    catch (Exception e) {
		    }

		    return fil;
	 }	 
	 
	/**
	 * Prints the file names under hdfs_file, then the count and the summed byte size.
	 * Subdirectories are neither listed nor descended into.
	 */
	public static void ls(String hdfs_file) throws IOException {

		int cnt_file = 0;
		long tot_size = 0l;
		
		Configuration conf = new Configuration();	
		// Overrides fs.defaultFS for this call only, so hdfs_file resolves against that cluster,
		// not the classpath default; the system property hdfs.namenode names another one.
		conf.set("fs.defaultFS", System.getProperty("hdfs.namenode", "hdfs://10.1.80.31:8020"));
		FileSystem fs;			
		fs = FileSystem.get(conf);
		Path src_path = new Path(hdfs_file);
		
		// For a single file the path is printed and counted, but its size is not added. A file
		// path therefore reports 1 file and total size 0.
		if(fs.isFile(src_path)){			 
	        System.out.println(src_path);
	        cnt_file ++;
		}
		else {
			FileStatus[] list = fs.listStatus(src_path);
			for(int i = 0; i < list.length; i++){
				FileStatus f = list[i];	
				if (!f.isDir()) {
					String filename = f.getPath().getName();
					long sz = f.getLen();  
					tot_size = tot_size +sz;
					cnt_file ++;
					System.out.println(filename);					
				}
			}
		}
		System.out.println("Number of files :" + cnt_file);
		System.out.println("Total Size :" + tot_size);
	}
	
	/**
	 * Returns a raw list of path strings. A file path gives a one-element list holding the input
	 * string. A directory gives hdfs_file/<name> for each top-level non-directory entry, in
	 * listStatus order.
	 */
	public static ArrayList getListFiles(String hdfs_file) throws IOException {
		ArrayList hdfs_files = new ArrayList();
		Configuration conf = new Configuration();			
		FileSystem fs;			
		fs = FileSystem.get(conf);
		Path src_path = new Path(hdfs_file);
		
		if(fs.isFile(src_path)){			 
	        hdfs_files.add(hdfs_file);
		}
		else {
			FileStatus[] list = fs.listStatus(src_path);
			for(int i = 0; i < list.length; i++){
				FileStatus f = list[i];	
				if (!f.isDir()) {
					String filename = f.getPath().getName(); 
					hdfs_files.add(hdfs_file + "/" + filename);	
				}
			}
		}			
		return hdfs_files;
	}
	
	/**
	 * Blocks until every path in inputPaths exists or until timeout milliseconds have passed since
	 * the start. The method does not report which case ended the wait, and never throws.
	 */
	public static void checkInputPath(String[] inputPaths , long timeout) {
		String inputs = "";
		
		for(int i=0; i< inputPaths.length; i++) {
			if (inputs.equals("")) {
				inputs = inputPaths[i];
			}else {
				inputs += ", " + inputPaths[i];
			}
		}
        		
        System.out.println(timeNow2String() + " waiting for existing input path :" + inputs);
		
		// One start time is shared by all paths, so the budget is shared. For example, with
		// timeout 5000 and a first path that appears after 4000 ms, the second path gets only
		// about the remaining 1000 ms.
		long tStart = System.currentTimeMillis();
        
		for(int i=0; i< inputPaths.length; i++) {
			String dir = inputPaths[i];
			boolean fls = fileExists(dir);
			// Polls back to back without sleeping. Once the budget is gone, each later path is
			// checked a couple of times and then abandoned.
			while(fls == false) {
				fls = fileExists(dir);
				long tEnd = System.currentTimeMillis();
				long tDelta = tEnd - tStart;
				if (tDelta > timeout) {
					break;
				}
			}
        }
	}
	
	/**
	 * Concatenates into one HDFS file the full contents of every entry under folderSource whose
	 * full path string contains "part-". Any exception is printed, and the method returns without
	 * rethrowing.
	 */
	public static void listFiles(String folderSource){
		
		try
		{
			Configuration conf = new Configuration();			
			FileSystem fs =	FileSystem.get(conf);

			FileStatus[] list = fs.listStatus(new Path(folderSource));
			// A relative path, resolved against the file system's working directory. create
			// replaces any earlier output.
			FSDataOutputStream dataOutputStream = fs.create(new Path("testtransagg/ouput/test/output.txt"));
			for(int i = 0; i < list.length; i++){
				FileStatus f = list[i];
				String filename = f.getPath().toString();
				System.out.println("file :" + filename);
				// The match is on the whole path string, so a "part-" anywhere in folderSource
				// would select every entry, including subdirectories.
				if (filename.contains("part-")) {
					
					FSDataInputStream fdis = fs.open(new Path(filename));
					try {
						// Each matching file is read into one array of its full length, so memory
						// use grows with the largest part file.
						byte[] bt = new byte[(int) f.getLen()];
						fdis.readFully(bt);
						dataOutputStream.write(bt);
					} finally {
						fdis.close();
					}
				}
			}
			dataOutputStream.close();
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Formats the current time in the JVM default zone as yyyy_MM_dd_HH_mm_ss, a form with no
	 * spaces or colons that can be used in path names.
	 */
	public static String timeNow2String(){
		
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		
		SimpleDateFormat date_format  = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		date_format.setTimeZone(TimeZone.getDefault());
		
		String res = date_format.format(cal.getTime());
		return(res);
	}
	
	/**
	 * Returns false only for a missing path in a comma list or a missing single path. Missing
	 * entries listed in a '?' reference file are reported as INFO but still leave the result true.
	 */
	public static boolean validInputPath(String path) {
		
		boolean valid = true;
		
		// For "?refs.txt", splitting on '?' gives an empty first element and "refs.txt", so
		// files[1] is the reference file's HDFS path.
		if(path.startsWith("?")) {
			//path with reference
			String[] files = path.split("\\?");
			
			// getReferenceFiles throws a RuntimeException if the reference file cannot be read.
			// That exception is not caught here, because the call is outside the per-path try.
			ArrayList paths = getReferenceFiles(files[1]);			
			for (int i = 0; i < paths.size(); i++) {
				Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path((String)paths.get(i));
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("INFO : Path '" + (String)paths.get(i) + "' does not exist.");
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
			}
		}
		else {
			// Pieces are not trimmed, so in "a, b" the second path checked is " b" with its
			// leading space. The first missing piece ends the check with false.
			if (path.contains(",")) {
				String[] paths = path.split(",");				
				for (int i = 0; i < paths.length; i++) {
					String curr_path = paths[i];
					Configuration conf = null;
					try {
						//000 : check input path
						conf = new Configuration();
						FileSystem dstFs = FileSystem.get(conf);				
						Path hdfsFile = new Path(curr_path);
						
						if(!dstFs.exists(hdfsFile)){
							System.out.println("Path '" + curr_path + "' does not exist.");
							valid = false;
							break;
						}
						
					} catch (Exception e) {
						System.out.println(e.getMessage());
						valid = false;
						break;
					}						
				}
			}
			else {		
			
	            // Only existence decides the result here; a file and a directory both pass.
	            Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path(path);
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("Path '" + path + "' does not exist.");
						valid = false;
					}
					else {
						if(dstFs.isFile(hdfsFile)){
						}
						else{
							// scan up to the first sub-directory not starting with '_'; the result is not used
							FileStatus[] list = dstFs.listStatus(hdfsFile);
							for(int j = 0; j < list.length; j++){
								FileStatus f = list[j];
								if (f.isDir() == true) {
									String filedir = f.getPath().getName();
							        if(!filedir.startsWith("_")) 
							        {
							        	break;
							        }
							    } 
							}							
						}
					}
					
				} catch (Exception e) {
					// An exception here is printed but leaves valid true, so a lookup failure
					// counts as a valid single path.
					System.out.println(e.getMessage());
				}
			}
		}
		return(valid);
	}
	
	/**
	 * Valid only when the part after the first '?' names an existing HDFS file; a directory or a
	 * missing path gives false. The split runs outside the try, so a path with nothing after '?'
	 * throws ArrayIndexOutOfBoundsException to the caller.
	 */
	public static boolean validInputRefPath(String path) {
		boolean valid = true;
		String[] files = path.split("\\?");	
		Configuration conf = null;
		try {
			conf = new Configuration();
			FileSystem dstFs = FileSystem.get(conf);				
			Path hdfsFile = new Path(files[1]);
			if(!dstFs.exists(hdfsFile)){
				System.out.println("Path '" + files[1] + "' does not exist.");
				valid = false;
			}
			else {
				if(dstFs.isFile(hdfsFile)){
					
				}
				else{
					System.out.println("Path '" + files[1] + "' is not file.");
					valid = false;
				}
			}				
		} catch (Exception e) {
			// An exception is printed but leaves valid true.
			System.out.println(e.getMessage());
		}
		return(valid);
	}
	
	/**
	 * Returns path unchanged in every case. Its side effects are printing missing paths and, for
	 * '?' references, appending each missing referenced path to the local fileInvalidInputPath
	 * log.
	 */
	public static String getValidRefInputPath(String path, String fileInvalidInputPath) {
		
		String validPath = path;
		
		if(path.startsWith("?")) {
			//path with reference
			String[] files = path.split("\\?");
			
			// Every referenced path is checked, and missing ones are only logged. None of them is
			// removed from the returned value, which is still the '?' form.
			ArrayList paths = getReferenceFiles(files[1]);			
			for (int i = 0; i < paths.size(); i++) {
				Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path((String)paths.get(i));
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("Path '" + (String)paths.get(i) + "' does not exist.");
						writeInvalidPath(fileInvalidInputPath, "Path '" + (String)paths.get(i) + "' does not exist.");
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// The first exception ends the scan early, and path is returned as given.
					return(path);
				}				
			}
		}
		else {
            Configuration conf = null;
			try {
				//000 : check input path
				conf = new Configuration();
				FileSystem dstFs = FileSystem.get(conf);				
				Path hdfsFile = new Path(path);
				
				if(!dstFs.exists(hdfsFile)){
					System.out.println("Path '" + path + "' does not exist.");
					// A missing plain path is only printed, not written to the log file.
					return(path);
				}
				else {
					if(dstFs.isFile(hdfsFile)){							
					}
					else{							
						// scan up to the first sub-directory not starting with '_'; the result is not used
						FileStatus[] list = dstFs.listStatus(hdfsFile);
						for(int j = 0; j < list.length; j++){
							FileStatus f = list[j];
							if (f.isDir() == true) {
								String filedir = f.getPath().getName();
						        if(!filedir.startsWith("_")) 
						        {
						        	break;
						        }
						    }							 
						}							
					}
				}
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}	
		
		//check validPath
		if (validPath.equals("")) {
			// validPath starts as path and is never reassigned, so the JVM exits with status 1
			// only when path itself is empty.
			System.out.println("Path '" + path + "' does not exist.");
			System.exit(1);
		}
		
		return(validPath);
	}
	
	
	/**
	 * Same checks as the two-argument form, but each log line also carries the module name,
	 * written as tab-separated fields.
	 */
	public static String getValidRefInputPath(String path, String fileInvalidInputPath, String module) {
		
		String validPath = path;
		
		if(path.startsWith("?")) {
			//path with reference
			String[] files = path.split("\\?");
			
			ArrayList paths = getReferenceFiles(files[1]);			
			for (int i = 0; i < paths.size(); i++) {
				Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path((String)paths.get(i));
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("Path '" + (String)paths.get(i) + "' does not exist.");
						writeInvalidPath(fileInvalidInputPath, "Path '" + (String)paths.get(i) + "' does not exist.",module);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					return(path);
				}				
			}
		}
		else {
            Configuration conf = null;
			try {
				//000 : check input path
				conf = new Configuration();
				FileSystem dstFs = FileSystem.get(conf);				
				Path hdfsFile = new Path(path);
				
				if(!dstFs.exists(hdfsFile)){
					System.out.println("Path '" + path + "' does not exist.");
					return(path);
				}
				else {
					if(dstFs.isFile(hdfsFile)){							
					}
					else{							
						// scan up to the first sub-directory not starting with '_'; the result is not used
						FileStatus[] list = dstFs.listStatus(hdfsFile);
						for(int j = 0; j < list.length; j++){
							FileStatus f = list[j];
							if (f.isDir() == true) {
								String filedir = f.getPath().getName();
						        if(!filedir.startsWith("_")) 
						        {
						        	break;
						        }
						    }							 
						}							
					}
				}
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}	
		
		//check validPath
		if (validPath.equals("")) {
			System.out.println("Path '" + path + "' does not exist.");
			System.exit(1);
		}
		
		return(validPath);
	}
	
	
	/**
	 * Each line of the reference file is split on commas and every piece is added trimmed, so
	 * "a, b" yields "a" and "b". A path that is not an existing file gives an empty list. Any
	 * error is thrown.
	 */
	public static ArrayList getReferenceFiles(String fn) {
		ArrayList paths = new ArrayList();
		
		try {
			Configuration conf = new Configuration();
			FileSystem  fs = FileSystem.get(conf);
			Path path = new Path(fn);
			
			if(!fs.isFile(path)){
				return(paths);
			}
			
			FSDataInputStream fsi = fs.open(path);
			String line = null; 
			if (fsi != null) {
				try {
				// Lines are decoded as UTF-8 regardless of the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(fsi, "UTF-8"));
				while((line = reader.readLine()) != null) {
					String[] ps = line.split(",");
					for (int i = 0; i < ps.length; i++) {
						paths.add(ps[i].trim());
					}
				}
				} finally {
				// close file
				fsi.close();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("unable to read reference file: " + fn, e);
		}

		return(paths);
	}
	
	/**
	 * Filters a comma-separated list down to the paths that exist, logging each missing one to
	 * fileInvalidInputPath. A single path is returned as given whether it exists or not.
	 */
	public static String getValidInputPath(String path, String fileInvalidInputPath) {
		
		String validPath = "";		
		if (path.contains(",")) {
			// Existing pieces are rejoined with commas in order. For example, "a,b,c" with b
			// missing returns "a,c" and logs b. If none exist, validPath stays empty and the exit
			// check below ends the JVM.
			String[] paths = path.split(",");				
			for (int i = 0; i < paths.length; i++) {
				String curr_path = paths[i];
				Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path(curr_path);
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("Path '" + curr_path + "' does not exist.");
						writeInvalidPath(fileInvalidInputPath, "Path '" + curr_path + "' does not exist.");
					}else {
						if (validPath.equals("")) {
							validPath = curr_path;
						}else {
							validPath = validPath + "," + curr_path;
						}							
					}						
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// The first exception returns the whole original list unfiltered, even if some
					// missing paths were already logged.
					return(path);
				}						
			}
		}
		else {		
            Configuration conf = null;
			try {
				//000 : check input path
				conf = new Configuration();
				FileSystem dstFs = FileSystem.get(conf);				
				Path hdfsFile = new Path(path);
				
				if(!dstFs.exists(hdfsFile)){
					System.out.println("Path '" + path + "' does not exist.");
					// A missing single path is printed and returned as given, without a log line
					// or an exit.
					return(path);
				}
				else {
					if(dstFs.isFile(hdfsFile)){							
					}
					else{							
						// scan up to the first sub-directory not starting with '_'; the result is not used
						FileStatus[] list = dstFs.listStatus(hdfsFile);
						for(int j = 0; j < list.length; j++){
							FileStatus f = list[j];
							if (f.isDir() == true) {
								String filedir = f.getPath().getName();
						        if(!filedir.startsWith("_")) 
						        {
						        	break;
						        }
						    }							 
						}							
					}
				}
				return(path);
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		//check validPath
		if (validPath.equals("")) {
			// For a single path, this is reached only when the existence check threw. validPath is
			// still empty then, so the JVM exits with status 1.
			System.out.println("Path '" + path + "' does not exist.");
			System.exit(1);
		}
		
		return(validPath);
	}
	
	
	/**
	 * Same filtering as the two-argument getValidInputPath, with module added as a tab-separated
	 * field in each log line.
	 */
	public static String getValidInputPath(String path, String fileInvalidInputPath, String module) {
		
		String validPath = "";		
		if (path.contains(",")) {
			String[] paths = path.split(",");				
			for (int i = 0; i < paths.length; i++) {
				String curr_path = paths[i];
				Configuration conf = null;
				try {
					//000 : check input path
					conf = new Configuration();
					FileSystem dstFs = FileSystem.get(conf);				
					Path hdfsFile = new Path(curr_path);
					
					if(!dstFs.exists(hdfsFile)){
						System.out.println("Path '" + curr_path + "' does not exist.");
						writeInvalidPath(fileInvalidInputPath, "Path '" + curr_path + "' does not exist.",module);
					}else {
						if (validPath.equals("")) {
							validPath = curr_path;
						}else {
							validPath = validPath + "," + curr_path;
						}							
					}						
				} catch (Exception e) {
					System.out.println(e.getMessage());
					return(path);
				}						
			}
		}
		else {		
            Configuration conf = null;
			try {
				//000 : check input path
				conf = new Configuration();
				FileSystem dstFs = FileSystem.get(conf);				
				Path hdfsFile = new Path(path);
				
				if(!dstFs.exists(hdfsFile)){
					System.out.println("Path '" + path + "' does not exist.");
					return(path);
				}
				else {
					if(dstFs.isFile(hdfsFile)){							
					}
					else{							
						// scan up to the first sub-directory not starting with '_'; the result is not used
						FileStatus[] list = dstFs.listStatus(hdfsFile);
						for(int j = 0; j < list.length; j++){
							FileStatus f = list[j];
							if (f.isDir() == true) {
								String filedir = f.getPath().getName();
						        if(!filedir.startsWith("_")) 
						        {
						        	break;
						        }
						    }							 
						}							
					}
				}
				return(path);
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		//check validPath
		if (validPath.equals("")) {
			System.out.println("Path '" + path + "' does not exist.");
			System.exit(1);
		}
		
		return(validPath);
	}
	
	/**
	 * Appends one line, "<yyyyMMdd HH:mm:ss>  <message>", to the local file fileInvalidSymbol,
	 * creating the file if needed. Any error is swallowed, so logging can never stop the caller.
	 */
	public static void writeInvalidPath(String fileInvalidSymbol, String path) {
		FileWriter fstream = null;
		try {
			fstream = new FileWriter(fileInvalidSymbol, true);
			String timenow = getTimeNow();
			BufferedWriter bufferedWriter = new BufferedWriter(fstream);
			// The line ends with "\n" rather than the platform line separator, so the log uses the
			// same line endings on every OS.
			bufferedWriter.write(timenow + "  " + path + "\n");			
			//close buffer writer
			bufferedWriter.close();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Appends "<time>\t<module>\t<message>" as one line, using the same time format as getTimeNow.
	 * Errors are ignored.
	 */
	public static void writeInvalidPath(String fileInvalidSymbol, String path, String module) {
		try {
			FileWriter fstream = new FileWriter(fileInvalidSymbol, true);
			String timenow = getTimeNow();
			BufferedWriter bufferedWriter = new BufferedWriter(fstream);
			bufferedWriter.write(timenow + "\t" + module + "\t" + path + "\n");			
			//close buffer writer
			bufferedWriter.close();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Local wall-clock time in the JVM default zone, formatted as yyyyMMdd HH:mm:ss; used as the
	 * timestamp in the invalid-path log.
	 */
	public static String getTimeNow() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat date_format  = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		date_format.setTimeZone(TimeZone.getDefault());		
		String res = date_format.format(cal.getTime());
		return(res);
	}
}
