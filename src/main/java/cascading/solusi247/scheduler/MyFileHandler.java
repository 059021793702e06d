/*
 * File utilities that print their progress and errors to standard output. copyNRenameFile copies
 * every entry of one folder into another and renames each copied source with a ".copied" suffix,
 * so a later run skips it. copyFile does the byte copy after checking the source and the
 * destination. deletFileOfDir deletes the entries of a directory, and uncompress opens a zip
 * archive and reads its first entry header.
 */
package cascading.solusi247.scheduler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyFileHandler{
  /**
   * Returns 1 when fromFolder is null or empty; otherwise it returns how many files copyFile
   * finished without throwing.
   */
  public int copyNRenameFile(String fromFolder,String toFolder){
    int n=0;
    if (fromFolder==null) return 1;
    if(fromFolder.equals(""))  return 1;
    File dir ;
    ArrayList ar= new ArrayList();
    String list[];
    dir = new File(fromFolder);
    // File.list gives null when the path is not a directory or cannot be read, so nothing is
    // copied and 0 is returned.
    if ((list = dir.list()) == null) {
      System.out.println("No Directory");
    }else{
      for (int k=0;k<list.length;k++){
        String filename=list[k];
        // Skips names already marked by an earlier run: "a.txt.copied" is skipped, while "a.txt"
        // is copied and then renamed to "a.txt.copied".
        if (!filename.endsWith("copied")){
          ar.add(filename);
        }
      }
    }
    int sz=ar.size();
    for(int k=0;k<sz;k++){
      String file=(String)ar.get(k);
      try {
        copyFile(fromFolder+"/"+file,toFolder+"/"+file);
        String from=fromFolder+"/"+file;
        String to = fromFolder+"/"+file+".copied";
        File f1 = new File(from);
        File f2 = new File(to);
        // If the rename fails, the source keeps its name and the next call copies it again.
        boolean success = f1.renameTo(f2);
        if (!success) {
          // File was not successfully renamed
        }else{
          System.out.println("File :"+fromFolder+"/"+file+" renamed to "+fromFolder+"/"+file+".copied");
        }
        // Counted once the copy succeeds, whether or not the rename worked.
        n++;
      } catch (Exception ex) {
        System.out.println("Error copying.....");
        // report problem
        ex.printStackTrace();
      }
    }
    return n;
  }

  /**
   * Checks run before any stream is opened: the source must exist, be a file and be readable, and
   * the destination file and its parent directory must be writable.
   */
  private static void copyFile(String source, String destination)
  throws IOException {

    File   source_name = new File(source);
    File   destin_name = new File(destination);
    FileInputStream source_file = null;
    FileOutputStream destination_file = null;
    if ( !source_name.exists() ) {
      throw new IOException( "FileCopy:\u00a0" +"no\u00a0such\u00a0source\u00a0file:\u00a0"
          + source);
    }
    if ( !source_name.isFile() ) {
      throw new IOException( "FileCopy:\u00a0" + "can't\u00a0copy\u00a0directory:\u00a0"
          + source);
    }
    if ( !source_name.canRead() ) {
      throw new IOException( "FileCopy:\u00a0" + "source\u00a0file\u00a0is\u00a0unreadable:\u00a0"
          + source);
    }
    // When the destination is an existing directory, the copy goes inside it under the source's
    // name, e.g. "out" becomes "out/a.txt".
    if ( destin_name.isDirectory() ) {
      destin_name = new File( destin_name, source_name.getName() );
    }
    if ( destin_name.exists() && !destin_name.canWrite() ) {
      throw new IOException( "FileCopy:\u00a0"
          + "destination\u00a0file\u00a0is\u00a0unwriteable:\u00a0" + destination );
    }
    // A bare file name has no parent, so the working directory is the one that gets checked.
    String parent = destin_name.getParent();
    if ( parent == null ) {
      parent = System.getProperty("user.dir");
    }
    File dir = new File(parent);
    if ( !dir.exists() ) {
      throw new IOException( "FileCopy:\u00a0"+ "destination\u00a0directory\u00a0doesn't\u00a0exist:\u00a0"
          + parent );
    }
    if ( dir.isFile() ) {
      throw new IOException( "FileCopy:\u00a0"+ "destination\u00a0is\u00a0not\u00a0a\u00a0directory:\u00a0"
          + parent );
    }
    if ( !dir.canWrite() ) {
      throw new IOException( "FileCopy:\u00a0"+ "destination\u00a0directory\u00a0is\u00a0unwriteable:\u00a0"
          + parent );
    }
    // Copies in 4096-byte chunks; on any Throwable both streams are closed quietly and the
    // original error is rethrown.
    try {
      source_file = new FileInputStream(source_name);
      destination_file = new FileOutputStream(destin_name);
      byte[] buffer = new byte[4096];
      int bytesRead;
      while ((bytesRead = source_file.read(buffer)) != -1) {
        destination_file.write(buffer, 0, bytesRead);
      }
    } catch (Throwable t) {
      if ( source_file != null ) {
        try {
          source_file.close();
        } catch (IOException e) {
          ;
        }
      }
      if ( destination_file != null ) {
        try {
          destination_file.close();
        } catch (IOException e) {
          ;
        }
      }
      throw t;
    }
    // A failed close of the source is ignored, and a failed close of the destination only
    // suppresses the success message.
    boolean copied=true;
    try{
      source_file.close();
    }catch(IOException ex){
    }
    try{
      destination_file.close();
    }catch(IOException ex){
      copied=false;
    }
    if (copied) System.out.println("File :"+source+" is copied to "+destination);

  }

  /**
   * File.delete removes files and empty subdirectories only, so a non-empty subdirectory is
   * reported as not deletable and the loop continues.
   */
  public void deletFileOfDir(String dirName){
    File dir = new File(dirName);

    if(!dir.exists()){
      System.out.println(dirName+" does not exist");
      return;
    }

    String [] list;


    list = dir.list();
    for(int i=0;i<list.length;i++){
      File f = new File(dir+File.separator+list[i]);
      System.out.println("Deleting "+dir+File.separator+list[i]);
      boolean success = f.delete();

      if (!success)
      System.out.println("Can not delete file "+dir+File.separator+list[i]);
    }
  }

  /**
   * Reads only the first entry header; an empty archive prints "End entries", and any exception
   * closes the file stream and prints the trace.
   */
  public static void uncompress(String filename){
    FileInputStream fin = null;
    try{
      fin = new FileInputStream(filename);
      ZipInputStream zin = new ZipInputStream(fin);
      ZipEntry ze = null;
      if((ze = zin.getNextEntry()) == null){
        System.out.println("End entries");
      }else{
        zin.closeEntry(); 	
      }	
      zin.close();
    }catch(Exception ex){
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException e) {
          ;
        }
      }
      ex.printStackTrace();
    }
  }
  public static void main(String[] args) {
    MyFileHandler.uncompress("D:/tmp/hadoop--namenode.zip");
  }




}
