/*
 * Command-line client for basic operations on the default Hadoop file system: upload, download,
 * delete, list, rename, move to local and make directory. Each operation builds its own
 * Configuration, gets the default FileSystem from it and checks whether the path exists. When that
 * check fails it prints a message and returns early; otherwise it performs the operation and
 * closes the file system. Exceptions are rethrown unwrapped through rethrow, so callers can
 * receive checked Hadoop exceptions although no method declares them. main dispatches on its first
 * argument to one of these methods.
 */
package ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * The namenode and user arguments are not stored; this constructor behaves like the
     * no-argument one.
     */
    public HDFSClient(String namenode, String user) {
    }

    /**
     * Copies the local file srcPath to destPath on the default file system, refusing to overwrite
     * an existing destination.
     */
    public void uploadFile(final String srcPath, final String destPath) {
        try {

            // iniisialisasi Configuration
            Configuration conf = new Configuration();

            // inisialisasi objek fileSystem
            FileSystem fileSystem = FileSystem.get(conf);

            // ekstrak nama file dari srcPath
            int slashLastIndex = srcPath.lastIndexOf("/");
            String fileName = srcPath.substring(slashLastIndex + 1,
                    srcPath.length());

            // jika file sudah ada di HDFS, maka keluar
            Path path = new Path(destPath);
            // An existing destination is not replaced; the method prints a message and returns
            // without copying.
            if (fileSystem.exists(path)) {
                System.out.println("File " + destPath
                        + " already exists");
                return;
            }

            FSDataOutputStream fsDataOutputStream = null;

            // copy file dari local drive ke HDFS melalui data stream
            InputStream bufInputStream = null;
            try {
                bufInputStream = new BufferedInputStream(new FileInputStream(
                        new File(srcPath)));
                // buat output stream untuk jalur destPath; only once the source is open, so a
                // missing source leaves no empty file behind
                fsDataOutputStream = fileSystem.create(path);
                byte[] buffer = new byte[1024];
                int readBytes;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written with its actual length.
                while ((readBytes = bufInputStream.read(buffer)) > 0) {
                    fsDataOutputStream.write(buffer, 0, readBytes);
                }
            } finally {
                // The nested finally closes the output stream even if closing the input throws.
                try {
                    if (bufInputStream != null) {
                        bufInputStream.close();
                    }
                } finally {
                    if (fsDataOutputStream != null) {
                        fsDataOutputStream.close();
                    }
                }
            }
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Copies filePath from the default file system into the local working directory under the same
     * base name.
     */
    public void downloadFile(String filePath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);
            Path path = new Path(filePath);
            if (!fileSystem.exists(path)) {
                System.out.println("File " + filePath + " does not exists");
                return;
            }

            FSDataInputStream fsDataInputStream = fileSystem.open(path);
            // For "/data/in/a.txt" the base name is "a.txt"; a path without "/" gives lastIndexOf
            // -1, so the whole path is used.
            int slashLastIndex = filePath.lastIndexOf("/");
            String fileName = filePath.substring(slashLastIndex + 1,
                    filePath.length());

            BufferedOutputStream boutputStream = null;
            try {
                // A local file with that name is truncated and overwritten.
                boutputStream = new BufferedOutputStream(
                        new FileOutputStream(new File(fileName)));
                byte[] buffer = new byte[1024];
                int readBytes;
                while ((readBytes = fsDataInputStream.read(buffer)) > 0) {
                    boutputStream.write(buffer, 0, readBytes);
                }
            } finally {
                try {
                    // The input stream is closed first, then the local output, which flushes its
                    // buffer when closed.
                    fsDataInputStream.close();
                } finally {
                    if (boutputStream != null) {
                        boutputStream.close();
                    }
                }
            }
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Deletes filePath on the default file system.
     */
    public void deleteFile(String filePath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);
            if (!fileSystem.exists(new Path(filePath))) {
                System.out.println("File " + filePath + " does not exists");
                return;
            }
            // The true flag makes deletion recursive, so a directory is removed together with its
            // contents.
            fileSystem.delete(new Path(filePath), true);
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void listFile(String filePath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);

            Path path = new Path(filePath);
            if (!fileSystem.exists(path)) {
                System.out.println("File " + filePath + " does not exists");
                return;
            }
            // Each entry's full path string is cut back to the text after its last "/", so
            // "/dir/a.txt" prints as "a.txt".
            FileStatus[] status = fileSystem.listStatus(path);
            for (int i = 0; i < status.length; i++) {
                FileStatus f = status[i];
                String fileName = f.getPath().toString();
                String fileBaseName = fileName.substring(
                        fileName.lastIndexOf('/') + 1, fileName.length());
                System.out.println(" path : " + fileBaseName);
            }

            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void renameFile(String oldPath, String newPath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);
            Path path = new Path(oldPath);
            if (!fileSystem.exists(path)) {
                System.out.println("File " + oldPath + " does not exists");
                return;
            }

            // rename reports failure by returning false; this is turned into an IOException so the
            // caller sees it as an error.
            if (!fileSystem.rename(path, new Path(newPath))) {
                throw new IOException("Rename of " + oldPath + " to " + newPath + " failed");
            }
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void moveToLocal(String srcPath, String destPath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);
            Path path = new Path(srcPath);
            if (!fileSystem.exists(path)) {
                System.out.println("File " + srcPath + " does not exists");
                return;
            }

            // Copies the file to destPath on the local file system and removes the source from the
            // default file system.
            fileSystem.moveToLocalFile(path, new Path(destPath));
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void mkdir(String dirPath) {
        try {
            Configuration conf = new Configuration();

            FileSystem fileSystem = FileSystem.get(conf);
            Path path = new Path(dirPath);
            // An existing path, whether file or directory, is left untouched.
            if (fileSystem.exists(path)) {
                System.out.println("Dir " + dirPath + " already not exists");
                return;
            }

            // Missing parent directories are created as well.
            fileSystem.mkdirs(path);
            fileSystem.close();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Dispatches on args[0]; each command checks its own argument count and exits with status 1
     * when arguments are missing or the command is unknown.
     */
    public static void main(String[] args) {
        // gunakan file system default dari core-site.xml
        // agar bisa jalan diluar cluster
        if (args.length <= 0) {
            System.out
                    .println("Usage: hdfsclient upload/download/rename <file_path> <upload_path>");
            System.exit(1);
        }

        HDFSClient hdfsclient = new HDFSClient();

        // upload, rename and move2local need two paths; download, list, rm and mkdir need one.
        if (args[0].equals("upload")) {
            if (args.length < 3) {
                System.out
                        .println("Usage: hdfsclient upload <file_path> <upload_path>");
                System.exit(1);
            }
            hdfsclient.uploadFile(args[1], args[2]);
        } else if (args[0].equals("rename")) {
            if (args.length < 3) {
                System.out
                        .println("Usage: hdfsclient rename <old_file_path> <new_file_path>");
                System.exit(1);
            }
            hdfsclient.renameFile(args[1], args[2]);
        } else if (args[0].equals("move2local")) {
            if (args.length < 3) {
                System.out
                        .println("Usage: hdfsclient move2local <src_file_path> <dest_file_path>");
                System.exit(1);
            }
            hdfsclient.moveToLocal(args[1], args[2]);
        } else if (args[0].equals("download")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient download <file_path>");
                System.exit(1);
            }
            hdfsclient.downloadFile(args[1]);
        } else if (args[0].equals("list")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient list <file_path>");
                System.exit(1);
            }
            hdfsclient.listFile(args[1]);
        } else if (args[0].equals("rm")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient rm <file_path>");
                System.exit(1);
            }
            hdfsclient.deleteFile(args[1]);
        } else if (args[0].equals("mkdir")) {
            if (args.length < 2) {
                System.out.println("Usage: hdfsclient mkdir <file_path>");
                System.exit(1);
            }
            hdfsclient.mkdir(args[1]);
        } else {
            System.out
                    .println("Usage: hdfsclient upload/download <file_path> <upload_path>");
            System.exit(1);
        }
        // Printed after any command that returned normally, including ones that stopped early with
        // a "does not exists" or "already exists" message.
        System.out.println("Done!");
    }

    /**
     * The cast to the type parameter lets any Throwable, checked or not, propagate unwrapped from
     * methods that declare no exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T)e;
    }
}
