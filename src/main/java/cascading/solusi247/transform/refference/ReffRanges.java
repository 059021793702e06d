/*
 * Follows the same loading path as the number-aware range loader, but every line, whether from a
 * single file or from each plain file in a directory, becomes a StringRanges entry. Each entry
 * holds the line's start, end and selected value columns. The constructor fills the list,
 * getRefValue asks each entry in order for values matching a key, and cleanup empties the list. No
 * line is ever parsed as a number. A lookup with no match yields an array of nulls rather than
 * null.
 */
package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Reference of string ranges loaded from a file or a directory.
 */
public class ReffRanges implements Serializable {

    /**
     * Filled in line order and scanned in that order, so the first matching entry wins.
     */
    private ArrayList ranges = null;
    private int startColumn = 0;
    private int endColumn = 0;
    private int[] valueColumns = null;
    private String splitter = "\\|";
    private String path = null;

    ReffRanges(String path, String splitter, int startColumn, int endColumn, int[] valueColumns) {
        this.splitter = splitter;
        this.path = path;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.valueColumns = valueColumns;
        // ranges is always null at this point, so the list is built and loaded once per
        // construction.
        if (ranges == null) {
            ranges = new ArrayList();
            loadFile();
        }
    }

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
                    // The splitter is a regular expression. A line with fewer fields than the
                    // highest configured column throws an index exception out of the constructor.
                    String[] items = line.split(this.splitter);
                    String start = items[startColumn];
                    String end = items[endColumn];
                    String[] values = new String[valueColumns.length];
                    for (int i = 0; i < valueColumns.length; i++) {
                        values[i] = items[valueColumns[i]];
                    }
                    StringRanges ranges_str = new StringRanges(start, end,values);
                    ranges.add(ranges_str);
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
            Logger.getLogger(ReffRanges.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void loadDirectory(FileSystem fileSystem, Path listingPath) {
        FSDataInputStream inputStream;
        FileStatus fileStatus;
        String line;
        try {
            // Only files directly in the directory are read; subdirectories are skipped.
            FileStatus fileStatuses[] = fileSystem.listStatus(listingPath);
            for (int i = 0; i < fileStatuses.length; i++) {
                fileStatus = fileStatuses[i];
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
                    String[] items = line.split(this.splitter);
                    String start = items[startColumn];
                    String end = items[endColumn];
                    String[] values = new String[valueColumns.length];
                    for (int j = 0; j < valueColumns.length; j++) {
                        values[j] = items[valueColumns[j]];
                    }
                    StringRanges ranges_str = new StringRanges(start, end,values);
                    ranges.add(ranges_str);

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
            // A FileNotFoundException leaves the list as loaded so far. Any other failure, such as
            // a short line, ends construction with a RuntimeException.
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }
    }

    public String[] getRefValue(String value) {
        try {
            // Returned when no entry matches, so the caller gets one null slot per value column:
            // with valueColumns {2,4}, a miss gives {null, null}.
            String[] values = new String[valueColumns.length];;
            for (int i = 0; i < ranges.size(); i++) {
                StringRanges range = (StringRanges) ranges.get(i);
                String[] found = range.getValues(value);
                if (found != null) {
                    return found;
                }
            }
            return values;
        } catch (Exception ex) {
            // Any failure during lookup, such as an entry throwing, gives null, which callers must
            // tell apart from the all-null miss array.
            return null;
        }
    }

    public void cleanup() {
        // Lookups after this always return the all-null array, since the list is not reloaded.
        if (ranges != null) {
            ranges.clear();
        }
    }
}
