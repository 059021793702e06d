/*
 * Loads a delimited text file, or each plain file directly inside a directory, from the Hadoop
 * default file system into a map from a key column to an array of chosen value columns, tracking
 * the shortest and longest keys. It offers two independent lookups. findKey returns the longest
 * prefix of a key that is present in the map, and isShortest tells whether that prefix had the
 * minimum length. getValues either looks the key up as is or tries a list of fixed prefix lengths.
 * The whole load happens in the constructor, and cleanup empties the map.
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

public class CustomResolveRange implements Serializable {

    private HashMap table = null;
    private String path = null;
    /**
     * The delimiter is used by String.split as a regular expression; the default matches a literal
     * pipe.
     */
    private String delimiter = "\\|";
    private int maxKeyLength = -1;
    private int minKeyLength = 9999;
    private boolean shortest = false;
    private int keyColumn = 0;
    private int[] valueColumns;
    /**
     * Prefix lengths tried by getValues in array order; the first one with a stored row wins, so
     * the order sets the priority.
     */
    private int[] prefixLengths;

    CustomResolveRange(String path, String delimiter, int keyColumn, int[] valueColumns, int[] prefixLengths) {
        this.path = path;
        this.keyColumn = keyColumn;
        this.valueColumns = valueColumns;
        this.prefixLengths = prefixLengths;
        if (delimiter != null) {
            this.delimiter = delimiter;
        }
        if (table == null) {
            table = new HashMap<String, String[]>();
            // Loading runs during construction. An IOException is only logged and leaves the rows
            // already read. A directory read failure throws RuntimeException out of the
            // constructor.
            load();
        }
    }

    private void load() {
        Configuration conf = new Configuration();

        try {
            FileSystem fileSystem = FileSystem.get(conf);
            Path filePath = new Path(path);
            // Anything that is not a plain file, including a directory, goes to loadDirectory.
            if (fileSystem.isFile(filePath)) {
                FSDataInputStream in = fileSystem.open(filePath);
                if (in == null) {
                    return;
                }
                String str;
                try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((str = reader.readLine()) != null) {

                    // Trailing empty fields are dropped by split, so value columns past the last
                    // non-empty field become "" in the catch below.
                    String[] sArray = str.split(delimiter);

                    String[] values = new String[valueColumns.length];
                    for (int i = 0; i < values.length; i++) {
                        try {
                            values[i] = sArray[valueColumns[i]];
                        } catch (Exception e) {
                            values[i] = "";
                        }

                    }
                    // A later row with the same key replaces the earlier one. A row without the
                    // key column throws ArrayIndexOutOfBoundsException, which escapes load because
                    // only IOException is caught there.
                    table.put(sArray[keyColumn], values);
                    if (sArray[keyColumn].length() > maxKeyLength) {
                        maxKeyLength = sArray[keyColumn].length();
                    }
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
            Logger.getLogger(CustomResolveRange.class.getName()).log(Level.SEVERE, null, ex);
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
                            // A failed close is printed and ignored, so the remaining files are
                            // still read.
                            in.close();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure stops reading the remaining files and fails the load, except for a
            // missing directory, which leaves nothing loaded.
            ex.printStackTrace();
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }

    }

    /**
     * Example: with keys "62" and "6281" loaded, findKey("628123") tries lengths 4 down to 2 and
     * returns "6281". findKey("627") skips length 4, misses "627" and returns "62" with shortest
     * true. A null key fails at every length and yields null.
     */
    final String findKey(String key) {
        String prefix = null;
        String keyIn;
        shortest = false;
        if (maxKeyLength == -1 && minKeyLength == 9999) {
            return null;
        }

        for (int pos = maxKeyLength; pos >= minKeyLength; pos--) {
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
        return prefix;

    }

    boolean isShortest() {
        return shortest;
    }

    // Without prefix lengths the key is looked up as is, otherwise each configured prefix is tried in order
    final String[] getValues(String key) {
        String[] sArray;
        try {
            // Without prefix lengths, a null key is a valid HashMap lookup and simply gives null.
            if (prefixLengths == null) {
                sArray = (String[]) table.get(key);
                if (sArray != null) {
                    return sArray;
                } else {
                    return null;
                }
            } else {
                String prefixedKey;
                sArray = null;
                for (int i = 0; i < prefixLengths.length; i++) {
                    // A key shorter than a prefix length skips that length. With lengths {6, 4},
                    // key "628123" tries "628123" and then "6281", while key "62" skips both and
                    // yields null.
                    if (key.length() < prefixLengths[i]) {
                        continue;
                    }
                    prefixedKey = key.substring(0, prefixLengths[i]);
                    sArray = (String[]) table.get(prefixedKey);
                    if (sArray != null) {
                        return sArray;
                    }
                }
                return sArray;
            }
        } catch (Exception e) {
            return null;
        }



    }

    public void cleanup() {
        table.clear();
    }
}
