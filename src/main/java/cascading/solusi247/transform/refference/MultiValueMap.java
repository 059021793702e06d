/*
 * Builds an in-memory key-to-value table from a delimited text file on the Hadoop default file
 * system and answers single-key lookups from it. The constructor stores the column positions and
 * separators and loads the file at once, so the table is filled before getRefRow is first called.
 * cleanup empties the table, after which every lookup returns null.
 */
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
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class MultiValueMap implements Lookupable, Serializable {

    private HashMap table = null;
    private int keyColumn;
    private int valueColumn;
    private String columnSplitter = "\\|";
    private String valueSeparator = ";";
    private String filePath = null;

    MultiValueMap(String refFile, int keyIndex, int valueIndex, String colSplit, String valueSep) {

        this.keyColumn = keyIndex;
        this.valueColumn = valueIndex;

        this.filePath = refFile;
        this.columnSplitter = colSplit;
        this.valueSeparator = valueSep;

        if (table == null) {
            table = new HashMap();
            loadFromFile();
        }

    }

    private void loadFromFile() {

   // A lone backslash is not a valid regular expression for String.split, so it is doubled to
   // split on a literal backslash.
   if (columnSplitter.equals(
      "\\")) {
    this.columnSplitter = "\\\\";

}
        
if (this.valueSeparator.equals("\\")) {
    this.valueSeparator = "\\\\";
}

        FSDataInputStream br = null;
        Configuration conf = new Configuration();

        try {
            FileSystem fs = FileSystem.get(conf);
            br = fs.open(new Path(this.filePath));

        } catch (IOException ex) {
            Logger.getLogger(MultiValueMap.class.getName()).log(Level.SEVERE, null, ex);
        }

        // If the file could not be opened, the error is only logged and the table stays empty, so
        // every lookup returns null.
        if (br == null) {
            return;
        }

        try {

            String read = null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(br, "UTF-8"));
            while ((read = reader.readLine()) != null) {

                // Example with splitter "\\|", key column 0, value column 1 and separator ";": the
                // line "a; b|X" stores both "a" and "b" mapped to "X". A line with too few columns
                // throws ArrayIndexOutOfBoundsException out of the constructor.
                String[] data = read.split(columnSplitter);
                String key = data[keyColumn];
                String value = data[valueColumn];
                
                // one line may hold several keys for the same value
                String[] listKey = key.split(this.valueSeparator);

                for (int i = 0; i < listKey.length; i++) {
                    String kunci = listKey[i].trim();
                    // A "-" entry stores no key. For a duplicate key, the later line overwrites
                    // the earlier one.
                    if (!kunci.equals("-")) {
                        table.put(kunci, value);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }
    }

    public String getRefRow(String key) {

        // The key must not be null. It is trimmed to match the trimmed keys stored while loading.
        key = key.trim();
        String res = null;

        try {
            res = (String) table.get(key);
        } catch (Exception ex) {
        }

        return res;
    }

    public void cleanup() {
        table.clear();
    }
    
}
