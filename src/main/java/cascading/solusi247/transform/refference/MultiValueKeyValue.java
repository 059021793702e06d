/*
 * Builds a sorted lookup table from a delimited text file, or from each plain file directly inside
 * a directory, on the Hadoop default file system. Each row's key column is split by a second
 * separator into sub-keys. Each sub-key is trimmed and, unless it is "-", stored with the row's
 * value column as a KeyValuePair. insertSorted keeps the array ordered as pairs arrive and grows
 * it when full, the array is trimmed to count once reading ends, and getRefRow then
 * binary-searches it. All loading happens in the constructor, and cleanup drops the array.
 */
package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class MultiValueKeyValue implements Lookupable, Serializable {

    /**
     * Starts with 1000 slots; only the first count entries are meaningful, and they stay sorted by
     * key.
     */
    private KeyValuePair[] table = null;
    private int keyColumn;
    private int valueColumn;
    private String delimiter = "\\|";
    private String separator = ";";
    private String path = null;
    private int count = 0;

    /**
     * delimiter and separator must be non-null, because load compares them with equals, and both
     * are used as regular expressions.
     */
    MultiValueKeyValue(String path, int keyColumn, int valueColumn, String delimiter, String separator) {
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.path = path;
        this.delimiter = delimiter;
        this.separator = separator;
        if (table == null) {
            table = new KeyValuePair[1000];
            load();
        }
    }

    private void load() {
        // A lone backslash is not a valid regular expression, so it is escaped to match a literal
        // backslash.
        if (delimiter.equals("\\")) {
            delimiter = "\\\\";
        }
        if (separator.equals("\\")) {
            separator = "\\\\";
        }

        Configuration conf = new Configuration();

        try {
            FileSystem fileSystem = FileSystem.get(conf);
            Path filePath = new Path(path);
            if (fileSystem.isFile(filePath)) {
                FSDataInputStream in = fileSystem.open(filePath);
                if (in == null) {
                    return;
                }
                try {
                String str;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((str = reader.readLine()) != null) {
                    KeyValuePair pair = null;
                    String[] sArray = str.split(delimiter);
                    String key = sArray[keyColumn];
                    String value = sArray[valueColumn];
                    // Example with separator ";": key column "A; B;-" yields sub-keys "A" and "B",
                    // both paired with the same value, while "-" is skipped.
                    String[] sValues = key.split(separator);
                    for (int i = 0; i < sValues.length; i++) {
                        String subKey = sValues[i].trim();
                        if (!subKey.equals("-")) {
                            pair = new KeyValuePair(subKey, value);
                            // count is raised before insertSorted because that method reads count
                            // as the size including the new pair.
                            count++;
                            insertSorted(pair);
                        }

                    }
                }
                } finally {
                    in.close();
                }
                // Drops unused capacity once the single file has been read.
                table = Arrays.copyOf(table, count);
            } else {
                loadDirectory(fileSystem, filePath);
            }

        } catch (IOException ex) {
            ex.printStackTrace();

            Logger.getLogger(MultiValueKeyValue.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void loadDirectory(FileSystem fileSystem, Path path) {
        String str;
        try {
            FileStatus[] fss = fileSystem.listStatus(path);
            for (int i = 0; i < fss.length; i++) {
                FileStatus status = fss[i];
                // Subdirectories are skipped, so only one directory level is read.
                if (!status.isDir()) {
                    FSDataInputStream in = fileSystem.open(status.getPath());
                    if (in == null) {
                        continue;
                    }
                    try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    while ((str = reader.readLine()) != null) {
                        KeyValuePair pair = null;
                        String[] sArray = str.split(delimiter);
                        String key = sArray[keyColumn];
                        String value = sArray[valueColumn];
                        String[] sValues = key.split(separator);
                        for (int x = 0; x < sValues.length; x++) {
                            String subKey = sValues[x].trim();
                            if (!subKey.equals("-")) {
                                pair = new KeyValuePair(subKey, value);
                                count++;
                                insertSorted(pair);
                            }

                        }
                    }
                    } finally {
                        try {
                            // A failed close is printed and ignored, so the remaining files are
                            // still read.
                            in.close();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                }
            }
            // The array is trimmed once, after every directory entry has been read.
            table = Arrays.copyOf(table, count);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(MultiValueKeyValue.class.getName()).log(Level.SEVERE, null, ex);
            // A missing directory is only logged, leaving count at 0, so every lookup returns
            // null.
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }

    }

    // Binary search over the sorted table
    public String getRefRow(String key) {
        boolean found = false;
        int first = 0;
        // first is inclusive and last is exclusive, and the search covers only the first count
        // entries.
        int last = count;
        int middle = -1;
        int compResult;
        String retVal = null;
        while (!found && first <= last - 1) {
            // The loop stops when the midpoint would repeat, which ends searches for absent keys.
            // With keys A, B and C, "C" probes B and then C. "D" probes B and C, gets midpoint 2
            // again and returns null.
            if (middle != (last + first) / 2) {
                middle = (last + first) / 2;
            } else {
                break;
            }
            // A null key throws NullPointerException here. With duplicate sub-keys, whichever
            // equal entry is probed first supplies the value.
            if ((compResult = key.compareTo(table[middle].getKey())) == 0) {
                retVal = table[middle].getValue();
                found = true;
            } else {
                if (compResult < 0) {
                    last = middle;
                } else {
                    first = middle;
                }
            }
        }


        return retVal;



    }

    public void ensureCapacity(int capacity) {
        // Grows the array by capacity extra slots rather than to a target size.
        int newCapacity = table.length + capacity;
        table = Arrays.copyOf(table, newCapacity);

    }

    // Inserts the pair at position count - 1, shifting larger keys one slot up
    private void insertSorted(KeyValuePair pair) {
        // The first pair goes straight into slot 0.
        if (count == 1) {
            table[count - 1] = pair;
            return;
        } else if (table.length < count) {
            ensureCapacity(100);
        }
        // realCount starts at the new pair's slot and walks down, shifting each strictly larger
        // key up one slot. Equal keys stay put, so a duplicate lands after the existing equal
        // keys.
        int realCount = count - 1;
        boolean finish = false;
        KeyValuePair pairTmp;
        while (!finish) {
            realCount--;
            pairTmp = table[realCount];
            if (pairTmp.key.compareTo(pair.key) > 0) {
                table[realCount + 1] = table[realCount];
            } else {
                finish = true;
            }
            if (realCount == 0) {
                finish = true;
            }
        }
        // Reaching slot 0 ends the loop without placing the pair. Inserting "A" into [B, D] shifts
        // the array to [B, B, D], and this check then writes A to slot 0, giving [A, B, D].
        // Inserting "C" stops at B and writes C just after it.
        if (table[realCount].key.compareTo(pair.key) > 0) {
            table[realCount + 1] = table[realCount];
            table[realCount] = pair;
        } else {
            table[realCount + 1] = pair;
        }
    }

    public void cleanup() {
        // Only the array reference is dropped; count keeps its value.
        table = null;
    }
}
