/*
 * Connects to an FTP server whose host and credentials come from system properties, with built-in
 * defaults. It then prints every name in the login directory, followed by the name and size of
 * each plain file matching "test*".
 */
package ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpListDemo {
    public static void main(String[] args) {
        // Test: List files from FTP Server
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(System.getProperty("ftp.host", "10.1.80.16"));
            // A false return means the server rejected the login; its reply text is printed and
            // the finally block still disconnects.
            if (!ftp.login(System.getProperty("ftp.user", "ftp_user"), System.getProperty("ftp.password", "ftp_password"))) {
                System.err.println("Login failed: " + ftp.getReplyString());
                return;
            }

            FTPFile[] files;

            String[] names = ftp.listNames();
            for (String name : names) {
                System.out.println("Name = " + name);
            }

            // metode list*
            files = ftp.listFiles("test*");

            for (FTPFile file : files) {
                // Directories and links in the listing are skipped.
                if (file.getType() == FTPFile.FILE_TYPE) {
                    System.out.println("FTPFile: " + file.getName() + "; "
                            + file.getSize());
                }
            }

            ftp.logout();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs after success, failed login and I/O errors alike, so the control connection
                // is released in each case.
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
