/*
 * Loads a delimited reference table from the default Hadoop file system into memory. It then
 * answers lookups that pick, from the rows sharing a key, the row whose reference cells best fit
 * the caller's values. A constructor stores the column layout and calls load, which reads one
 * file, or each plain file in a directory, and passes the key, value and reference cells of every
 * line to put2Ref. refMap is the shared state: put2Ref appends to it in read order and getRef
 * scans it, so ties go to rows read earlier.
 */
package cascading.solusi247.transform.refference.priority;

import java.io.File;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * refMap holds Serializable ValueRefs, so a deserialized copy carries the loaded rows.
 * Constructors do not run on deserialization, so the file is not read again.
 */
public class PriorityReferenceMap implements Serializable{
    /**
     * Keys are the key cells joined with "-". Each list keeps rows in the order they were read,
     * duplicates included.
     */
    private HashMap refMap = null; // key --> list of ValueRefs
    
    private String filePath = null;
    /**
     * This is a regular expression for String.split, and the default matches a literal pipe. An
     * unescaped "|" would split between every character.
     */
    private String separator = "\\|";
    /**
     * Null means every field of the line is kept as the value, in order.
     */
    private int[] valueColumns;
    // The two-argument constructor keys each line by column 0, uses no ref columns and keeps
    // the whole line as the value.
    private int[] keyColumns = {0};
    private int refColumns[] = {};
    
