/*
 * Command-line client for basic operations on a Hadoop file system: upload, download, delete,
 * list, rename, move to local and mkdir. Each operation builds a default Configuration, gets a
 * FileSystem from it, checks that the path exists or is absent as the operation needs, performs
 * the operation and closes the file system. An unmet existence check prints a message and returns
 * without an error. Other failures are rethrown unchanged through sneakyThrow. main chooses the
 * operation from the first argument.
 */
package cascading.solusi247.collection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HDFSClient {

    public HDFSClient() {
    }

    /**
     * The body is empty and the two paths are not stored; every operation reads its configuration
     * from the classpath defaults.
     */
    public HDFSClient(String coreSitePath, String hdfsSitePath) {
    }

    /**
     * Upload the local file to HDFS
     *
     * @param src the local
     * @param dst destination
     */
    public void uploadFile(String src, String dst) {
        try {
            Configuration configuration = new Configuration();
            // A new Configuration loads the default resources, such as core-site.xml, found on the
            // classpath.
            FileSystem hdfs = FileSystem.get(configuration);
            String filename = src.substring(src.lastIndexOf('/') + 1, src.length());
            Path destination = new Path(dst);
            // An existing destination is left untouched: the method prints a message and returns
            // without copying.
            if (hdfs.exists(destination)) {
                System.out.println("File " + dst + " already exists");
                return;
            }
            // Both start as null so the finally block closes only the streams that were actually
            // opened.
            FSDataOutputStream fsDataOutputStream = null;
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(
                        new File(src)));
                // Create a new file and add data to it, once the source is open, so a missing
                // source leaves no empty file behind
                fsDataOutputStream = hdfs.create(destination);
                // You can set buffsize based on you computer memory size
                byte[] buffer = new byte[1024];

                int readbytes = 0;
                // The loop stops when read returns -1 at end of file. A 2500-byte file is copied
                // as 1024, 1024 and then 452 bytes.
                while ((readbytes = is.read(buffer)) > 0) {
                    fsDataOutputStream.write(buffer, 0, readbytes);
                }
            } finally {
                // The nested try/finally closes the output even when closing the input throws.
                try {
                    // close input stream
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    // close output stream
                    if (fsDataOutputStream != null) {
                        fsDataOutputStream.close();
                    }
                }
            }
            // Reached only on success. If an exception is thrown, the file system is left open.
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the HDFS file to the local working directory under its last path segment, e.g.
     * "/data/in/a.csv" becomes "a.csv".
     */
    public void downloadFile(String src) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            if (!hdfs.exists(pathSrc)) {
                System.out.println("File " + src + " does not exists");
                return;
            }
            // The input is opened before the try, and the finally block closes it even when
            // creating the local file fails.
            FSDataInputStream fsDataInputStream = hdfs.open(pathSrc);
            OutputStream os = null;
            try {
                // With no '/' in src, lastIndexOf returns -1 and the whole string is used as the
                // name.
                String filename = src.substring(src.lastIndexOf('/') + 1, src.length());
                os = new BufferedOutputStream(new FileOutputStream(
                        new File(filename)));
                // You can set buffsize based on you computer memory size
                byte[] buffer = new byte[1024];

                int readbytes = 0;
                while ((readbytes = fsDataInputStream.read(buffer)) > 0) {
                    os.write(buffer, 0, readbytes);
                }
            } finally {
                try {
                    // close input stream
                    fsDataInputStream.close();
                } finally {
                    // close output stream
                    if (os != null) {
                        os.close();
                    }
                }
            }
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    public void deleteFile(String src) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            if (!hdfs.exists(pathSrc)) {
                System.out.println("File " + src + " does not exists");
                return;
            }
            // The recursive flag removes a directory together with its contents.
            hdfs.delete(pathSrc, true);
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void listFile(String src) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            if (!hdfs.exists(pathSrc)) {
                System.out.println("File " + src + " does not exists");
                return;
            }

            // For a directory this lists its children; for a plain file the array holds that
            // file's own status.
            FileStatus[] status = hdfs.listStatus(pathSrc);
            for (int i = 0; i < status.length; i++) {
                FileStatus fstat = status[i];
                String path = fstat.getPath().toString();
                // Prints only the last segment, so a qualified path ending in "/user/x/a.txt"
                // prints as "a.txt".
                path = path.substring(path.lastIndexOf('/') + 1, path.length());
                System.out.println(" path : " + path);
            }

            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    public void renameFile(String src, String desc) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            if (!hdfs.exists(pathSrc)) {
                System.out.println("File " + src + " does not exists");
                return;
            }
            Path pathDes = new Path(desc);
            // rename reports failure by returning false, which is turned into an IOException here.
            if (!hdfs.rename(pathSrc, pathDes)) {
                throw new IOException("Rename of " + src + " to " + desc + " failed");
            }
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void moveToLocal(String src, String desc) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            if (!hdfs.exists(pathSrc)) {
                System.out.println("File " + src + " does not exists");
                return;
            }
            Path pathDes = new Path(desc);
            // moveToLocalFile copies the file to the local path and then deletes the HDFS source.
            hdfs.moveToLocalFile(pathSrc, pathDes);
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void mkdir(String src) {
        try {
            Configuration configuration = new Configuration();
            FileSystem hdfs = FileSystem.get(configuration);
            Path pathSrc = new Path(src);
            // An existing path stops the call with a message; otherwise mkdirs also creates any
            // missing parent directories.
            if (hdfs.exists(pathSrc)) {
                System.out.println("Dir " + src + " already not exists");
                return;
            }
            hdfs.mkdirs(pathSrc);
            hdfs.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * args[0] selects the command. upload, rename and move2local need three arguments; download,
     * list, rm and mkdir need two. A short or unknown command exits with status 1. "Done!" is
     * printed even when the operation returned early after its own message.
     */
    public static void main(String[] args) {
        if (args.length <= 0) {
            System.out.println("Usage: hdfsclient upload/download/rename <file_path> <upload_path>");
            System.exit(1);
        }
        HDFSClient client = new HDFSClient();
        if (args[0].equals("upload")) {
            if (args.length < 3) {
                System.out.println("Usage: hdfsclient upload <file_path> <upload_path>");
                System.exit(1);
            }
            client.uploadFile(args[1], args[2]);
        } else if (args[0].equals("rename")) {
            if (args.length < 3) {
                System.out.println("Usage: hdfsclient rename <old_file_path> <new_file_path>");
                System.exit(1);
            }
            client.renameFile(args[1], args[2]);
        } else if (args[0].equals("move2local")) {
            if (args.length < 3) {
                System.out.println("Usage: hdfsclient move2local <src_file_path> <dest_file_path>");
                System.exit(1);
            }
            client.moveToLocal(args[1], args[2]);
        } else if (args[0].equals("download")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient download <file_path>");
                System.exit(1);
            }
            client.downloadFile(args[1]);
        } else if (args[0].equals("list")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient list <file_path>");
                System.exit(1);
            }
            client.listFile(args[1]);
        } else if (args[0].equals("rm")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient rm <file_path>");
                System.exit(1);
            }
            client.deleteFile(args[1]);
        } else if (args[0].equals("mkdir")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient mkdir <file_path>");
                System.exit(1);
            }
            client.mkdir(args[1]);
        } else {
            System.out.println("Usage: hdfsclient upload/download <file_path> <upload_path>");
            System.exit(1);
        }
        System.out.println("Done!");
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is erased, so t is thrown as-is; the return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) t;
    }
}
