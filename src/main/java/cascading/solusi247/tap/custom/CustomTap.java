/*
 * Source-only Hadoop tap that expands one path string into a set of job input paths.
 * sourceConfInit copies custom name/value pairs into the JobConf. It then takes input paths from a
 * list file named after "?", from the path's subdirectories not starting with "_", or from the
 * comma-separated parts of the path. Each path is qualified against the filesystem of the tap's
 * own path, checked against inputs already in the conf, added, and may switch the job to local
 * mode. The scheme's setup and tuple serializations follow. Writing through this tap is refused.
 */
package cascading.solusi247.tap.custom;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.tap.Tap;
import cascading.tap.TapException;
import cascading.tap.hadoop.io.HadoopTupleEntrySchemeCollector;
import cascading.tap.hadoop.io.HadoopTupleEntrySchemeIterator;
import cascading.tuple.TupleEntryCollector;
import cascading.tuple.TupleEntryIterator;
import cascading.tuple.hadoop.TupleSerialization;
import cascading.util.Util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class CustomTap extends Tap<JobConf, RecordReader, OutputCollector> {
   public static final String TEMPORARY_DIRECTORY = "cascading.tmp.dir";
   public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
   /**
    * Key under which sourceConfInitOrg stores recordOrientation.
    */
   public static final String FORMAT_RECORD="RECORD-ORIENTATION";
   protected String stringPath;
   /**
    * Computed on the first getURIScheme call and reused for later confs; transient, so it is
    * rebuilt after serialization.
    */
   private transient URI cachedUriScheme;
   private transient Path cachedPath;
   /**
    * Fresh random value per instance, returned by getIdentifier instead of the path.
    */
   private final String identifier = UUID.randomUUID().toString();
   /**
    * Defaults to "Horizontal"; only sourceConfInitOrg writes it to the conf.
    */
   private String recordOrientation="Horizontal";
   
   /**
    * Comma-separated keys paired by position with sourceConfValues; null or blank means none are
    * set.
    */
   private String sourceConfNames;
   private String sourceConfValues;
   

   public CustomTap(Scheme scheme, String stringPath) {
	      super(scheme);
	      this.setStringPath(stringPath);
   }
   
   public CustomTap(Scheme scheme,String recordOrientation, String stringPath) {
      super(scheme);
      this.setStringPath(stringPath);
      this.recordOrientation=recordOrientation;
   }
   
   public CustomTap(Scheme scheme,String sourceConfNames,String sourceConfValues, String stringPath) {
      super(scheme);
      this.setStringPath(stringPath);
      this.sourceConfNames=sourceConfNames;
      this.sourceConfValues=sourceConfValues;
   }
   
   @Override
   public String getFullIdentifier(JobConf conf) {
      // Qualifies the raw path with the filesystem from getURIScheme, adding scheme and authority
      // to a scheme-less path.
      return this.getPath().makeQualified(this.getFileSystem(conf)).toString();

   }

   protected FileSystem getFileSystem(JobConf configuration) {
      URI scheme = this.getURIScheme(configuration);

      try {
         return FileSystem.get(scheme, configuration);
      } catch (IOException exception) {
         throw new TapException("unable to get handle to get filesystem for: " + scheme.getScheme(), exception);
      }
   }

   public URI getURIScheme(JobConf jobConf) {
      if (this.cachedUriScheme != null) {
         return this.cachedUriScheme;
      } else {
         this.cachedUriScheme = this.makeURIScheme(jobConf);
         return this.cachedUriScheme;
      }
   }

   protected URI makeURIScheme(JobConf jobConf) {
      try {
         URI pathUri = new Path(this.stringPath).toUri();
         
         String schemeString = pathUri.getScheme();
         String authority = pathUri.getAuthority();
         

         URI uriScheme;
         if (schemeString != null && authority != null) {
            uriScheme = new URI(schemeString + "://" + pathUri.getAuthority());
         } else if (schemeString != null) {
            uriScheme = new URI(schemeString + ":///");
         } else {
            uriScheme = this.getDefaultFileSystemURIScheme(jobConf);
         }

         
         return uriScheme;
      } catch (URISyntaxException exception) {
         throw new TapException("could not determine scheme from path: " + this.getPath(), exception);
      }
   }

   public Path getPath() {
      if (this.cachedPath != null) {
         return this.cachedPath;
      } else if (this.stringPath == null) {
         throw new IllegalStateException("path not initialized");
      } else {
         this.cachedPath = new Path(this.stringPath);
         return this.cachedPath;
      }
   }

   public URI getDefaultFileSystemURIScheme(JobConf jobconf) {
      return this.getDefaultFileSystem(jobconf).getUri();
   }

   protected FileSystem getDefaultFileSystem(JobConf jobconf) {
      try {
         return FileSystem.get(jobconf);
      } catch (IOException exception) {
         throw new TapException("unable to get handle to underlying filesystem", exception);
      }
   }

   /**
    * Reports the current time on every call instead of a stored modification time.
    */
   public long getModifiedTime(JobConf conf) {
      return System.currentTimeMillis();
   }
   
   /**
    * Reports existence unconditionally without touching any filesystem.
    */
   public boolean resourceExists(JobConf jobConf) {
      return true;
   }
   
   public boolean deleteResource(JobConf jobConf) throws IOException {
      Path fullPath = new Path(this.getFullIdentifier(jobConf));
      // The root, depth zero, is reported deleted without any call; otherwise the result is the
      // recursive delete's own result on the unqualified path.
      if (fullPath.depth() == 0) {
         return true;
      } else {
         FileSystem fileSystem = this.getFileSystem(jobConf);

         try {
            return fileSystem.delete(this.getPath(), true);
         } catch (NullPointerException exception) {
            return true;
         }
      }
   }

   public boolean createResource(JobConf jobConf) {
      // resourceExists always returns true, so this always returns true and nothing is created.
      if (this.resourceExists(jobConf)) {
         return true;
      } else {
         return this.resourceExists(jobConf);
      }
   }

   public TupleEntryIterator openForRead(FlowProcess flowProcess, RecordReader input) throws IOException {
      return new HadoopTupleEntrySchemeIterator(flowProcess, this, input);
   }
   
   public TupleEntryCollector openForWrite(FlowProcess flowProcess, OutputCollector output) throws IOException {
      // isSink always returns false, so this always throws.
      if (!this.isSink()) {
         throw new TapException("this tap may not be used as a sink, no TableDesc defined");
      } else {
         return new HadoopTupleEntrySchemeCollector(flowProcess, (Tap) this, output);
      }
   }
 
   public boolean isSink() {
      return false;
   }
   public String getIdentifier() {
      return this.identifier;
   }
   
   public void sourceConfInit(FlowProcess fp, JobConf conf) {
      // Holds the normalized path string; the list-file, subdirectory and comma branches below all
      // work from it.
      String pathString = this.getPath().toString();
      
      // comma separated names get the matching comma separated values
      if(this.sourceConfNames!=null && !this.sourceConfNames.trim().equals(""))
      {
    	 // Same pairing rule as on the output side: names "x,y" with values "1" set x=1 and y="",
    	 // and names "x" with values "1,2" set x="1,2". sourceConfValues must be non-null whenever
    	 // names are given.
    	 String strConfNames[]=this.sourceConfNames.split(",");
         String strConfValue="";
         int newIndex=0;
         for(int i=0;i<strConfNames.length-1;i++)
         {
            
            int tmpIndex=sourceConfValues.indexOf(",", newIndex);
            if(tmpIndex>=0)
            {
               strConfValue=this.sourceConfValues.substring(newIndex,tmpIndex);
               conf.set(strConfNames[i], strConfValue);
               newIndex=tmpIndex+1;
            }
            else
            {
               strConfValue=this.sourceConfValues.substring(newIndex);
               conf.set(strConfNames[i],strConfValue);
               newIndex=this.sourceConfValues.length();
            }
         }
         strConfValue=this.sourceConfValues.substring(newIndex);
         conf.set(strConfNames[strConfNames.length-1], strConfValue);
         
      }  
      
      
      // "path?listFile": the inputs are read from the list file
      if(pathString.contains("?"))
      {
          // Only the text after the first "?" is read as the list file; the part before it is not
          // added as an input, though it still decides the filesystem used for qualifying.
          String[] tmpStrs=pathString.split("\\?");
          
          ArrayList<String> strFileList=getReferenceFiles(tmpStrs[1]);
          
          // An empty, missing or directory list file adds no input paths at all.
          if(strFileList.size()>0)
          {
             for(int i=0;i<strFileList.size();i++)
             {
                // Each check also sees paths added earlier in this loop, so a list naming the same
                // path twice throws.
                Path path = new Path(getFullIdentifier(conf,strFileList.get(i)));
                Path[] inputPaths = FileInputFormat.getInputPaths(conf);
                int inputPathCount = inputPaths.length;
    
                for(int j = 0; j < inputPathCount; ++j) {
                   Path inputPath = inputPaths[j];
                   if(inputPath.equals(path)) {
                      throw new TapException("may not add duplicate paths, found: " + inputPath);
                   }
                }
    
                FileInputFormat.addInputPath(conf, path);
                this.applyLocalModeScheme(conf, path);
             }
          }
           
      }
      else
      {
         // A directory with eligible subdirectories is replaced by them: "/in" holding "a" and "b"
         // adds /in/a and /in/b but not /in itself.
         ArrayList<String> strFileList=getSubDirectory(pathString);
         if(strFileList.size()>0)
         {
            for(int i=0;i<strFileList.size();i++)
            {
               Path path = new Path(getFullIdentifier(conf,strFileList.get(i)));
               Path[] inputPaths = FileInputFormat.getInputPaths(conf);
               int inputPathCount = inputPaths.length;
    
               for(int j = 0; j < inputPathCount; ++j) {
                  Path inputPath = inputPaths[j];
                  if(inputPath.equals(path)) {
                     throw new TapException("may not add duplicate paths, found: " + inputPath);
                  }
               }
    
               FileInputFormat.addInputPath(conf, path);
               this.applyLocalModeScheme(conf, path);
            }
         }
         else
         {
            // Reached for a file, a missing path, a directory without eligible subdirectories, or
            // a list like "/a,/b", which is added part by part; parts are not trimmed.
            String[] splitPath=pathString.split(",");
            for(int i=0;i<splitPath.length;i++)
            {
               Path path = new Path(getFullIdentifier(conf,splitPath[i]));
               Path[] inputPaths = FileInputFormat.getInputPaths(conf);
               int inputPathCount = inputPaths.length;
    
               for(int j = 0; j < inputPathCount; ++j) {
                  Path inputPath = inputPaths[j];
                  if(inputPath.equals(path)) {
                     throw new TapException("may not add duplicate paths, found: " + inputPath);
                  }
               }
    
               FileInputFormat.addInputPath(conf, path);
               this.applyLocalModeScheme(conf, path);
            }
         }
         
      }
      
      // Runs after every input path is set, handing the conf to the scheme, e.g. for CustomScheme
      // to set its input format.
      super.sourceConfInit( fp, conf );
      
      TupleSerialization.setSerializations(conf);
   }
   
   
   /**
    * Adds only the qualified tap path itself, with no expansion or custom keys, and stores
    * recordOrientation under FORMAT_RECORD, which sourceConfInit does not; here the scheme's setup
    * runs before the local-mode check.
    */
   public void sourceConfInitOrg(FlowProcess flowProcess, JobConf conf) {
	  conf.set(this.FORMAT_RECORD, this.recordOrientation);
      Path path = new Path(this.getFullIdentifier(conf));
      Path[] inputPaths = FileInputFormat.getInputPaths(conf);
      int inputPathCount = inputPaths.length;

      for(int j = 0; j < inputPathCount; ++j) {
         Path inputPath = inputPaths[j];
         if(inputPath.equals(path)) {
            throw new TapException("may not add duplicate paths, found: " + inputPath);
         }
      }

      FileInputFormat.addInputPath(conf, path);
      super.sourceConfInit(flowProcess, conf);
      this.applyLocalModeScheme(conf, path);
      TupleSerialization.setSerializations(conf);
   }

   private static void applyLocalModeScheme(JobConf conf, Path path) {
      String scheme = getLocalModeScheme(conf, "file");
      // Local-mode example: with the default "file" scheme, file:/tmp/in sets the tracker to
      // "local" and an hdfs path does not. The path must carry a scheme, which qualification gives
      // it.
      if(!conf.get("mapred.job.tracker", "").equalsIgnoreCase("local") && path.toUri().getScheme().equalsIgnoreCase(scheme)) {
         conf.set("mapred.job.tracker", "local");
      }

   }

   protected static String getLocalModeScheme(JobConf jobConf, String defaultValue) {
      return jobConf.get("cascading.hadoop.localmode.scheme", defaultValue);
   }

   protected void setStringPath(String stringPath) {
      this.stringPath = Util.normalizeUrl(stringPath);
   }

   /**
    * Sink setup does nothing, matching isSink returning false.
    */
   public void sinkConfInit(FlowProcess flowProcess, JobConf jobConf) {
   }
   
   /**
    * Reads the list file from the default filesystem of a fresh Configuration, not from the job
    * conf. Each non-blank line holds comma-separated paths. Paths that don't exist are dropped. A
    * directory with eligible subdirectories is replaced by them, and any other path is kept as
    * written. Any exception is thrown as a TapException.
    */
   public ArrayList getReferenceFiles(String fileName)
   {
      ArrayList<String> resultArr=new ArrayList<String>();
      FSDataInputStream in = null;
      
      Configuration conf = new Configuration();
      
      try
      {
         FileSystem fs = FileSystem.get(conf);  
           
         
         
         Path filenamePath = new Path(fileName);
         
         // A missing list file or a directory gives an empty list.
         if(!fs.isFile(filenamePath))
         {
            return resultArr;
         }
         
         String tmpLine="";
         
         in = fs.open(filenamePath);
         
         if(in!=null)
         {
            
            while((tmpLine=in.readLine())!=null)
            {
               if(!tmpLine.trim().equals(""))
               {
                  // A line "/d, /f.txt", with /d holding subdirectories a and b and /f.txt
                  // existing, adds "/d/a", "/d/b" and "/f.txt"; only one level is expanded.
                  String tmpStr[]=tmpLine.split(",");
                  
                  for(int i=0;i<tmpStr.length;i++)
                  {
                     tmpStr[i]=tmpStr[i].trim();
                     if(fs.exists(new Path(tmpStr[i].trim())))
                     {
                        ArrayList<String> subFileList=getSubDirectory(tmpStr[i]);
                        
                        if(subFileList.size()==0)
                           resultArr.add(tmpStr[i]);
                        else
                        {
                           for(int j=0;j<subFileList.size();j++)
                              resultArr.add(subFileList.get(j));
                        }
                     }
                  }
               }
            }
            
            // Closed here on success; the catch closes it on failure.
            in.close();
            
            return resultArr;
                  
         }  
         else
         {
            return resultArr;
         }   
      }
      catch(Exception ex)
      {
         IOUtils.closeStream(in);
         throw new TapException("unable to read reference file: " + fileName, ex);
      }
   }
   
   public String getFullIdentifier(JobConf conf, String stringPath) {
      // The filesystem comes from this tap's stringPath, so the argument is qualified against the
      // tap's own filesystem.
      Path parentPath = new Path(stringPath);
      return parentPath.makeQualified(getFileSystem(conf)).toString();
   }
   
   /**
    * Lists the direct child directories whose names don't start with "_", built as FileName + "/"
    * + name. For example, "/in" holding "a/", "_logs/" and "f.txt" gives ["/in/a"]. A missing
    * path, a file or a path of another filesystem gives an empty list; a failed listing throws.
    */
   public ArrayList getSubDirectory(String FileName)
   {
      
      ArrayList<String> arrList=new ArrayList<String>();
      
      try
      {         
         Configuration conf = new Configuration();
         
         FileSystem fs = FileSystem.get( conf );
         
         Path filenamePath = new Path(FileName);
         
         if(!fs.exists(filenamePath)||fs.isFile(filenamePath))
            return arrList;
         
         FileStatus[] status_list = fs.listStatus(filenamePath);
         
         FileStatus tmpFileStatus;
         
         for(int i=0;i<status_list.length;i++)
         {
            tmpFileStatus=status_list[i];
            
            if(tmpFileStatus.isDir()&&!tmpFileStatus.getPath().getName().startsWith("_"))
            {
               // Built from the argument string, not the listed status path, so results keep the
               // caller's unqualified form until getFullIdentifier qualifies them.
               arrList.add(FileName+"/"+tmpFileStatus.getPath().getName());
            }   
         }
         return arrList;
      }
      catch(IOException ex)
      {
         throw new TapException("unable to list subdirectories of: " + FileName, ex);
      }
      catch(Exception ex)
      {
         return arrList;
      }
   }
}
