/*
 * Loads a delimited text file, or every plain file directly inside a directory, from the Hadoop
 * default file system. The rows go into a map from one key column to an array of chosen value
 * columns, and the shortest and longest key lengths seen are tracked. The constructor does the
 * whole load, so the source must be readable at that point. findKey tries prefixes of an input key
 * whose lengths lie between those bounds and returns the first one present in the map. getValues
 * then fetches that prefix's array, isShortest tells whether the match had the minimum length, and
 * cleanup empties the map.
 */
package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.File;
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

public class CustomResolve implements Serializable {

    private HashMap table = null;
    private String path = null;
    /**
     * The delimiter is passed to String.split, so it is a regular expression; the default matches
     * a literal pipe.
     */
    private String delimiter = "\\|";
    private int maxKeyLength = -1;
    /**
     * The values -1 and 9999 mean nothing was loaded, and findKey checks both.
     */
    private int minKeyLength = 9999;
    private boolean shortest = false;
    private int keyColumn = 0;
    /**
     * Column indexes picked from each row, in this order, to form the stored value array.
     */
    private int[] valueColumns;
    private int searchDirection = 0;

    CustomResolve(String path, String delimiter, int keyColumn, int[] valueColumns, int searchDirection) {
        this.path = path;
        this.keyColumn = keyColumn;
        this.valueColumns = valueColumns;
        this.searchDirection = searchDirection;
        if (delimiter != null) {
            this.delimiter = delimiter;
        }
        if (table == null) {
            table = new HashMap();
            // Loading runs during construction. An IOException is only logged and leaves whatever
            // rows were already read. A failure while reading a directory throws RuntimeException
            // out of the constructor.
            load();
        }
    }

    private void load() {
        File source = new File(path);
        Configuration conf = new Configuration();

        try {
            // A fresh Configuration picks up the default file system from the Hadoop configuration
            // on the classpath.
            FileSystem fileSystem = FileSystem.get(conf);
            Path filePath = new Path(path);
            // Anything that is not a plain file, including a directory, is handed to
            // loadDirectory.
            if (fileSystem.isFile(filePath)) {
                FSDataInputStream in = fileSystem.open(filePath);
                if (in == null) {
                    return;
                }
                String str;
                try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((str = reader.readLine()) != null) {

                    // String.split drops trailing empty fields, so "k|a|" yields two elements. A
                    // value column at index 2 then falls into the catch below and becomes "".
                    String[] sArray = str.split(delimiter);

                    String[] values = new String[valueColumns.length];
                    for (int i = 0; i < values.length; i++) {
                        try {
                            values[i] = sArray[valueColumns[i]];
                        } catch (Exception e) {
                            values[i] = "";
                        }

                    }
                    // A later row with the same key replaces the earlier one. A row that lacks the
                    // key column throws ArrayIndexOutOfBoundsException, which is not an
                    // IOException and so escapes load and the constructor.
                    table.put(sArray[keyColumn], values);
                    if (sArray[keyColumn].length() > maxKeyLength) {
                        maxKeyLength = sArray[keyColumn].length();
                    }
                    // A blank line splits to a single empty field, which stores key "" and lowers
                    // the minimum length to 0.
                    if (sArray[keyColumn].length() < minKeyLength) {
                        minKeyLength = sArray[keyColumn].length();
                    }
                }
                } finally {
                    in.close();
                }
            } else {
                loadDirectory(fileSystem, filePath);
            }




        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(CustomResolve.class.getName()).log(Level.SEVERE, null, ex);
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

                        String[] sArray = str.split(delimiter);

                        String[] values = new String[valueColumns.length];
                        for (int n = 0; n < values.length; n++) {
                            try {
                                values[n] = sArray[valueColumns[n]];
                            } catch (Exception e) {
                                values[n] = "";
                            }

                        }
                        table.put(sArray[keyColumn], values);
                        if (sArray[keyColumn].length() > maxKeyLength) {
                            maxKeyLength = sArray[keyColumn].length();
                        }
                        if (sArray[keyColumn].length() < minKeyLength) {
                            minKeyLength = sArray[keyColumn].length();
                        }
                    }
                    } finally {
                        try {
                            // A failed close is printed and ignored, so the next file is still
                            // read.
                            in.close();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure stops reading the remaining files and fails the load, except for a
            // missing directory, which leaves the table empty.
            ex.printStackTrace();
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }

    }

    // searchDirection 0 tries the longest prefix first, otherwise the shortest
    final String findKey(String key) {
        String prefix = null;
        String keyIn;
        // shortest is instance state that is reset on every call, so isShortest reports only the
        // most recent findKey.
        shortest = false;
        if (maxKeyLength == -1 && minKeyLength == 9999) {
            return null;
        }
        // Example: with keys "62" and "6281" loaded, the bounds are 2 and 4. findKey("628123")
        // with direction 0 tries "6281" first and returns it with shortest false. Any other
        // direction tries "62" first and returns it with shortest true.
        if (searchDirection == 0) {
            for (int pos = maxKeyLength; pos >= minKeyLength; pos--) {
                try {
                    // A key shorter than pos throws StringIndexOutOfBoundsException, and that
                    // length is skipped. A null key throws at every length, so the result is null.
                    keyIn = key.substring(0, pos);
                } catch (Exception e) {
                    continue;
                }

                if (table.containsKey(keyIn)) {
                    prefix = keyIn;
                    // shortest marks a match at exactly the minimum loaded key length, whichever
                    // direction found it.
                    if (pos == minKeyLength) {
                        shortest = true;
                    }
                    break;
                }

            }
        } else {
            for (int pos = minKeyLength; pos <= maxKeyLength; pos++) {
                try {
                    keyIn = key.substring(0, pos);
                } catch (Exception e) {
                    continue;
                }

                if (table.containsKey(keyIn)) {
                    prefix = keyIn;
                    if (pos == minKeyLength) {
                        shortest = true;
                    }
                    break;
                }

            }
        }
        // The result is null when no prefix length in range matches.
        return prefix;

    }

    boolean isShortest() {
        return shortest;
    }

    /**
     * Returns the array stored for the exact key, the same instance the map holds, so changes a
     * caller makes to it show up in later lookups. A null or absent key gives null.
     */
    final String[] getValues(String prefixedKey) {

        String[] sArray;
        if (prefixedKey == null) {
            return null;
        }
        try {
            sArray = (String[]) table.get(prefixedKey);
        } catch (Exception e) {
            return null;
        }

        if (sArray != null) {
            return sArray;
        } else {
            return null;

        }

    }

    /**
     * The key length bounds are kept, so later findKey calls still loop but return null.
     */
    public void cleanup() {
        table.clear();
    }
}
