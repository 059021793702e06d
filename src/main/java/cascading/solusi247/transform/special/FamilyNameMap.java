/*
 * Loads a list of names from a file, or from every plain file directly inside a directory, on the
 * Hadoop default FileSystem. Each line is split on commas, and each non-blank piece is added to
 * names in read order, so duplicates are kept. The list is filled once in the constructor, exposed
 * as-is through getList and emptied by cleanup.
 */
package cascading.solusi247.transform.special;

import java.io.BufferedReader;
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

public class FamilyNameMap implements Serializable {

    /**
     * Filled only in the constructor; getList returns this same list, so changes made by a caller
     * or by cleanup are seen by every holder.
     */
    private ArrayList  names = null;
    private String separator = ",";
    private String path = null;

    FamilyNameMap(String filePath){
         this.path = filePath;
        // names is always null at this point in a new object, so loading runs once per
        // construction.
        if(names==null){
            names = new ArrayList();
            loadNames();
        }
    }

    private void loadNames(){
        Configuration conf = new Configuration();
        try{
            FileSystem fs = FileSystem.get(conf);
            Path target = new Path(path);
            // Any path that is not a file, including a directory, goes to the directory loader.
            if(fs.isFile(target)){
                FSDataInputStream fr = fs.open(target);
                if(fr==null)
                    return;
                String record;
                String[] parts;
                try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(fr, "UTF-8"));
                while ((record = reader.readLine()) != null) {
                    // split treats separator as a regex, and "," has no special meaning there.
                    // Pieces are kept untrimmed: "Smith, Lee,," adds "Smith" and " Lee", and the
                    // empty pieces are dropped.
                    parts = record.split(separator);
                    for(int i=0;i<parts.length;i++){
                        if(!parts[i].trim().equals("")){
                            names.add(parts[i]);
                        }
                    }
                }
                }finally{
                    fr.close();
                }
            }else{
                loadNamesFromDirectory(fs, target);
            }            
        }catch(IOException e){
            e.printStackTrace();
            Logger.getLogger(FamilyNameMap.class.getName()).log(Level.SEVERE, null,e);
        }
    }

    private void loadNamesFromDirectory(FileSystem fs, Path targetDir){
        try{
            FileStatus[] filestatus = fs.listStatus(targetDir);
            for(int i=0;i<filestatus.length;i++){
                FileStatus fstat = filestatus[i];
                // Subdirectories are skipped, so only the top level is read.
                if(!fstat.isDir()){
                    FSDataInputStream fr = fs.open(fstat.getPath());
                    if(fr==null)
                        continue;
                    String record;
                    String[] parts;                    
                    try{
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fr, "UTF-8"));
                    while ((record = reader.readLine()) != null) {
                        parts = record.split(separator);
                        for(int j=0;j<parts.length;j++){
                            if(!parts[j].trim().equals("")){
                               names.add(parts[j]);
                            }
                        }
                    }
                    }finally{
                    try{
                        fr.close();
                    }catch(Exception exx){
                        exx.printStackTrace();
                    }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void cleanup(){
        names.clear();
    }

    public ArrayList getList(){
        return names;
    }
}
