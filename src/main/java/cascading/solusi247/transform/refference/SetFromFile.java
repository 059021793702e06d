/*
 * Maps the values of one or more input fields to a value read from a tab-separated file on the
 * Hadoop file system. prepare reads the path and an optional default from the comma-separated
 * parameter. It then loads every file line into table, keyed by a Tuple of all but the last
 * column. transform trims the input fields, looks the tuple up and emits the found value, the
 * default, or an empty string, passing it to nextTransform when one follows. cleanup empties the
 * loaded data, so lookups find nothing until prepare runs again.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class SetFromFile extends BaseTransform implements Transformation
{
    private static final long serialVersionUID = 8939059857449852700L;
    private String path = "";
    /**
     * Set from the second parameter entry only when that entry is non-empty; returned for any key
     * missing from the lookup.
     */
    private String defaultValue = null;
    private String[] params = null;
    private ArrayList lines = new ArrayList();
    /**
     * Keyed by Tuple, which compares element by element, so a lookup matches only when the field
     * count and every value agree.
     */
    private Map table = new HashMap();

    public SetFromFile(HGridLabel label) {
        super(label);
    }
    public SetFromFile(HGridLabel label, String parameter) {
        super(label, parameter);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut, String srcSinkName)
    {
        try
        {
            Tuple val = new Tuple();
            // Each input field becomes its trimmed string form; a null field fails in toString and
            // ends in the error handling below.
            for(int i=0;i<fieldIndexIn.length;i++){
                val.add(tuple.getObject(fieldIndexIn[i]).toString().trim());
            }
            String value = getFromSet(val);
            Tuple result;
            if(nextTransform==null){
                result = new Tuple();
                result.add(value);
            }
            else{
                // A null from the chained transform marks this one failed and copies its error
                // message.
                result = nextTransform.transform(value, tuple, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                if (result == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
           
            return result;
        }
        catch (Exception ex)
        {
            // A failure marks the transform failed; with an error stream the message is kept and
            // null is returned, otherwise the exception is rethrown wrapped.
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage()); return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(ex, tuple));
            }
        }
    }

    @Override
    public Tuple transform(Comparable tuple, TupleEntry tupleEntry, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut) {
                 try
        {
            // The single value from the previous transform is trimmed and looked up as a
            // one-element key, so it matches only file lines with exactly two columns.
            String value1 = (String)tuple;
            String value = value1.trim();
            Tuple val = new Tuple();
            val.add(value);
            value = getFromSet(val);
            Tuple result;
            if(nextTransform==null){
                result = new Tuple();
                result.add(value);
            }
            else{
                result = nextTransform.transform(value, tupleEntry, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                if (result == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
           
            return result;
        }
        catch (Exception ex)
        {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage()); return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(ex));
            }
        }
    }
    /**
     * Scans lines for the first row containing key and returns that row with every occurrence of
     * key removed, trimmed; a blank key skips the scan, and without a match the default or else
     * the key itself is returned.
     */
    public String getFromSet(String key) {
        String value = null;
        String trimmedKey = key.trim();
        if (!trimmedKey.equals("")) {
            Iterator it = lines.iterator();
            String row;
            while (it.hasNext()) {
                row = (String) it.next();
                if (row.contains(key)) {
                    value = row.replace(key, "").trim();
                    break;
                }
            }
        }
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                value = key;
            }
        }
        return value;
    }

    /**
     * A missing key yields the default when one was given and otherwise "", unlike the String
     * overload, which falls back to the key.
     */
    public String getFromSet(Tuple keys) {
        String value = (String)table.get(keys);
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                value = "";
            }
        }
        return value;
    }
    @Override
    public void cleanup() {
        lines.clear();
        table.clear();
        
    }
    @Override
    public void prepare(FlowProcess fp, OperationCall oc, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut) {
        super.prepare(fp, oc, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
        params = parameter.split(",");
        path = params[0];
        if(params.length>=2){
            if(!params[1].equals("")) defaultValue = params[1];
        }
        if(params.length>=3){
            params[2].equals("");
        }
        if(params.length>=4){
            params[3].equals("");
        }
        
        
        // The file is opened on the file system of a fresh default Configuration; if opening fails
        // the error is logged and the table stays empty, so every lookup returns the default or
        // "".
        FSDataInputStream reader = null;
        Configuration conf = new Configuration();
        try {
            FileSystem fs = FileSystem.get(conf);            
            reader = fs.open(new Path(path));
        } catch (IOException ex) {
            Logger.getLogger(SetFromFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (reader == null) {
            return;
        }
        String line;
        // each line: tab-separated key columns, last column is the value
        try {
            BufferedReader lineReader = new BufferedReader(new InputStreamReader(reader, "UTF-8"));
            while ((line = lineReader.readLine()) != null) {                    
                // File columns are stored untrimmed while lookup values are trimmed, so a key
                // column with surrounding spaces never matches. A line without tabs gives an empty
                // key tuple with the whole line as its value. A later duplicate key replaces the
                // earlier value.
                String parts[] = line.split("\\t");
                Tuple key = new Tuple();
                for(int i=0;i<parts.length-1;i++){
                    key.add(parts[i]);
                }
                String value = parts[parts.length-1];
                table.put(key, value);
            }
            reader.close();
        } catch (IOException ex) {
            // A read error closes the stream and keeps whatever lines were loaded before it.
            Logger.getLogger(SetFromFile.class.getName()).log(Level.SEVERE, null, ex);
            try {
                reader.close();
            } catch (IOException closeEx) {
                Logger.getLogger(SetFromFile.class.getName()).log(Level.WARNING, null, closeEx);
            }
            return;
        }
    }
}
