/*
 * Copies files from an FTP directory either into HDFS or into a local directory, skipping names
 * already recorded in a history list file. Callers run initialize, then collect, then quit,
 * because collect uses the history, the logged-in FTP client and the HDFS handle that initialize
 * sets up. collect lists the source directory through a parse engine, sends each new name to
 * writeHDFS or writeLFS, records it in the history and appends a tab-separated line to the list
 * file's ".log" companion. At the end it writes the history back to the list file. Failures are
 * rethrown unchanged through sneakyThrow, so checked exceptions leave methods that declare none.
 */
package cascading.solusi247.collection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class FTPRunner {

    private String host;
    private String user;
    private String passwd;
    private String srcDir;
    private String destDir;
    private String pattern;
    /**
     * Path of the history file; it also names the transfer log, which is this value plus ".log".
     */
    private String listFile = "list";
    private HistoryUtil history;
    private FTPClient ftpClient;
    private File listFileHandle;
    private FileSystem fileSystem;
    /**
     * Chooses the writer in collect: true sends files to HDFS through fileSystem, false to the
     * local destDir.
     */
    private boolean saveToHDFS = true;
    /**
     * Opened in append mode by each collect call and closed at the end of it, on success and on
     * failure.
     */
    private PrintWriter logWriter;

    public FTPRunner() {
    }

    public FTPRunner(String host, String user, String passwd, String srcDir, String destDir, String pattern, String listFile) {
        this.host = host;
        this.user = user;
        this.passwd = passwd;
        this.srcDir = srcDir;
        this.destDir = destDir;
        this.pattern = pattern;
        this.listFile = listFile;
    }

    public FTPRunner(String host, String user, String passwd, String srcDir, String destDir, String pattern, String listFile, boolean saveToHDFS) {
        this(host, user, passwd, srcDir, destDir, pattern, listFile);
        this.saveToHDFS = saveToHDFS;
    }

    /**
     * The history loads before the FTP connection, and a refused login becomes an IOException.
     * initHDFS runs even when saveToHDFS is false, so a file system must be reachable in either
     * mode.
     */
    public void initialize() throws IOException {
        this.initList();
        if (!this.initFTP()) {
            throw new IOException("FTP login failed for user " + this.getUser());
        }
        this.initHDFS();
    }

    /**
     * Creates an empty list file when none exists, so HistoryUtil.initialize finds a readable
     * file. The same handle is kept for history.save in collect. Always returns true.
     */
    public boolean initList() throws IOException {
        File fHandle = new File(this.getListFile());
        history = new HistoryUtil();
        if (!fHandle.exists()) {
            fHandle.createNewFile();
        }
        history.setFin(fHandle);
        history.initialize();
        listFileHandle = fHandle;
        return true;
    }

    /**
     * Returns the login result; a connect failure is rethrown unchecked instead of returning
     * false.
     */
    public boolean initFTP() {
        try {
            this.ftpClient = new FTPClient();
            this.ftpClient.connect(this.getHost());
            return ftpClient.login(this.getUser(), this.getPasswd());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public boolean initHDFS() {
        try {
            Configuration config = new Configuration();
            // The files are read from the folder that HADOOP_CONF_DIR names. If the variable is
            // unset, String concatenation makes the prefix "null" and nothing is found.
            config.addResource(new Path(System.getenv("HADOOP_CONF_DIR") + System.getProperty("file.separator") + "core-site.xml"));
            config.addResource(new Path(System.getenv("HADOOP_CONF_DIR") + System.getProperty("file.separator") + "hdfs-site.xml"));
            // Returns true once the file system is obtained; any failure is rethrown.
            this.fileSystem = FileSystem.get(config);
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Downloads every matching file that is not yet in the history list and
     * appends a line per transferred file to the log.
     */
    public void collect() {
        try {
            // Later retrieveFile calls pass the bare listed name, which the server resolves
            // against this working directory.
            this.ftpClient.changeWorkingDirectory(this.getSrcDir());
            // Binary mode passes bytes through unchanged instead of converting line endings as
            // ASCII mode does.
            this.ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            this.ftpClient.enterLocalPassiveMode();
            // Append mode keeps the lines of earlier runs, e.g. list file "test.list" logs to
            // "test.list.log".
            this.logWriter = new PrintWriter(new FileWriter(new File(this.getListFile() + ".log"), true));

            FTPListParseEngine engine = this.ftpClient.initiateListParsing(this.getSrcDir() + "/" + this.getPattern());
            while (engine.hasNext()) {
                // Takes up to 25 entries per page until the engine is exhausted.
                FTPFile[] files = engine.getNext(25);
                for (int i = 0; i < files.length; i++) {
                    // Matches on the exact listed name, so a file renamed on the server counts as
                    // new.
                    if (history.search(files[i].getName()) != true) {
                        String log = "";
                        if (this.saveToHDFS) {
                            log = writeHDFS(files[i]);
                        } else {
                            log = writeLFS(files[i]);
                        }
                        // A name is recorded only after its writer returns. A thrown failure skips
                        // both the record and the log line, and the rethrow means history.save is
                        // not reached, so names added earlier in this run stay only in memory.
                        history.add(files[i].getName(), "OK");
                        this.logWriter.println(log);
                    } else {
                        System.out.println("Skiping file " + files[i].getName() + " has been processed.");
                    }
                }
            }
            this.logWriter.close();
            // Rewrites the whole list file from the history table.
            history.save(listFileHandle);
        } catch (Throwable t) {
            // logWriter is null when the failure came before the log was opened, unless an earlier
            // collect set it.
            if (this.logWriter != null) {
                this.logWriter.close();
            }
            throw sneakyThrow(t);
        }
    }

    /**
     * Copies the remote file named relative to the FTP working directory to destDir plus filename
     * in HDFS. collect does not call this overload.
     */
    public void writeHDFS(String filename) {
        try {
            Path outFile = new Path(this.getDestDir() + System.getProperty("file.separator") + filename);

            // create file in hdfs
            FSDataOutputStream out = this.fileSystem.create(outFile);

            try {
                this.ftpClient.retrieveFile(filename, out);
            } finally {
                // Closing in finally releases the HDFS stream whether or not the transfer throws.
                out.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Returns a log line of name, size, elapsed milliseconds and poll time separated by tabs, e.g.
     * "a.jar\t2048\t35ms\t" followed by getPollTimeNow().
     */
    public String writeHDFS(FTPFile file) {
        try {
            long start = System.currentTimeMillis();
            // checkFileName runs before anything is created, so a listed name cannot place the
            // output outside destDir.
            Path outFile = new Path(this.getDestDir() + System.getProperty("file.separator") + checkFileName(file.getName()));

            // create file in hdfs
            FSDataOutputStream out = this.fileSystem.create(outFile);

            try {
                // retrieveFile reports a refused transfer by returning false, which is turned into
                // an IOException here.
                if (!this.ftpClient.retrieveFile(file.getName(), out)) {
                    throw new IOException("Transfer failed: " + file.getName());
                }
            } finally {
                out.close();
            }
            long end = System.currentTimeMillis();
            // The measured time spans stream creation, the transfer and the close.
            String log = file.getName() + "\t" + file.getSize() + "\t" + (end - start) + "ms\t" + this.getPollTimeNow();
            return log;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Local-disk counterpart of writeHDFS(String): the remote file goes to destDir plus filename
     * on the local file system.
     */
    public void writeLFS(String filename) {
        try {
            FileOutputStream out = new FileOutputStream(this.getDestDir() + System.getProperty("file.separator") + filename);
            try {
                this.ftpClient.retrieveFile(filename, out);
            } finally {
                out.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same steps and log line as writeHDFS(FTPFile), writing to a local file instead.
     */
    public String writeLFS(FTPFile file) {
        try {
            long start = System.currentTimeMillis();
            // FileOutputStream truncates an existing file of the same name.
            FileOutputStream out = new FileOutputStream(this.getDestDir() + System.getProperty("file.separator") + checkFileName(file.getName()));
            try {
                if (!this.ftpClient.retrieveFile(file.getName(), out)) {
                    throw new IOException("Transfer failed: " + file.getName());
                }
            } finally {
                out.close();
            }
            long end = System.currentTimeMillis();
            String log = file.getName() + "\t" + file.getSize() + "\t" + (end - start) + "ms\t" + this.getPollTimeNow();
            return log;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends QUIT on the control connection; any failure is rethrown.
     */
    public void quit() {
        try {
            this.ftpClient.quit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the passwd
     */
    public String getPasswd() {
        return passwd;
    }

    /**
     * @param passwd the passwd to set
     */
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * @return the srcDir
     */
    public String getSrcDir() {
        return srcDir;
    }

    /**
     * @param srcDir the srcDir to set
     */
    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    /**
     * @return the destDir
     */
    public String getDestDir() {
        return destDir;
    }

    /**
     * @param destDir the destDir to set
     */
    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    /**
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * @param pattern the pattern to set
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setSaveToHDFS(boolean saveToHDFS) {
        this.saveToHDFS = saveToHDFS;
    }

    public boolean isSaveToHDFS() {
        return saveToHDFS;
    }

    /**
     * @return the listFile
     */
    public String getListFile() {
        return listFile;
    }

    /**
     * @param listFile the listFile to set
     */
    public void setListFile(String listFile) {
        this.listFile = listFile;
    }

    /**
     * Formats the current time in the default time zone as "dd/MM/yyyy HH:mm:ss.SSS"; the
     * formatter is built fresh on each call.
     */
    public String getPollTimeNow() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getDefault());
        String polltime = sdf.format(cal.getTime());
        return polltime;
    }

    /**
     * Runs one collection with a fixed "*.jar" pattern and "test.list" as the history file,
     * resolved against the working directory.
     */
    public static void main(String[] args) throws IOException {
        FTPRunner r = new FTPRunner();
        // Each value can be set with a system property (ftp.host, ftp.user, ftp.password,
        // ftp.srcDir, ftp.destDir); the named values are the defaults.
        r.setHost(System.getProperty("ftp.host", "203.0.113.16"));
        r.setUser(System.getProperty("ftp.user", "ftpuser"));
        r.setPasswd(System.getProperty("ftp.password", "PASSWORD_PLACEHOLDER"));
        r.setSrcDir(System.getProperty("ftp.srcDir", "/ftpuser/app/lib"));
        r.setDestDir(System.getProperty("ftp.destDir", "/user/hadoop-user/jdoe/upload"));
        r.setPattern("*.jar");
        r.setListFile("test.list");
        r.initialize();
        r.collect();
        r.quit();
    }

    // a listed name must be a single entry of the destination directory
    private static String checkFileName(String name) throws IOException {
        // Rejects null, empty, "." and "..", and any name holding '/' or '\\'. For example
        // "../x.jar" fails on the slash, and "x.jar" is returned unchanged.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new IOException("Invalid file name: " + name);
        }
        return name;
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Generics are erased, so the cast does not check at run time and t itself is thrown. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees every path end.
        throw (T) t;
    }
}
