/*
 * Reads a whole text file from the Hadoop default FileSystem at construction and keeps its content
 * as one string for getData. Blank lines are dropped, and the rest are joined with newline
 * characters.
 */
package cascading.solusi247.transform.special;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class DataFromFileMap implements Serializable {

    private String filePath = null;
    /**
     * Stays null if the file cannot be opened or reading fails, and getData then returns that
     * null.
     */
    private String fileData;

    public String getData() {
        return fileData;
    }

    DataFromFileMap(String path) {
        filePath = path;
        loadFile();
    }

    private void loadFile() {
        FSDataInputStream fr = null;
        Configuration conf = new Configuration();
        try {
            fr = FileSystem.get(conf).open(new Path(filePath));
        } catch (IOException ioe) {
            Logger.getLogger(DataFromFileMap.class.getName()).log(Level.SEVERE, null, ioe);
        }
        if (fr == null) {
            return;
        }
        try {
            String record;
            int j = 0;
            StringBuilder sb = new StringBuilder();
            // Lines are decoded as UTF-8; a line counts as blank when it is empty after trimming,
            // but kept lines are stored untrimmed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fr, "UTF-8"));
            while ((record = reader.readLine()) != null) {
                if (!record.trim().equals("")) {
                    // j counts kept lines so the separator goes only between them: "a", "", "b"
                    // becomes "a\nb" with no trailing newline.
                    if (j != 0) {
                        sb.append("\n");
                    }
                    j++;
                    sb.append(record);
                }
            }
            fileData = sb.toString();
        } catch (IOException ioe) {
            Logger.getLogger(DataFromFileMap.class.getName()).log(Level.SEVERE, null, ioe);
        } finally {
            try {
                // fr is non-null here because the method returns early when opening failed.
                fr.close();
            } catch (IOException ioe) {
                Logger.getLogger(DataFromFileMap.class.getName()).log(Level.SEVERE, null, ioe);
            }
        }
    }
}
