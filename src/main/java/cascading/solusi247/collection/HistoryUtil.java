/*
 * Keeps a set of processed names in memory, backed by a text file with one name per line.
 * initialize reads the file set through a constructor or setFin into a Hashtable with each line as
 * a key. add, delete, search and update work on that table, and save rewrites a whole file from
 * the keys alone. The table stays null until initialize runs, so those calls need initialize
 * first. save writes in the Hashtable's enumeration order rather than insertion order, and
 * duplicate lines collapse to one key.
 */
package cascading.solusi247.collection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HistoryUtil {

    private Hashtable table = null;
    private File fin = null;

    public static void main(String[] args) {
        HistoryUtil h = new HistoryUtil();
        File f = new File(args[0]);
        // f and d name the same path, so each save overwrites the file that was read.
        File d = new File(args[0]);
        try {
            h.setFin(f);
            h.initialize();
            System.out.println("search a : " + h.search("a"));
            System.out.println("search JobID.html : " + h.search("JobID.html"));
            h.add("JobID.html1", "OK");
			System.out.println("search JobID.html1 : " + h.search("JobID.html1"));
			h.add("JobID.html2", "OK");
			h.add("Apakah", "OK");
			h.save(d);
            h.delete("JobID.html");
            h.delete("Apakah");
            h.save(d);
        } catch (IOException ex) {
            Logger.getLogger(HistoryUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

	public HistoryUtil() {
	}

    public HistoryUtil(String path){
        this.fin = new File(path);
    }
	public HistoryUtil(File f) {
		this.fin = f;
	}
    
    public void initialize() throws IOException{
        this.log2("Initialize hashtable");
        table = new Hashtable();
        try {
            // A missing file is logged at SEVERE and leaves the table empty instead of throwing.
            BufferedReader br = new BufferedReader(new FileReader(this.getFin()),1024);
            String line;
            while((line = br.readLine()) != null){
                // Every line becomes a key, including empty ones, and its value is always "OK".
                table.put(line,"OK");
            }
            br.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(HistoryUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.log2("Initialize completed.");
    }
    
    public void add(String key, String value){
        // Any value is accepted, but save writes keys only, so the values are lost on reload.
        this.table.put(key, value);
        this.log2("Adding new data...");
    }
    
    public void delete(String key){
        this.table.remove(key);
        this.log2("Deleting data...");
    }
    
    public boolean search(String key){
        return this.table.containsKey(key);
    }
    
    /**
     * Deletes oldKey, a no-op when it is absent, then adds newKey with "OK".
     */
    public void update(String oldKey, String newKey){
        this.delete(oldKey);
        this.add(newKey,"OK");
    }
    
    public void save(File output){
        // FileWriter without append truncates the output, so keys deleted from the table disappear
        // from the file.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(output))) {
            Enumeration keys = this.table.keys();
            while (keys.hasMoreElements()) {
                bw.write(keys.nextElement().toString() + "\n");
            }
            bw.close();
        } catch (IOException ex) {
            // A write failure is only logged, and the success message below is printed anyway.
            Logger.getLogger(HistoryUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.log2("List has been save.");
    }
    
    /**
     * Prefixes each message with the current time as java.sql.Timestamp formats it, yyyy-mm-dd
     * hh:mm:ss.fffffffff.
     */
    private static void log2(String log){
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        System.out.println(timestamp + " " + log);
    }

	/**
	 * @return the fin
	 */
	public File getFin() {
		return fin;
	}

	/**
	 * @param fin the fin to set
	 */
	public void setFin(File fin) {
		this.fin = fin;
	}


}
