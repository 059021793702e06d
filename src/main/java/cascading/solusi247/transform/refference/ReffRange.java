/*
 * Loads reference rows from a Hadoop file, or from every plain file directly inside a directory,
 * and turns each line into a range that has a start, an end and the selected value columns.
 * Lookups return the values of the first range that accepts a given value. The constructor does
 * all the loading, so a ReffRange is ready for getRefValue as soon as it exists, and cleanup
 * empties the list afterwards. A single file goes through loadFile, which picks a numeric or
 * string range for each line. A directory goes through loadDirectory, where the kind field sets
 * the range type for every line.
 */
package cascading.solusi247.transform.refference;

import cascading.solusi247.utility.Constanta;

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
 * Handles a range of value reference. 
 * 
 * This range can accommodate double
 * or integer type data also string type data
 */
public class ReffRange implements Serializable {

    /**
     * Holds ranges in file line order, then in directory listing order. getRefValue scans them
     * front to back, so when ranges overlap the earlier line wins.
     */
    private ArrayList ranges = null;
    private int startColumn = 0;
    private int endColumn = 0;
    private int[] valueColumns = null;
    private String splitter = "\\|";
    private String path = null;
    /**
     * Ignored when path is a single file, where each line picks its own type.
     */
    private byte kind = 0;//String

    /**
     * Constructor
     * @param path Path to the repository
     * @param splitter value splitter
     * @param startColumn value start column
     * @param endColumn value end column
     * @param valueColumns the column that required
     * @param kind 0 for string ranges, otherwise number ranges (used when loading a directory)
     */
    ReffRange(String path, String splitter, int startColumn, int endColumn, int[] valueColumns, byte kind) {
        this.splitter = splitter;
        this.path = path;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.valueColumns = valueColumns;
        this.kind = kind;
        // ranges is always null here because of its initializer, so the list is created and loaded
        // once per construction.
        if (ranges == null) {
            ranges = new ArrayList();
            loadFile();
        }
    }

    /**
     * Load file from the repository
     */
    private void loadFile() {
        Configuration conf = new Configuration();
        String line;
        try {
            FileSystem fileSystem = FileSystem.get(conf);
            Path filenamePath = new Path(path);
            // A path that is not a file, including a directory, falls through to loadDirectory
            // below.
            if (fileSystem.isFile(filenamePath)) {
                FSDataInputStream inputStream = fileSystem.open(filenamePath);
                if (inputStream == null) {
                    return;
                }
                try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // splitter is a regular expression for String.split, so the default "\\|"
                    // splits on a literal bar and trailing empty fields are dropped. A line
                    // shorter than the highest start, end or value column throws an index
                    // exception, which is not an IOException and so escapes the constructor.
                    String[] items = line.split(this.splitter);
                    String start = items[startColumn];
                    String end = items[endColumn];
                    String[] values = new String[valueColumns.length];
                    for (int i = 0; i < valueColumns.length; i++) {
                        values[i] = items[valueColumns[i]];
                    }
                    double startDbl = 0;
                    double endDbl = 0;
                    // Each line in a single file decides its own type: "10|20|X" becomes a number
                    // range from 10.0 to 20.0, while "A|F|X" fails to parse and becomes a string
                    // range, so one file can mix both kinds.
                    try {
                        startDbl = Double.parseDouble(start);
                        endDbl = Double.parseDouble(end);
                        NumberRange numberRange = new NumberRange(startDbl, endDbl, values);
                        ranges.add(numberRange);
                    } catch (Exception e) {
                        StringRange stringRange = new StringRange(start, end, values);
                        ranges.add(stringRange);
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
            Logger.getLogger(ReffRange.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Load the reference from the directory
     * @param fileSystem file system holding the directory
     * @param listingPath directory to read
     */
    private void loadDirectory(FileSystem fileSystem, Path listingPath) {
        FSDataInputStream inputStream;
        FileStatus fileStatus;
        String line;
        try {
            // Only direct children are read; subdirectories are skipped, not descended into.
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
                    // Here one kind value sets the range type for the whole directory instead of
                    // each line choosing.
                    if (kind == Constanta.STRING) { // String Type data
                        StringRange stringRange = new StringRange(start, end, values);
                        ranges.add(stringRange);
                    } else {
                        double startDbl = 0;
                        double endDbl = 0;
                        // A line whose start or end is not a number is dropped with only a printed
                        // stack trace, so in number mode such rows vanish from the lookup.
                        try {
                            startDbl = Double.parseDouble(start);
                            endDbl = Double.parseDouble(end);
                            NumberRange numberRange = new NumberRange(startDbl, endDbl, values);
                            ranges.add(numberRange);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                } finally {
                // Close failures are only printed, so the remaining files in the listing still
                // load.
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A FileNotFoundException leaves ranges as filled so far, possibly empty, and lookups
            // then return null. Any other failure, including a too-short line, aborts construction
            // as a RuntimeException.
            if (!(ex instanceof FileNotFoundException)) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Find the reference value that fell in the range
     * @param value value parameter
     * @return Refference value
     */
    public String[] getRefValue(String value) {
        try {

            String[] result = null;
            // Each range's getValue gives null when the value falls outside it. The first non-null
            // result is returned as getValue gave it.
            for (int i = 0; i < ranges.size(); i++) {
                Range range = (Range) ranges.get(i);
                result = (String[]) range.getValue(value);
                if (result != null) {
                    return result;
                }
            }
            if (result != null) {
                return result;
            }
        } catch (Exception ex) {
            // A failure in any range, for example a result that is not a String[], is printed and
            // becomes a null return, the same as no match.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Clean up the variable
     */
    public void cleanup() {
        // After this the object still answers, but every lookup returns null, since nothing
        // reloads the list.
        if (ranges != null) {
            ranges.clear();
        }
    }
}
