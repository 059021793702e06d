/*
 * Downloads files from an FTP directory into the local working directory, then uploads each
 * downloaded file to the default Hadoop file system through HDFSClient. getFileList fills
 * downloadedFiles with the names of completed transfers, and deleteArrFile reads the same list to
 * remove the local copies. deleteArrFile must therefore be called after getFileList, because the
 * list is null before that. Files whose names would resolve outside the working directory are
 * skipped.
 */
package ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class SpoolToHdfs {
    /**
     * An empty remoteDir keeps the FTP login directory, and an empty fileFilter lists every entry.
     */
    private String remoteDir = "";
    private String fileFilter = "";

    public SpoolToHdfs() {
    }

    public SpoolToHdfs(String remoteDir, String fileFilter) {
        this.remoteDir = remoteDir;
        this.fileFilter = fileFilter;
    }

    /**
     * Holds the local stream of the file being transferred; it is replaced for each file and
     * closed after each transfer.
     */
    private FileOutputStream currentOutput = null;
    /**
     * Names of the files fully transferred by the last getFileList call, in listing order;
     * recreated on each call.
     */
    private ArrayList downloadedFiles;

    public void getFileList() {
        FTPClient ftp = new FTPClient();
        downloadedFiles = new ArrayList();

        try {
            // koneksi ke server FTP
            ftp.connect(System.getProperty("ftp.host", "10.1.80.16"));
            ftp.login(System.getProperty("ftp.user", "ftp_user"), System.getProperty("ftp.password", "ftp_password"));
            // Binary mode keeps the bytes of each file unchanged during transfer.
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);

            if (!this.remoteDir.equals("")) {
                ftp.changeWorkingDirectory(this.remoteDir);
            }

            FTPFile[] files;

            if (!this.fileFilter.equals("")) {
                files = ftp.listFiles(this.fileFilter);
            } else {
                files = ftp.listFiles();
            }

            // listFiles hanya akan menampilkan nama filenya saja
            // bukan full directory path

            for (FTPFile file : files) {
                // Directories are not downloaded; only the entries of the listed directory itself
                // are considered.
                if (!file.isDirectory()) {
                    // Names come from the server, so each is resolved locally first; for example,
                    // "../a.txt" resolves to the parent directory and is skipped.
                    if (!isInsideWorkingDir(file.getName())) {
                        System.out.println("Skipping " + file.getName());
                        continue;
                    }

                    currentOutput = new FileOutputStream(file.getName());
                    try {
                        // retrieveFile returns false when the transfer fails. Turning that into an
                        // IOException ends the whole download loop through the outer catch, but
                        // files already recorded are still uploaded below.
                        if (!ftp.retrieveFile(file.getName(), currentOutput)) {
                            throw new IOException("Transfer failed: " + file.getName());
                        }
                    } finally {
                        this.currentOutput.close();
                    }
                    // The name is recorded only after a complete transfer.
                    downloadedFiles.add(file.getName());
                }
            }

            ftp.logout();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // setelah file dari FTP didownload ke local
        // maka file kemudian dipindahkan ke HDFS

        HDFSClient hdfsclient = new HDFSClient();

        for (int i = 0; i < this.downloadedFiles.size(); i++) {
            String fileName = (String) this.downloadedFiles.get(i);

            try {
                // The local relative name is also used as the destination, which the file system
                // resolves against its working directory. A failure on one file is printed, and
                // the remaining files are still uploaded.
                hdfsclient.uploadFile(fileName, fileName);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Both paths are made canonical so "..", "." and symbolic links are resolved. A name is
     * accepted only if it points strictly below the current directory; one that resolves to the
     * directory itself, such as ".", is rejected.
     */
    private static boolean isInsideWorkingDir(String name) throws IOException {
        File base = new File("").getCanonicalFile();
        File target = new File(name).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    public void deleteArrFile() {
        for (int i = 0; i < this.downloadedFiles.size(); i++) {
            String fileName = (String) this.downloadedFiles.get(i);

            File fileDel = new File(fileName);
            System.out.println("Deleting " + fileName);
            // File.delete returns false instead of throwing when a file cannot be removed, so a
            // failure is only printed and the loop continues.
            if (!fileDel.delete()) {
                System.out.println("Can not delete file " + fileName);
            }

        }
    }

    /**
     * Spools every file matching "test*" from the FTP login directory; the local copies stay in
     * place because deleteArrFile is not called.
     */
    public static void main(String[] args) {
        SpoolToHdfs spooler = new SpoolToHdfs("","test*");

        spooler.getFileList();
    }
}
