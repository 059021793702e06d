/*
 * Copies a local file, named by the first argument, to the file system and path given by the
 * second argument's URI, printing a dot each time the output stream reports progress.
 */
package ftp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.util.Progressable;

public class FileCopyWithProgress {
    public static void main(String[] args) {
        String localSrc = args[0];
        String dest = args[1];

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(localSrc));
            Configuration conf = new Configuration();
            // The file system is chosen from the scheme of the destination URI, so a full URI can
            // target a file system other than the configured default.
            FileSystem fs = FileSystem.get(URI.create(dest), conf);
            OutputStream out = fs.create(new Path(dest), new Progressable() {
                public final void progress() {
                    System.out.print(".");
                }
            });
            // Copies in 4096-byte chunks; the true flag closes both streams when copying ends.
            IOUtils.copyBytes(in, out, 4096, true);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Casting to the type parameter lets a checked exception leave main unwrapped; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T)e;
    }
}
