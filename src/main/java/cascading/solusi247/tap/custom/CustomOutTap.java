/*
 * Sink-only Hadoop tap that points a job's FileOutputFormat at one qualified path and copies
 * custom name/value pairs into the JobConf; pointing at the output path can be turned off. The
 * filesystem is picked from the scheme and authority of the normalized path string, or else from
 * the conf's default filesystem. Both that URI and the Path are cached on first use. sinkConfInit
 * drives the setup in a fixed order: custom keys, output path, the scheme's own setup, the local
 * job-tracker switch, then tuple serializations. Existence checks report true without touching the
 * filesystem.
 */
package cascading.solusi247.tap.custom;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.tap.SinkMode;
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
import java.util.UUID;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomOutTap extends Tap<JobConf, RecordReader, OutputCollector> {
   private static final Logger log = LoggerFactory.getLogger( CustomOutTap.class );
   protected String stringPath;
   /**
    * Computed on the first getURIScheme call and reused for every later conf, so a different conf
    * passed afterwards doesn't change the filesystem; transient, so it is rebuilt after the tap is
    * serialized.
    */
   private transient URI cachedUriScheme;
   /**
    * Built from stringPath on the first getPath call; transient like cachedUriScheme.
    */
   private transient Path cachedPath;
   /**
    * A fresh random value per instance, returned by getIdentifier instead of the path, so two taps
    * on the same path report different identifiers.
    */
   private final String identifier = UUID.randomUUID().toString();
   
   /**
    * Comma-separated configuration keys paired by position with sinkConfValues in sinkConfInit;
    * null or blank means no keys are set.
    */
   private String sinkConfNames;
   private String sinkConfValues;
   
   public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
   /**
    * When false, sinkConfInit sets no output path, skips the local-mode switch and the
    * serializations, and createResource returns true at once.
    */
   private boolean setOutputPathEnabled=true;
   

   public CustomOutTap(Scheme scheme, String stringPath) {
      super(scheme);
      this.setStringPath(stringPath);
   }
   
   public CustomOutTap(Scheme scheme, String sinkConfNames,String sinkConfValues,String stringPath) {
      super(scheme);
      this.setStringPath(stringPath);
      this.sinkConfNames=sinkConfNames;
      this.sinkConfValues=sinkConfValues;
   }      
   
   public CustomOutTap(Scheme scheme, String sinkConfNames,String sinkConfValues,String stringPath, SinkMode mode) {
      super(scheme, mode);
      this.setStringPath(stringPath);
      this.sinkConfNames=sinkConfNames;
      this.sinkConfValues=sinkConfValues;
   }
   
   
   public CustomOutTap(Scheme scheme, String sinkConfNames,String sinkConfValues,String stringPath, SinkMode mode,boolean setOutputPathEnabled) {
      super(scheme, mode);
      this.setStringPath(stringPath);
      this.sinkConfNames=sinkConfNames;
      this.sinkConfValues=sinkConfValues;
      this.setOutputPathEnabled=setOutputPathEnabled;
   }
   
   
   
   @Override
   public String getFullIdentifier(JobConf conf) {
      // Qualifies the raw path against the filesystem chosen by getURIScheme, so a scheme-less
      // path such as "/out" gains that filesystem's scheme and authority.
      return this.getPath().makeQualified(this.getFileSystem(conf)).toString();

   }

   protected FileSystem getFileSystem(JobConf configuration) {
      URI scheme = this.getURIScheme(configuration);

      try {
         // Looked up by scheme URI rather than as the default, so an explicit scheme in the path
         // wins over the conf's default filesystem.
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
         log.debug("handling path: {}", this.stringPath);
         URI pathUri = new Path(this.stringPath).toUri();
         String schemeString = pathUri.getScheme();
         String authority = pathUri.getAuthority();
         if (log.isDebugEnabled()) {
            log.debug("found scheme: {}", schemeString);
            log.debug("found authority: {}", authority);
         }

         URI uriScheme;
         if (schemeString != null && authority != null) {
            uriScheme = new URI(schemeString + "://" + pathUri.getAuthority());
         } else if (schemeString != null) {
            uriScheme = new URI(schemeString + ":///");
         } else {
            uriScheme = this.getDefaultFileSystemURIScheme(jobConf);
         }

         log.debug("using uri scheme: {}", uriScheme);
         return uriScheme;
      } catch (URISyntaxException exception) {
         throw new TapException("could not determine scheme from path: " + this.getPath(), exception);
      }
   }

   /**
    * Throws IllegalStateException only when no path string was set; the cached Path is the raw
    * one, not qualified.
    */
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
      // A path of depth zero, the filesystem root, is reported deleted without calling delete.
      if (fullPath.depth() == 0) {
         return true;
      } else {
         FileSystem fileSystem = this.getFileSystem(jobConf);

         try {
        	fileSystem.delete(this.getPath(), true);
            // Success means the path no longer exists after the recursive delete, regardless of
            // what delete itself returned.
            return fileSystem.exists(this.getPath()) ? false : true;
         } catch (NullPointerException exception) {
            exception.printStackTrace();
            return true;
         }
      }
   }

   public boolean createResource(JobConf jobConf) {
	  if(this.setOutputPathEnabled)
	  {
		  // resourceExists always returns true, so this branch is always taken and nothing is
		  // created.
		  if (this.resourceExists(jobConf)) {
	          return true;
	       } else {
	          return this.resourceExists(jobConf);
	       }  
	  }
      
	  else
		  return true;
	  
   }

   public TupleEntryIterator openForRead(FlowProcess flowProcess, RecordReader input) throws IOException {
      // Wraps the Hadoop reader so the scheme's source method turns each record into a tuple
      // entry.
      return new HadoopTupleEntrySchemeIterator(flowProcess, this, input);
   }

   public TupleEntryCollector openForWrite(FlowProcess flowProcess, OutputCollector output) throws IOException {
      // isSink always returns true here, so this branch never throws and the collector always
      // feeds the scheme's sink method.
      if (!this.isSink()) {
         throw new TapException("this tap may not be used as a sink, no TableDesc defined");
      } else {
         return new HadoopTupleEntrySchemeCollector(flowProcess, (Tap) this, output);
      }
   }

   public boolean isSink() {
      return true;
   }

   public String getIdentifier() {
      return this.identifier;
   }

   public void sourceConfInit(FlowProcess fp, JobConf jobConf) {
   }

   protected static String getLocalModeScheme(JobConf jobConf, String defaultValue) {
      // Reads the key named by LOCAL_MODE_SCHEME, returning defaultValue when it isn't set.
      return jobConf.get("cascading.hadoop.localmode.scheme", defaultValue);
   }

   protected void setStringPath(String stringPath) {
      this.stringPath = Util.normalizeUrl(stringPath);
   }

   public void sinkConfInit(FlowProcess process, JobConf conf) {
	  // Computed once so the same qualified path serves both setOutputPath and the local-mode
	  // check; stays null when output paths are disabled.
	  Path fullOuputPath=null; 
	  if(this.setOutputPathEnabled)
	  {
		  fullOuputPath=new Path(this.getFullIdentifier(conf));
	  }
      // comma separated names get the matching comma separated values
      if(this.sinkConfNames!=null && !this.sinkConfNames.trim().equals(""))
      {
         // Values are cut at successive commas, one per name, and the last name takes everything
         // left: names "a,b" with values "1,2,3" set a=1 and b="2,3"; names "a,b,c" with values
         // "1" set a=1, b="" and c="". Names aren't trimmed, and sinkConfValues must be non-null
         // whenever names are given.
         String strConfNames[]=this.sinkConfNames.split(",");
         String strConfValue="";
         int newIndex=0;
         for(int i=0;i<strConfNames.length-1;i++)
         {
            
            int tmpIndex=sinkConfValues.indexOf(",", newIndex);
            if(tmpIndex>=0)
            {
               strConfValue=this.sinkConfValues.substring(newIndex,tmpIndex);
               conf.set(strConfNames[i], strConfValue);
               newIndex=tmpIndex+1;
            }
            else
            {
               strConfValue=this.sinkConfValues.substring(newIndex);
               conf.set(strConfNames[i],strConfValue);
               // Jumps to the end of the values so every later name, the last included, gets an
               // empty string.
               newIndex=this.sinkConfValues.length();
            }
         }
         strConfValue=this.sinkConfValues.substring(newIndex);
         conf.set(strConfNames[strConfNames.length-1], strConfValue);
         
      }  
	  
	  if(this.setOutputPathEnabled)
	  {
		  // Runs after the custom keys, so a custom key naming the same output-directory property
		  // is overwritten.
		  FileOutputFormat.setOutputPath(conf, fullOuputPath);
	  }
      
      // The tap's standard sink setup, which hands the conf to the scheme, runs only after the
      // output path is in place.
      super.sinkConfInit(process, conf);
      
      if(this.setOutputPathEnabled)
	  {
	      JobConf jobConf = conf;
	      String scheme = getLocalModeScheme( conf, "file" );
	      // With no local-mode key set the scheme is "file", so an output of "file:/tmp/out" sets
	      // mapred.job.tracker to "local" unless it already is; an hdfs output leaves it
	      // unchanged.
	      if( !jobConf.get( "mapred.job.tracker","" ).equalsIgnoreCase( "local" ) && fullOuputPath.toUri()
	                                                                                    .getScheme()
	                                                                                    .equalsIgnoreCase( scheme ) )
	         jobConf.set( "mapred.job.tracker", "local" );
	  }
        
      
        if(this.setOutputPathEnabled)
  	    {
          // Registers Cascading's tuple serializations in the conf; skipped when output paths are
          // disabled.
          TupleSerialization.setSerializations(conf);
  	    } 
   
   }

   public String getFullIdentifier(JobConf conf, String stringPath) {
      // The filesystem comes from this tap's stringPath, not from the argument, so the given
      // string is qualified against the tap's own filesystem.
      Path parentPath = new Path(stringPath);
      return parentPath.makeQualified(getFileSystem(conf)).toString();
   }
      
}
