/*
 * Builds an in-memory map from one key column to a row of strings, read from a Hadoop file or from
 * each plain file directly inside a directory, and answers exact-key lookups through getRefRow.
 * The constructor loads everything, using loadFile for a single file and loadDirectory otherwise.
 * Both methods split each line the same way and keep either the whole row or only the chosen value
 * columns. cleanup empties the map, after which every key misses.
 */
package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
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
 * Lookup of reference rows by a single key column.
 * 
 */
public class ReffRecord implements ArrayLookupable, Serializable {

    /**
     * Keyed by the text in keyColumn. HashMap.put keeps the last line for a repeated key, so later
     * lines, and later files in the listing, override earlier ones.
     */
    private HashMap rows = null;
    private int keyColumn = 0;
    private String splitter = "\\|";
    private String path = null;
    /**
     * Null keeps every field of the row; otherwise only these column indexes are kept, in this
     * order.
     */
    private int[] valueColumns;

    /**
     * Constructor
     * @param path Path to the reference file
     * @param keyColumn key column
     * @param splitter value splitter
     * @param valueColumns used numbers of colums
     */
    ReffRecord(String path, int keyColumn, String splitter, int[] valueColumns) {
        this.splitter = splitter;
        this.path = path;
        this.keyColumn = keyColumn;
        this.valueColumns = valueColumns;
        // rows is always null here, so loading runs once per construction.
        if (rows == null) {
            rows = new HashMap();
            loadFile();
        }
    }

    /**
     * Loads the reference file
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
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                try {
                while ((line = reader.readLine()) != null) {
                    // splitter is a regular expression for String.split, which drops trailing
                    // empty fields: "A|B|" yields only ["A","B"].
                    String[] items = line.split(splitter);
                    if (valueColumns == null) {
                        rows.put(items[keyColumn], items);
                    } else {
                        String[] selectedItems = new String[valueColumns.length];
                        for (int i = 0; i < selectedItems.length; i++) {
                            // A requested column beyond the split fields becomes "": with line
                            // "A|B|", keyColumn 0 and valueColumns {1,2}, the entry is "A" ->
                            // {"B",""}.
                            try {
                                selectedItems[i] = items[valueColumns[i]];
                            } catch (Exception e) {
                                selectedItems[i] = "";
                            }
                        }
                        // The key column has no such guard, so a line too short for keyColumn
                        // throws an index exception out of loading.
                        rows.put(items[keyColumn], selectedItems);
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
            Logger.getLogger(ReffRecord.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * reads the reference file from the directory
     * @param fileSystem FileSystem location reference
     * @param listingPath Path location of the reference
     */
    private void loadDirectory(FileSystem fileSystem, Path listingPath) {
        FSDataInputStream inputStream;
        FileStatus fileStatus;
        String line;
        try {
            FileStatus fileStatuses[] = fileSystem.listStatus(listingPath);
            for (int i = 0; i < fileStatuses.length; i++) {
                fileStatus = fileStatuses[i];
                // Subdirectories are skipped; only files directly in the listing are read.
                if (fileStatus.isDir()) {
                    continue;
                }
                inputStream = fileSystem.open(fileStatus.getPath());
                if (inputStream == null) {
                    continue;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                try {
                while ((line = reader.readLine()) != null) {
                    String[] items = line.split(splitter);
                    if (valueColumns == null) {
                        rows.put(items[keyColumn], items);
                    } else {
                        String[] selectedItems = new String[valueColumns.length];
                        for (int i1 = 0; i1 < selectedItems.length; i1++) {
                            try {
                                selectedItems[i1] = items[valueColumns[i1]];
                            } catch (Exception e) {
                                selectedItems[i1] = "";
                            }
                        }
                        rows.put(items[keyColumn], selectedItems);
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
            // A FileNotFoundException leaves the map with whatever was loaded. Other failures,
            // including a missing key column, end construction as a RuntimeException.
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     *
     * @param rowKey row name
     * @return An array containing the row value is referenced. If the key is not
     * found in the reference file, then the return value is null
     */
    @Override
    public String[] getRefRow(String rowKey) {
        try {
            // A missing key gives null from HashMap.get, and the catch also turns a failed cast
            // into null.
            return (String[]) rows.get(rowKey);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Clean up variables to be used
     */
    @Override
    public void cleanup() {
        // rows is never null after construction, so this clear always runs, and the map is not
        // refilled afterwards.
        rows.clear();
    }
}
