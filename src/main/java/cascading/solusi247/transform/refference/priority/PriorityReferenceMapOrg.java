/*
 * Loads a delimited reference table from the default Hadoop file system into memory, grouped by
 * key. Lookups score every row under a key by how many of its reference cells equal the caller's
 * values. A constructor stores the column layout and calls load, which reads one file, or each
 * plain file in a directory, and passes each line's key, value and reference cells to put2Ref.
 * refMap is the shared state: put2Ref appends in read order and getRef scans it, so equal scores
 * go to earlier rows.
 */
package cascading.solusi247.transform.refference.priority;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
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
 * A deserialized copy carries refMap and its ValueRefs, and constructors do not run again, so the
 * table is not reread.
 */
public class PriorityReferenceMapOrg implements Serializable{
    /**
     * Keys are the key cells joined with "-". Each list keeps rows in read order, duplicates
     * included.
     */
    private HashMap refMap = null; // key --> list of ValueRefs
    
    private String filePath = null;
    /**
     * This is a regular expression for String.split, and the default matches a literal pipe.
     */
    private String separator = "\\|";
    /**
     * Null keeps every field of the line as the value.
     */
    private int[] valueColumns;
    // The two-argument constructor keys each line by column 0, uses no ref columns and keeps
    // the whole line as the value.
    private int[] keyColumns = {0};
    private int refColumns[] = {};
    
    /**
     * refMap is null from its initializer here, so load runs on each construction.
     */
    public PriorityReferenceMapOrg(String filePath,String spr){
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
     * The column arrays are kept as passed. keyCols and refCols must be non-null, and valueCols
     * may be null.
     */
    public PriorityReferenceMapOrg(String filePath,String spr,int valueCols[],int keyCols[],int refCols[]){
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
     * A path that is not a plain file is handed to loadDirectory. An IOException on the
     * single-file path is logged and then rethrown unchecked, so construction fails instead of
     * leaving a partly loaded table.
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
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                    String line = "";
                    
                    while((line = reader.readLine())!=null){
                        // Trailing empty fields are dropped by split, so missing cells are filled
                        // with "" by the loops below.
                        String lArr[] = line.split(separator);
                        String[] refCol = new String[refColumns.length];
                        String[] valCol = new String[valueColumns == null ? lArr.length : valueColumns.length];
                        String[] keyCol = new String[keyColumns.length];
                        
                        // An out-of-range column index is caught and stored as "". For example,
                        // line "K|V" with refColumns {2} gives refCol [""], which getRef skips.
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
                        inp.close();
                    }
                }
            }else{
                loadDirectory(hdfs,path);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(PriorityReferenceMapOrg.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }
    /**
     * Loads only the top-level non-directory entries. Errors here are printed, not rethrown: a
     * failed close lets the loop go on, and any other exception ends the remaining files.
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
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                        String line = "";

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
     * Empties the table for good, so later lookups return null.
     */
    public void cleanup(){
        refMap.clear();
    }
    /**
     * Joins the caller's key cells with "-" to find the rows. A row is never rejected: each
     * reference position where both sides are non-blank after trimming and the two cells are
     * exactly equal adds one to the score, and any other position adds nothing. The highest score
     * wins, and ties keep the earlier row. A known key therefore always yields a row, and null
     * comes back only for an unknown key.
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

                for(int x=0;x<ref.length;x++){                    
                    // The caller's cells are trimmed here, so refCols must have no null entries
                    // and must be at least as long as each stored ref array.
                    if(ref[x].trim().equals("")  || refCols[x].trim().equals("")){
                        
                    }else{
                        if(ref[x].equals(refCols[x])){
                            varOrder++;
                        }
                    }
                }
                // Example with rows whose refs are ["X","Y"] and ["X","Z"]. Query ["X","Z"] scores
                // them 1 and 2, so the second wins. Query ["W","Q"] scores both 0, and the first
                // row is kept because ret was null.
                if(varOrder>orderCri){
                    orderCri = varOrder;
                    ret = val;
                }else if(ret==null){
                    ret = val;
                }                
            }
        }
        // The array returned is the one stored in the map, not a copy.
        return ret;
    }
    /**
     * Key cells ["A-B"] and ["A","B"] produce the same key. Rows are appended, so every line with
     * a repeated key is kept.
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
