/*
 * Loads a delimited reference file from the Hadoop file system into an array of key/value pairs
 * kept sorted by key, then answers lookups by binary search. The constructor reads the whole file
 * at once. Each line is split with the delimiter as a regular expression; one column becomes the
 * key, and either the whole line or the chosen value columns become the value. insertPair keeps
 * the array in ascending String order as lines arrive, which the search in getRefRow relies on.
 * cleanup drops the array.
 */
package cascading.solusi247.transform.refference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ReffKeyValue implements ArrayLookupable, Serializable
{

    /**
     * Sorted ascending by key in the first pairCount slots. It starts with 1000 slots, grows by
     * 100 as needed, and is trimmed to pairCount after loading.
     */
    private KeyValuesPair[] pairs = null;
    private int pairCount = 0;
    private int keyColumn = 0;
    /**
     * String.split reads this as a regular expression, so '|' must be escaped.
     */
    private String delimiter = "\\|"; //default delimiter
    private String filePath = null;
    private int[] valueColumns;

    ReffKeyValue(String filePath, int keyColumn, String delimiter, int[] valueColumns)
    {
        this.delimiter = delimiter;
        this.filePath = filePath;
        this.keyColumn = keyColumn;
        this.valueColumns = valueColumns;
        if (pairs == null)
        {
            pairs = new KeyValuesPair[1000];
            loadFile();
        }
    }

    private void loadFile()
    {
        FSDataInputStream hdfsInStream = null;
        Configuration conf = new Configuration();
        try
        {
            // If the file cannot be opened, the error is logged and no pairs are stored, so every
            // lookup returns null.
            hdfsInStream = FileSystem.get(conf).open(new Path(filePath));
        }
        catch (IOException ex)
        {
            Logger.getLogger(ReffKeyValue.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (hdfsInStream == null)
        {
            return;
        }
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(hdfsInStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // split drops trailing empty strings, so "k|v||" split on \| gives the two columns
                // "k" and "v".
                String[] cols = line.split(delimiter);
                KeyValuesPair kvRow;

                if (valueColumns == null)
                {
                    // The key column must exist on every line. If it does not, the index error is
                    // not an IOException, so it leaves the constructor after the finally block
                    // closes the stream.
                    kvRow = new KeyValuesPair(cols[keyColumn], cols);
                }
                else
                {
                    // A value column past the end of the line is stored as "", as in ReffRecord.
                    String[] chosenCols = new String[valueColumns.length];
                    for (int i = 0; i < chosenCols.length; i++)
                    {
                        try
                        {
                            chosenCols[i] = cols[valueColumns[i]];
                        }
                        catch (Exception e)
                        {
                            chosenCols[i] = "";
                        }
                    }
                    kvRow = new KeyValuesPair(cols[keyColumn], chosenCols);
                }
                // pairCount is raised before insertPair, which treats slot pairCount - 1 as the
                // free slot for the new pair.
                pairCount++;
                insertPair(kvRow);
            }
            pairs = Arrays.copyOf(pairs, pairCount);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ReffKeyValue.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            try
            {
                hdfsInStream.close();
            }
            catch (IOException ex)
            {
                Logger.getLogger(ReffKeyValue.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    @Override
    public String[] getRefRow(String key)
    {
        int lowerBound = 0;
        // upperBound is exclusive, and lowerBound moves to mid rather than mid + 1, so the search
        // can land on the same mid twice; the prevmid check ends it when that happens. For
        // example, with keys {"a", "c"}, searching "b" tries mid 1 (upper becomes 1), then mid 0
        // (lower stays 0), then mid 0 repeats, and null is returned.
        int upperBound = pairCount;

        int prevmid = -1;
        String[] foundRow = null;

        while (lowerBound <= upperBound - 1)
        {
            int mid = (lowerBound + upperBound) / 2;

            if (mid == prevmid) // stop if index already tried before
            {
                break;
            }
            else
            {
                prevmid = mid;
            }
            int compResult = key.compareTo(pairs[mid].getKey());
            // With duplicate keys, the pair returned is whichever equal entry the search reaches
            // first.
            if (compResult == 0)
            {
                foundRow = pairs[mid].getValue();
                break;
            }
            if (compResult < 0)
            {
                upperBound = mid;
            }
            else
            {
                lowerBound = mid;
            }

        }
        return foundRow;
    }

    public void ensureCapacity(int add)
    {
        pairs = Arrays.copyOf(pairs, pairs.length + add);
    }

    private void insertPair(KeyValuesPair kvRow)
    {
        // Insertion-sort step: starting from the last stored pair, each pair with a greater key
        // moves one slot right, stopping at a smaller or equal key or at slot 0. For example, with
        // {"b", "d"} stored, inserting "c" moves "d" to slot 2 and puts "c" in slot 1. Equal keys
        // are not moved, so a duplicate lands after the pairs already stored.
        if (pairCount == 1) // if only one row first, just store it
        {
            pairs[pairCount - 1] = kvRow;
            return;
        }
        // Growth is checked against the already raised pairCount: at the 1001st pair, the
        // 1000-slot array becomes 1100 slots.
        if (pairs.length < pairCount) // make room for more
        {
            ensureCapacity(100);
        }
        int i = pairCount - 1;
        boolean foundPlace = false;
        while (!foundPlace)
        {
            --i;
            KeyValuesPair middleRow = pairs[i];
            if (middleRow.key.compareTo(kvRow.key) > 0)
            {
                pairs[i + 1] = pairs[i]; // shift row behind
            }
            else
            {
                foundPlace = true;
            }
            if (i == 0)
            {
                foundPlace = true;
            }
        }
        // If slot 0 still holds a greater key after the loop, that pair has already been copied to
        // slot 1, and the new pair goes first.
        if (pairs[i].key.compareTo(kvRow.key) > 0)
        {
            pairs[i + 1] = pairs[i];
            pairs[i] = kvRow; //place at final
        }
        else
        {
            pairs[i + 1] = kvRow; // place at final
        }
    }

    @Override
    public void cleanup()
    {
        // pairCount still counts the dropped pairs, so getRefRow must not be called after this.
        pairs = null;
    }
}
