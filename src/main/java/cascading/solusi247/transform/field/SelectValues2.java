/*
 * Picks parts of one delimiter-separated field for each record, using settings parsed once in
 * prepare from a comma-separated parameter and from files read through the Hadoop FileSystem.
 * prepare loads an optional dictionary into indexMap first. It then loads the reference file into
 * refValues, and when a dictionary exists it drops reference keys the dictionary lacks. It then
 * expands the index groups, fixes the kept positions and compiles the split pattern. The transform
 * methods need prepare to have run. They split the field, reject records too short for the highest
 * kept position, and join the kept parts with joinSeparator. The result is returned or passed to
 * nextTransform.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.refference.MultiValueMap;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * @description
 * Splits one field by a delimiter and joins the selected parts back together.
 * A part whose index is not listed is kept. A listed part is kept only when the
 * reference file holds a value for its position inside its index group.
 * When a dictionary file is given, only reference entries whose key is in the
 * dictionary are loaded.
 *
 * Parameter : "fieldcount,delimiter,indexes,referencefile,filedelimiter"
 * referencefile is either "datafile" or "dictionaryfile,datafile".
 * ***/
public class SelectValues2 extends BaseTransform implements Transformation {

    /**
     * Compiled at the end of prepare and read directly by both transform methods, which never
     * compile it themselves.
     */
    private Pattern pattern;
    protected String patternString = "\\|";
    private String filePath = "";
    private String fileDelimiter = "\\|";
    private int fieldCount;
    /**
     * Reference values keyed by the first column's integer. When a dictionary is present, only
     * keys also found in indexMap are stored.
     */
    private HashMap refValues = new HashMap();
    /**
     * Null when no dictionary file is named. Otherwise it maps integer keys to the dictionary's
     * second column and is used only to filter refValues while loading.
     */
    private HashMap indexMap = null;
    /**
     * One int array per index group, in parameter order. A position may appear in several groups.
     */
    private ArrayList ranges = new ArrayList();
    /**
     * Kept positions in ascending order, so the last entry is the highest. transform compares the
     * part count against it.
     */
    private ArrayList selectedIndexes = new ArrayList();
    private String joinSeparator = "|";
    
    public SelectValues2(HGridLabel inputLabel) {
        super(inputLabel);
    }

    public SelectValues2(HGridLabel inputLabel, String definition) {
        super(inputLabel, definition);
    }
    
    /**
     * Worked example: with fieldCount 3, the input x|y|z|w splits into x, y and z|w, so kept
     * positions [1,2] produce y and z|w joined by joinSeparator. Kept position 3 could never be
     * reached, and a shorter record fails with a null result.
     */
    @Override
    public Tuple transform(TupleEntry inputTuple, int[] inArgumentIndices,
            byte[] configuration, int[] outArgumentIndices, byte[] inputType, String colFamily) {
        setSuccess(true);
        String inputField = inputTuple.getString(inArgumentIndices[0]);
        Tuple returnTuple = new Tuple();
        if (inputField == null) {
            inputField = "";
        }
        // The limit keeps any extra delimiters inside the last part. A record with no part for a
        // selected index (a null or empty field gives a single part) is rejected as too few fields.
        String[] parts = pattern.split(inputField, fieldCount);
        if (!selectedIndexes.isEmpty() && parts.length <= (Integer) selectedIndexes.get(selectedIndexes.size() - 1)) {
            setSuccess(false);
            setErrMessage("too few fields , got :" + parts.length + " expected :" + fieldCount);
            return null;
        }
        // No kept positions yields an empty string rather than a failure.
        String joined = "";
        for (int i = 0; i < selectedIndexes.size(); i++) {
            if (i == 0) {
                joined = parts[(Integer) selectedIndexes.get(i)];
            } else {
                joined = joined + joinSeparator + parts[(Integer) selectedIndexes.get(i)];
            }
        }
        // A null result from the chained transform becomes this transform's failure, with that
        // transform's error message copied.
        if (nextTransform == null) {
            returnTuple = new Tuple();
            returnTuple.add(joined);
        } else {
            returnTuple = nextTransform.transform(joined, inputTuple, inArgumentIndices, configuration, outArgumentIndices, inputType);
            if (returnTuple == null) {
                setSuccess(false);
                setErrMessage(nextTransform.getErrMessage());
            }
        }
        return returnTuple;
    }