    /**
     * refMap always starts null from its field initializer, so load runs on every construction.
     */
    public PriorityReferenceMap(String filePath,String spr){
        this.filePath = filePath;
        if(spr!=null){
            this.separator = spr;
        }
        if(refMap == null){
            refMap = new HashMap();
            load();
        }
    }
    /**
     * The arrays are stored as given, not copied. keyCols and refCols must be non-null because
     * their lengths are read for each line, while valueCols may be null.
     */
    public PriorityReferenceMap(String filePath,String spr,int valueCols[],int keyCols[],int refCols[]){
        this.filePath = filePath;
        this.valueColumns = valueCols;
        this.keyColumns = keyCols;
        this.refColumns = refCols;
        if(spr!=null){
            this.separator = spr;
        }
        if(refMap == null){
            refMap = new HashMap();
            load();
        }
    }
    /**
     * Uses a fresh Configuration, so the path resolves against the default file system, and any
     * path that is not a plain file goes to loadDirectory. An IOException from opening, reading or
     * closing is logged and swallowed, so the object is still built with whatever rows were stored
     * before the failure.
     */
    private void load(){
        File file = new File(this.filePath);
        Configuration conf = new Configuration();
        try {
            FileSystem hdfs = org.apache.hadoop.fs.FileSystem.get(conf);
            org.apache.hadoop.fs.Path path = new org.apache.hadoop.fs.Path(filePath);
            if(hdfs.isFile(path)) {
                FSDataInputStream inp = null;
                if((inp = hdfs.open(path))!=null){
                    try{
                    String line = "";
                    
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                    while((line = reader.readLine())!=null){
                        // split drops trailing empty fields, so "A|B||" yields two cells, and
                        // indexes past them fall into the blank fill below.
                        String lArr[] = line.split(separator);
                        String[] refCol = new String[refColumns.length];
                        String[] valCol = new String[valueColumns == null ? lArr.length : valueColumns.length];
                        String[] keyCol = new String[keyColumns.length];
                        
                        // An index past the end of the line is caught and stored as "". For
                        // example, line "K|V" with refColumns {2} gives refCol [""], which getRef
                        // treats as a wildcard.
                        for(int i=0;i<refCol.length;i++){
                            try{
                                refCol[i] = lArr[refColumns[i]];
                            }catch(Exception e){
                                refCol[i] = "";
                            }
                        }
                        
                        for(int i=0;i<valCol.length;i++){
                            try{
                                valCol[i] = lArr[valueColumns == null ? i : valueColumns[i]];
                            }catch(Exception e){
                                valCol[i] = "";
                            }
                        }
                        
                        for(int i=0;i<keyCol.length;i++){
                            try{
                                keyCol[i] = lArr[keyColumns[i]];
                            }catch(Exception e){
                                keyCol[i] = "";
                            }
                        }
                        put2Ref(keyCol,valCol,refCol);
                    }
                    }finally{
                        // Closing inp also ends the reader built on top of it.
                        inp.close();
                    }
                }
            }else{
                loadDirectory(hdfs,path);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(PriorityReferenceMap.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Reads only the direct non-directory entries of the directory, without recursion, and parses
     * each line the same way load does. A failed close is printed and the loop continues. Any
     * other exception is printed and stops the remaining files.
     */
    private void loadDirectory(FileSystem hdfs,org.apache.hadoop.fs.Path path){
        try {
            FileStatus fArr[] = hdfs.listStatus(path);
            for(int iFile=0;iFile<fArr.length;iFile++){
                FileStatus stat = fArr[iFile];
                FSDataInputStream inp = null;
                if(!stat.isDir()){
                    if((inp = hdfs.open(stat.getPath()))!=null){
                        try{
                        String line = "";

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                        while((line = reader.readLine())!=null){
                            String lArr[] = line.split(separator);
                            String[] refCol = new String[refColumns.length];
                            String[] valCol = new String[valueColumns == null ? lArr.length : valueColumns.length];
                            String[] keyCol = new String[keyColumns.length];

                            for(int i=0;i<refCol.length;i++){
                                try{
                                    refCol[i] = lArr[refColumns[i]];
                                }catch(Exception e){
                                    refCol[i] = "";
                                }
                            }

                            for(int i=0;i<valCol.length;i++){
                                try{
                                    valCol[i] = lArr[valueColumns == null ? i : valueColumns[i]];
                                }catch(Exception e){
                                    valCol[i] = "";
                                }
                            }

                            for(int i=0;i<keyCol.length;i++){
                                try{
                                    keyCol[i] = lArr[keyColumns[i]];
                                }catch(Exception e){
                                    keyCol[i] = "";
                                }
                            }
                            put2Ref(keyCol,valCol,refCol);
                        }
                        
                        }finally{
                            try{
                                inp.close();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * After this every getRef returns null, and nothing reloads the data.
     */
    public void cleanup(){
        refMap.clear();
    }
    /**
     * Builds the key the same way put2Ref does, then chooses among that key's rows. A stored ref
     * cell that is blank after trimming matches anything. A non-blank cell must equal the caller's
     * cell exactly, without trimming, or the row is rejected. The accepted row with the most exact
     * matches wins. Returns null for an unknown key or when no row is accepted.
     */
    public String[] getRef(String[] keyCols,String [] refCols){
        String[] ret = null;
        StringBuilder key = new StringBuilder();
        for(int i=0;i<keyCols.length;i++){
            if(i>0){
                key.append("-");
            }
            key.append(keyCols[i]);
        }
        ArrayList refList = (ArrayList) refMap.get(key.toString());
        if(refList!=null){
            int orderCri = 0;
            for(int i=0;i<refList.size();i++){                
                ValueRefs vr = (ValueRefs) refList.get(i);
                String ref[] = vr.getRef();
                String val[] = vr.getValue();
                
                int varOrder = 0;
                boolean ok = true;
                // refCols is indexed by x, so it must be at least as long as the stored ref
                // arrays.
                for(int x=0;x<ref.length;x++){                    
                    if(!ref[x].trim().equals("")){
                        if(ref[x].equals(refCols[x])){
                            varOrder++;
                        }else{
                            ok = false;
                            break;
                        }
                    }
                }
                // Example with rows whose refs are ["X",""] and ["X","Y"]. Query ["X","Y"] scores
                // them 1 and 2, so the second wins. Query ["X","Z"] rejects the second, and the
                // first wins with 1. If only all-blank rows are accepted, their score is 0 and the
                // first of them is kept through ret==null.
                if(ok){
                    if(varOrder>orderCri){
                        orderCri = varOrder;
                        ret = val;
                    }else if(ret==null){
                        ret = val;
                    }
                }
            }
        }
        // The returned array is the one held in the map, so changing it changes later lookups.
        return ret;
    }
    /**
     * Because cells are joined with "-", the key cells ["A-B"] and ["A","B"] share one entry. Rows
     * are appended and never replaced, so repeated keys keep every row. The method is public, so
     * rows can also be added after loading.
     */
    public void put2Ref(String[] keyCol, String[] valCol, String[] refCol){
        StringBuilder key = new StringBuilder();
        for(int i=0;i<keyCol.length;i++){
            if(i>0){
                key.append("-");
            }
            key.append(keyCol[i]);
        }
        ArrayList arr = (ArrayList) refMap.get(key.toString());
        
        ValueRefs vRefs = new ValueRefs();;
        vRefs.setRef(refCol);
        vRefs.setValue(valCol);
        if(arr==null){
            arr = new ArrayList();
            arr.add(vRefs);
        }else{
            arr.add(vRefs);
        }
        refMap.put(key.toString(),arr);
    }
}
