/*
 * Looks up reference values for each record using a key built from one or more input fields. The
 * lookup object is built once in prepare from a comma-separated parameter. prepare must run before
 * either transform: it parses the reference path, key columns, delimiter, value columns and mode,
 * and creates the lookup that getRefferences reads through. Both transform overloads build the key
 * and fetch the matching row through a small per-instance cache. They then emit either several
 * values as one tuple or a single value, which goes to nextTransform when a chain follows.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Iterator;

public class Refferences extends BaseTransform implements Transformation
{
    private static final long serialVersionUID = 8939059857449852701L;
    /**
     * Built in prepare only while still null, so a repeated prepare keeps the first lookup; mode 0
     * gives a ReffRecords and any other mode gives a ReffKeyValues.
     */
    private ArrayLookupable lookup;
    private String refFilePath = "";
    private int[] keyColumns = {0}; // column 0 when the parameter names no key columns
    private String delimiter = ",";
    /**
     * Stays null unless the parameter has a fourth entry; a length above one switches transform to
     * emitting one tuple element per value column.
     */
    private int[] valueColumns = null;
    private String[] params = null;
    /**
     * Read from the fifth parameter entry; an entry that does not parse leaves 0.
     */
    private int mode = 0;
    /**
     * Maps each built key to the row returned for it, null rows included, so a key with no row is
     * not looked up again while it stays cached.
     */
    private HashMap cache = new HashMap();
    /**
     * Upper bound on cached keys; once it is reached, each new key evicts one existing entry.
     */
    private int cacheSize = 10;
    public Refferences(HGridLabel label) {
        super(label);
    }
    public Refferences(HGridLabel label, String parameter) {
        super(label, parameter);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut, String srcSinkName)
    {
        try
        {
            // Joins one input field per key column with "-", reading fieldIndexIn positions 0 to
            // keyColumns.length-1, so fieldIndexIn needs at least that many entries; for key
            // columns "0-2" and field values A and B the key is "A-B".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keyColumns.length; i++) {
                if (i == 0) {
                    sb.append(tuple.getString(Integer.valueOf(fieldIndexIn[i])));
                }
                else{
                    sb.append("-");
                    sb.append(tuple.getString(Integer.valueOf(fieldIndexIn[i])));
                }
            }
            String[] refs = getRefferences(sb.toString());
            Tuple result;
            // Multi-value output holds one element per value column, taken from the row in order,
            // or one null per output field when the key has no row; a row shorter than the value
            // columns raises an index error handled below.
            if(valueColumns != null && valueColumns.length>1){
                Tuple tup2 = new Tuple();
                if (refs == null) {
                    for (int i = 0; i < fieldIndexOut.length; i++) {
                        tup2.add(null);
                    }
                }else{
                    if(valueColumns == null){
                        for (int i = 0; i < fieldIndexOut.length; i++) {
                            tup2.add(refs[i]);
                        }
                    }
                    else{
                        for (int i = 0; i < valueColumns.length; i++) {
                            tup2.add(refs[i]);
                        }
                    }
                }
                result = new Tuple();
                result.addAll(tup2);
            }
            else{
                // Single-value output is the first element of the row, or null when no row was
                // found.
                String val2 = "";                
                if (refs == null) {
                    for (int i = 0; i < fieldIndexOut.length; i++) {
                        val2 = null;
                    }
                }else{
                    if(valueColumns == null){
                        val2 = refs[0];
                    }
                    else{
                        for (int i = 0; i < valueColumns.length; i++) {
                            val2 = refs[0];
                        }
                    }
                }
                // Without a following transform the value is wrapped alone; otherwise the chain
                // builds the result, and a null from it copies the chained transform's error
                // message here.
                if (nextTransform == null)
                {
                    result = new Tuple();
                    result.add(val2);
                }
                else
                {
                    result = nextTransform.transform(val2, tuple, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                    if (result == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
            return result;
        }
        catch (Exception ex)
        {
            // Any failure marks the transform failed; with an error stream the message is kept and
            // null is returned, otherwise the exception is rethrown wrapped together with the
            // record.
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
            // The first key part is the value handed on by the previous transform, which must be a
            // String; further parts come from tupleEntry at fieldIndexIn[1] onward and are joined
            // with "-" as in the other overload.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keyColumns.length; i++) {
                if (i == 0) {
                    sb.append((String)tuple);
                }
                else{
                    sb.append("-");
                    sb.append(tupleEntry.getString(Integer.valueOf(fieldIndexIn[i])));
                }
            }
            String[] refs = getRefferences(sb.toString());
            Tuple result;
            // The output is shaped exactly as in the record-based overload.
            if(valueColumns != null && valueColumns.length>1){
                Tuple tup2 = new Tuple();
                if (refs == null) {
                    for (int i = 0; i < fieldIndexOut.length; i++) {
                        tup2.add(null);
                    }
                }else{
                    if(valueColumns == null){
                        for (int i = 0; i < fieldIndexOut.length; i++) {
                            tup2.add(refs[i]);
                        }
                    }
                    else{
                        for (int i = 0; i < valueColumns.length; i++) {
                            tup2.add(refs[i]);
                        }
                    }
                }
                result = new Tuple();
                result.addAll(tup2);
            }
            else{
                String val2 = "";                
                if (refs == null) {
                    for (int i = 0; i < fieldIndexOut.length; i++) {
                        val2 = null;
                    }
                }else{
                    if(valueColumns == null){
                        val2 = refs[0];
                    }
                    else{
                        for (int i = 0; i < valueColumns.length; i++) {
                            val2 = refs[0];
                        }
                    }
                }
                if (nextTransform == null)
                {
                    result = new Tuple();
                    result.add(val2);
                }
                else
                {
                    result = nextTransform.transform(val2, tupleEntry, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                    if (result == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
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
     * Returns the cached row for key or else asks the lookup, then caches the result; when the
     * cache already holds cacheSize keys, it removes the first key the HashMap iterator yields,
     * which is not tied to age or use.
     */
    public String[] getRefferences(String key){
        String[] value;
        if(cache.containsKey(key)){
            value = (String[])cache.get(key);
        }
        else{
            value = lookup.getRefRow(key);
            int cacheLength = cache.size();
            if (cacheLength < cacheSize) {
                cache.put(key, value);
            } else {
                Iterator dataIte = cache.keySet().iterator();
                String obsoleteDataKey = "";
                while (dataIte.hasNext()) {
                    obsoleteDataKey = (String) dataIte.next();
                    break;
                }
                cache.remove(obsoleteDataKey);
                cache.put(key, value);
            }
        }
        return value;
    }
    
    @Override
    public void prepare(FlowProcess fp, OperationCall oc, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut) {
        // Parameter entries by position are the reference path, key columns joined by "-",
        // delimiter symbol, value columns joined by "-", and mode; no entry can itself contain a
        // comma.
        params = parameter.split(",");
        refFilePath = params[0];
        // A non-blank path from getRefFile takes priority over the first parameter entry.
        if(!getRefFile().trim().equals("")) refFilePath = getRefFile();
        if(params.length>=2){
            String[] strColumns = params[1].split("-");
            keyColumns = new int[strColumns.length];
            for(int i=0;i<strColumns.length;i++){
                try{
                    // Each key column that fails to parse falls back to 0, so "1-x" gives {1, 0}.
                    keyColumns[i] = Integer.parseInt(strColumns[i]);
                }
                catch(Exception ex){
                    keyColumns[i] = 0;
                }
            }        
        }
        
        if(params.length>=3){
            delimiter = Constanta.decodeSymbool(params[2]);
        }
        // A delimiter that decodes to blank text falls back to a comma.
        if(delimiter.trim().equals("")) delimiter = ",";
        if(params.length>=4){
            String[] strRefColumns = params[3].split("-");
            valueColumns = new int[strRefColumns.length];
            for(int i=0;i<strRefColumns.length;i++){
                valueColumns[i] = str2Int(strRefColumns[i]);
            }        
        }
        if (params.length >= 5) {
            try {
                mode = Integer.parseInt(params[4]);
            } catch (Exception e) {
            }
        }
        // The splitter conversion runs after all parsing, so the lookup receives the converted
        // delimiter rather than the decoded symbol.
        delimiter = Constanta.getSplitter(delimiter);
        if(lookup == null){
            if(mode==0)
                lookup = new ReffRecords(refFilePath, keyColumns, delimiter, valueColumns);
            else{
                lookup = new ReffKeyValues(refFilePath, keyColumns, delimiter, valueColumns);
            }
        }
    }
}