    /**
     * Does the same steps as the tuple variant, taking the text from argument, which must be a
     * String or null. A null becomes an empty string and so a single part.
     */
    @Override
    public Tuple transform(Comparable argument, TupleEntry inputTuple,
            int[] inArgumentIndices, byte[] configuration,
            int[] outArgumentIndices, byte[] inputType) {
        setSuccess(true);
        String inputField = (String) argument;
        Tuple returnTuple = new Tuple();
        if (inputField == null) {
            inputField = "";
        }
        String[] parts = pattern.split(inputField, fieldCount);
        if (!selectedIndexes.isEmpty() && parts.length <= (Integer) selectedIndexes.get(selectedIndexes.size() - 1)) {
            setSuccess(false);
            setErrMessage("too few fields , got :" + parts.length + " expected :" + fieldCount);
            return null;
        }
        String joined = "";
        for (int i = 0; i < selectedIndexes.size(); i++) {
            if (i == 0) {
                joined = parts[(Integer) selectedIndexes.get(i)];
            } else {
                joined = joined + joinSeparator + parts[(Integer) selectedIndexes.get(i)];
            }
        }
        if (nextTransform == null) {
            returnTuple = new Tuple();
            returnTuple.add(joined);
        } else {
            returnTuple = nextTransform.transform(joined, inputTuple, inArgumentIndices, configuration, outArgumentIndices, inputType);
            if (returnTuple == null) {
                setSuccess(false);
                setErrMessage(nextTransform.getErrMessage());
            }
        }
        return returnTuple;
    }

    /**
     * Compiles only when no pattern exists yet. The transform methods read the field directly
     * instead of calling this.
     */
    protected Pattern getPattern() {
        if (pattern != null) {
            return pattern;
        }
        pattern = Pattern.compile(this.patternString);
        return pattern;
    }

