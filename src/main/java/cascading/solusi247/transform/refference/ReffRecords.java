package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * This class is used to accommodate if the data set is more than one lookup key.
 * The key columns are joined with '-' to build the lookup key.

<h3> Process </h3>
<ol>
<li>Initializing reference file</li>
<li>Generate HashMap to save</li>
<li>Load the data into the HashMap</li>
<li>Use the data in the cascading process through getRefRow(String search)</li>
</ol>

 * 
 */
public class ReffRecords implements ArrayLookupable, Serializable {

    /**
     * Maps the joined key text to the stored row. A repeated key keeps the last line read.
     */
    private HashMap rows = null;
    private int[] keyColumns;
    private String splitter = "\\|";
    private String path = null;
    private int[] valueColumns;

    /**
     * Constructor
     * @param path Path directory or a text file that contains the reference data
     * @param keyColumns Numbers of columns
     * @param splitter Parameters to separate the data column
     * @param valueColumns columns kept for each row, or null to keep all columns
     */
    ReffRecords(String path, int[] keyColumns, String splitter, int[] valueColumns) {
        this.splitter = splitter;
        this.path = path;
        this.keyColumns = keyColumns;
        this.valueColumns = valueColumns;
        if (rows == null) {
            rows = new HashMap();
            loadFile();
        }
    }

    /**
     * Load from a file on hdfs
     */
    private void loadFile() {
        Configuration conf = new Configuration();
        String line;
        try {
            FileSystem fileSystem = FileSystem.get(conf);
            Path filenamePath = new Path(path);
            if (fileSystem.isFile(filenamePath)) {
                FSDataInputStream inputStream = fileSystem.open(filenamePath);
                if (inputStream == null) {
                    return;
                }
                try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // The splitter is a regular expression. split drops trailing empty fields,
                    // which then count as missing columns below.
                    String[] items = line.split(splitter);
                    // Key columns are joined with '-' in keyColumns order. With {0,2}, "A|x|B"
                    // gives "A-B" and "A|x" gives "A", because a missing column is left out along
                    // with its separator.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < keyColumns.length; i++) {
                        if (items.length > keyColumns[i]) {
                            // No separator goes before the first key column. If column 0 is
                            // missing and the next one exists, the key starts with '-'.
                            if (i == 0) {
                                builder.append(items[keyColumns[i]]);
                            } else {
                                builder.append('-');
                                builder.append(items[keyColumns[i]]);
                            }
                        }
                    }
                    if (valueColumns == null) {
                        // Key parts are not escaped. For example, parts "A-B","C" and "A","B-C"
                        // both give "A-B-C", and the later line overwrites the earlier one.
                        rows.put(builder.toString(), items);
                    } else {
                        String[] selectedItems = new String[valueColumns.length];
                        for (int i = 0; i < selectedItems.length; i++) {
                            // A value column past the end of the line is stored as "".
                            try {
                                selectedItems[i] = items[valueColumns[i]];
                            } catch (Exception e) {
                                selectedItems[i] = "";
                            }
                        }
                        rows.put(builder.toString(), selectedItems);
                    }
                }
                } finally {
                    inputStream.close();
                }
                return;
            }
            // process directory
            loadDirectory(fileSystem, filenamePath);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(ReffRecords.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Load from a directory on hdfs
     * @param fileSystem file system holding the directory
     * @param listingPath directory to read
     */
    private void loadDirectory(FileSystem fileSystem, Path listingPath) {
        FSDataInputStream inputStream;
        FileStatus fileStatus;
        String line;
        try {
            FileStatus fileStatuses[] = fileSystem.listStatus(listingPath);
            for (int i = 0; i < fileStatuses.length; i++) {
                fileStatus = fileStatuses[i];
                // Only files directly inside the directory are loaded. Subdirectories are skipped.
                if (fileStatus.isDir()) {
                    continue;
                }
                inputStream = fileSystem.open(fileStatus.getPath());
                if (inputStream == null) {
                    continue;
                }
                try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    String[] items = line.split(splitter);
                    StringBuilder builder = new StringBuilder();
                    for (int i1 = 0; i1 < keyColumns.length; i1++) {
                        // This uses the same joining rule as loadFile, so file and directory
                        // references build identical keys.
                        if (items.length > keyColumns[i1]) {
                            if (i1 == 0) {
                                builder.append(items[keyColumns[i1]]);
                            } else {
                                builder.append('-');
                                builder.append(items[keyColumns[i1]]);
                            }
                        }
                    }
                    if (valueColumns == null) {
                        rows.put(builder.toString(), items);
                    } else {
                        String[] selectedItems = new String[valueColumns.length];
                        for (int i1 = 0; i1 < selectedItems.length; i1++) {
                            try {
                                selectedItems[i1] = items[valueColumns[i1]];
                            } catch (Exception e) {
                                selectedItems[i1] = "";
                            }
                        }
                        rows.put(builder.toString(), selectedItems);
                    }
                }
                } finally {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This function actually returns an array of strings.
     * @param search Keywords to be searched
     * @return An array containing the row value is referenced. If the key is not
     * found in the reference file, then the return value is null
     */
    @Override
    public String[] getRefRow(String search) {
        try {
            // The search text must be joined the same way, with key values in keyColumns order
            // separated by '-'.
            return (String[]) rows.get(search);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Cleaning the variables when they are not used anymore.
     */
    @Override
    public void cleanup() {
        // After cleanup every lookup returns null.
        rows.clear();
    }
}