    /**
     * Parameter parts by position are: 0 field count, 1 split regex, 2 index groups separated by
     * ';', 3 reference file spec, 4 file delimiter. Fewer than five parts or a non-numeric count
     * throws here.
     */
    @Override
    public void prepare(FlowProcess flowProcess, OperationCall operationCall,
            int[] inArgumentIndices, byte[] configuration,
            int[] outArgumentIndices, byte[] inputType) {
        String[] parametersValue = parameter.split(",");
        fieldCount = Integer.parseInt(parametersValue[0]);
        patternString = Constanta.decodeSymbool(parametersValue[1]);
        
        // Escaped |, ^, [, ], ? and . become that literal character, \s becomes a space, a blank
        // regex becomes a comma, and any other regex is kept as written.
        if(patternString.equals("\\|")){
            joinSeparator = "|";
        }else if(patternString.equals("\\^")){
            joinSeparator = "^";
        }else if(patternString.equals("\\[")){
            joinSeparator = "[";
        }else if(patternString.equals("\\]")){
            joinSeparator = "]";
        }else if(patternString.equals("\\?")){
            joinSeparator = "?";
        }else if(patternString.equals("\\s")){
            joinSeparator = " ";
        }else if(patternString.equals("\\.")){
            joinSeparator = ".";
        }else if(patternString.trim().equals("")){
            joinSeparator = ",";
        }else{
            joinSeparator = patternString;
        }
        joinSeparator = Constanta.getDelimiter(joinSeparator);
        
        String valueIndexes = Constanta.decodeSymbool(parametersValue[2]);
        String[] indexes = valueIndexes.split(";");
        
        // The spec is split on ',' and not trimmed, and no getRefFile override applies. With two
        // parts, the first is the dictionary path and the second the data file.
        String fileRef = Constanta.decodeSymbool(parametersValue[3]);
        String[] fileRsCol = fileRef.split(",");
        if (fileRsCol.length == 1) {
            this.filePath = fileRsCol[0];
        } else {
            this.filePath = fileRsCol[1];
            String dictFilePath = fileRsCol[0];
            // Created before opening, so an unreadable dictionary leaves an empty, non-null map.
            // loadValues then stores no reference entries, and every listed position is dropped.
            indexMap = new HashMap();
            FSDataInputStream fis = null;
            Configuration conf = new Configuration();
            try {
                fis = FileSystem.get(conf).open(new Path(dictFilePath));
            } catch (IOException ex) {
                Logger.getLogger(MultiValueMap.class.getName()).log(Level.SEVERE, null, ex);
            }
            String buff;
            if (fis != null) {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                    while ((buff = in.readLine()) != null) {
                        // The dictionary lines are split on the delimiter from parameter 4.
                        String[] ref = buff.split(Constanta.getSplitter(Constanta.decodeSymbool(parametersValue[4])));
                        // Lines with fewer than two columns are ignored, and a non-integer key is
                        // skipped without notice. A repeated key keeps the last value.
                        if (ref.length >= 2) {
                            try {
                                int key = Integer.parseInt(ref[0]);
                                indexMap.put(key, ref[1]);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // The data-file delimiter is set only here, after the dictionary has been read, and
        // loadValues below depends on it.
        fileDelimiter = Constanta.decodeSymbool(parametersValue[4]);
        fileDelimiter = Constanta.getSplitter(fileDelimiter);
        loadValues();
        for (int i = 0; i < indexes.length; i++) {
            int[] range = null;
            // A group with '-' expands inclusively, so 7-9 gives [7,8,9]. Otherwise the decoded
            // group is split on commas into single positions.
            if (indexes[i].contains("-")) {
                String[] tokens = indexes[i].split("-");
                int from = Integer.parseInt(tokens[0]);
                int to = Integer.parseInt(tokens[1]);
                int length = to - from + 1;
                range = new int[length];
                int j = 0;
                for (int z = from; z <= to; z++) {
                    range[j] = z;
                    j++;
                }
                ranges.add(range);
            } else {
                String[] tokens = indexes[i].split(",");
                range = new int[tokens.length];
                for (int j = 0; j < tokens.length; j++) {
                    range[j] = Integer.parseInt(tokens[j]);
                }
                ranges.add(range);
            }
        }
        // Selection is fixed once per position below fieldCount. Positions in no group are always
        // kept.
        for(int i = 0; i < fieldCount; i++){
            if(isSelect(i)){
                selectedIndexes.add(i);
            }
        }
        
        pattern = Pattern.compile(this.patternString);
    }
    private void loadValues() {
        FSDataInputStream fis = null;
        Configuration conf = new Configuration();
        try {
            fis = FileSystem.get(conf).open(new Path(filePath));
        } catch (IOException ex) {
            Logger.getLogger(MultiValueMap.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (fis == null) {
            return;
        }
        String buff = "";
        int key;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            while ((buff = in.readLine()) != null) {
                String[] ref = buff.split(fileDelimiter);
                if (ref.length >= 2) {
                    if(indexMap == null){
                        refValues.put(Integer.parseInt(ref[0]), ref[1]);
                    }
                    else{
                        key = Integer.parseInt(ref[0]);
                        String dictValue = (String) indexMap.get(key);
                        if(dictValue == null){
                            continue;
                        }
                        refValues.put(key, ref[1]);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps a position that no group names, or one that isInListNSelect accepts.
     */
    private boolean isSelect(int index){
        if(!(isInList(index))){
            return true;
        }
        else if(isInListNSelect(index)){
            return true;
        }
        return false;
    }
    
    private boolean isInList(int index){
        for(int i = 0; i < ranges.size(); i++){
            int[] range = (int[]) ranges.get(i);
            for(int j = 0; j < range.length; j++){
                if(range[j] == index){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * The dictionary was already applied while loading, so only the slot check remains: position
     * at 0-based slot j needs refValues key j + 1. For example, with groups 0;7-9, position 9 is
     * slot 2 and needs key 3.
     */
    private boolean isInListNSelect(int index){
        for(int i = 0; i < ranges.size(); i++){
            int[] range = (int[]) ranges.get(i);
            for(int j = 0; j < range.length; j++){
                if(range[j] == index){
                    String refValue = (String)refValues.get(j+1);
                    if(refValue != null){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
