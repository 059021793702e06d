/*
 * Builds the input paths of a Hadoop job from one path string, for Cascading on the old mapred
 * API. sourceConfInit expands the string in one of three ways: text after a "?" names a reference
 * file that lists inputs; otherwise the subdirectories of the path are used; if there are none,
 * the path is split on commas. Each resulting path is qualified against the filesystem of the
 * tap's URI scheme, checked against inputs already on the job, added, and may switch the job
 * tracker to local. The URI scheme and Path are derived lazily from stringPath and cached, so
 * stringPath must be set first, as the constructor does. Existence checks always report true.
 */
package cascading.solusi247.tap.combine;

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
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class CombineTap  extends Tap<JobConf, RecordReader, OutputCollector>  {

	  /**
	   * Configuration key naming the URI scheme that forces a local job tracker;
	   * setLocalJobTracker falls back to "file" when it is unset.
	   */
	  public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
	  protected String stringPath;
	  /**
	   * Both caches are transient, so after deserialization they start null and are rebuilt from
	   * stringPath.
	   */
	  private transient URI cachedURIScheme;
	  private transient Path cachedPath;
	  /**
	   * Random per instance and serialized with the tap, so two taps on the same path still have
	   * distinct identifiers.
	   */
	  private final String uniqueIdentifier = UUID.randomUUID().toString();

	  /**
	   * Static, so the value is per JVM: both input format constructors copy whatever
	   * sourceConfInit last stored here, or this initial value if it never ran in that JVM.
	   */
	  public static long max_split_size = 1342717728L;

	  public static final String MAX_SPLIT_SIZE_KEY = "combined.max.split.size";


	  /**
	   * The path goes through setStringPath, which normalizes it unless it is a har path.
	   */
	  public CombineTap(Scheme schemeName, String path)
	  {
	      super(schemeName);
	      setStringPath(path);
      }

	@Override
	public String getFullIdentifier( JobConf conf )
	  {
	    // Qualifies the raw path with the scheme's filesystem, adding a scheme and authority when
	    // the path lacks them.
	    return getPath().makeQualified( getFileSystem( conf ) ).toString();
	  }

	  protected FileSystem getFileSystem( JobConf conf )
	  {
		  URI uriScheme = getURIScheme( conf );
		  try
		    {
		      // An IOException here is rethrown as a TapException naming only the scheme.
		      return FileSystem.get( uriScheme, conf );
		    }
		  catch( IOException exception )
		    {
		      throw new TapException( "unable to get handle to get filesystem for: " + uriScheme.getScheme(), exception );
		    }
	  }

	  public URI getURIScheme( JobConf jobConf )
	  {
	    if( cachedURIScheme != null )
	      return cachedURIScheme;

	    cachedURIScheme = makeURIScheme( jobConf );

	    return cachedURIScheme;
	  }

	  protected URI makeURIScheme( JobConf jobConf )
	  {
	    try
	    {
			URI uriScheme;
	      
	      // Uses the same trimmed "har:/" test as setStringPath, which stores har paths without
	      // normalizing them.
	      if( stringPath.trim().startsWith("har:/") )
	    	  uriScheme = new URI(stringPath);
	      else
	      {
	    	uriScheme = new Path(stringPath).toUri();
	        String schemeString = uriScheme.getScheme();
	        String authority = uriScheme.getAuthority();
	          
	        if (schemeString != null && authority != null) {
	        	uriScheme = new URI( schemeString + "://" + uriScheme.getAuthority() );
	        } else if (schemeString != null) {
	        	uriScheme = new URI( schemeString + ":///");
	        } else {
        		uriScheme = getDefaultFileSystemURIScheme(jobConf);
	        }
	      }

	      return uriScheme;
	    }
	    catch( URISyntaxException exception )
	    {
	      throw new TapException( "could not determine scheme from path: " + getPath(), exception );
	    }
	  }

	  
	  
	  public Path getPath()
	  {
	    if( cachedPath != null )
	      return cachedPath;

	    // Guards against use before setStringPath; otherwise the first Path built is reused on
	    // every later call.
	    if( stringPath == null )
	      throw new IllegalStateException( "path not initialized" );

	    cachedPath = new Path( stringPath );
	    return cachedPath;
	  }

	  public URI getDefaultFileSystemURIScheme( JobConf jobConf)
	  {
	    return getDefaultFileSystem(jobConf).getUri();
	  }

	  protected FileSystem getDefaultFileSystem(JobConf jobConf)
	  {
	    try
	      {
	        return FileSystem.get(jobConf );
	      }
	    catch( IOException exception )
	      {
	        throw new TapException( "unable to get handle to underlying filesystem", exception );
	      }
	  }

	
	  
	
			@Override
			public boolean createResource(JobConf conf) {
				// resourceExists always returns true, so this returns true without creating
				// anything.
				if( resourceExists( conf ) )
			      return true;

			    return resourceExists( conf );
			}

			@Override
			public boolean deleteResource(JobConf conf) throws IOException {
				if( new Path(getFullIdentifier(conf)).depth() == 0 )
			      return true;

			    FileSystem fs = getFileSystem( conf );

			    try
			      {
			      // Deletes recursively, so a directory path removes everything beneath it.
			      return fs.delete( getPath(), true );
			      }
			    catch (NullPointerException exception)
			      {
			      // a null pointer from the filesystem is treated as a successful delete
			      return true;
			      }
			}

			@Override
			public long getModifiedTime(JobConf conf) {
		        // Reports the current clock rather than a stored time, so the value changes on
		        // every call.
		        return System.currentTimeMillis();
			}

			@Override
			public String getIdentifier() {
				// Returns the per-instance UUID rather than the path.
				return uniqueIdentifier;
			}

			@Override
			public TupleEntryIterator openForRead(FlowProcess flowProcess, RecordReader input) throws IOException {
				return new HadoopTupleEntrySchemeIterator( flowProcess, this, input );
			}

			@Override
			public TupleEntryCollector openForWrite(FlowProcess flowProcess, OutputCollector output) throws IOException {
			    if ( !isSink() )
			        throw new TapException( "this tap may not be used as a sink, no TableDesc defined" );
			        // Writes go through Cascading's scheme collector, which hands each tuple to
			        // this tap's Scheme.
			        return new HadoopTupleEntrySchemeCollector( flowProcess, (Tap) this, output );
			    }

			@Override
			public boolean resourceExists(JobConf conf) {
				return true;
			}

			@Override
			public void sinkConfInit(FlowProcess process, JobConf conf) {
				
			}
			
		  @Override
		  public void sourceConfInit(FlowProcess process, JobConf conf) {
			  
			  String s_path = getPath().toString();
			  // Reference-file mode: for "/in?/conf/list.txt", searchFile is "/conf/list.txt" and
			  // the part before "?" is not used as an input.
			  if (s_path.contains("?")) {
				  String[] spath = s_path.split("\\?");
				  String searchFile = spath[1];			  
				  ArrayList arrFile = getReferenceFiles(searchFile);
				  // An empty or missing reference file adds no input paths from this tap.
				  if (arrFile.size() > 0) {
					  for (int x = 0; x < arrFile.size(); x++) {
						  	Path currentPath = new Path(getFullIdentifier(conf, (String)arrFile.get(x)));
							// The scan covers every input already on the job, including earlier
							// iterations, so an entry listed twice in the reference file throws a
							// TapException.
							for (Path p : FileInputFormat.getInputPaths(conf))
								if (p.equals(currentPath))
									throw new TapException(
											"may not add duplicate paths, found: "
													+ p);
				
							FileInputFormat.addInputPath(conf, currentPath);
							setLocalJobTracker(conf, currentPath);			    	  
					  }
				  }
			  }
			  else {
				  // Subdirectory mode: child directories of the path become the inputs, skipping
				  // names that start with "_".
				  ArrayList arrDir = getSubDirectory(s_path);
				  if (arrDir.size() > 0) {
					  for (int x = 0; x < arrDir.size(); x++) {
						  	Path currentPath = new Path(getFullIdentifier(conf, (String)arrDir.get(x)));
							for (Path p : FileInputFormat.getInputPaths(conf))
								if (p.equals(currentPath))
									throw new TapException(
											"may not add duplicate paths, found: "
													+ p);
				
							FileInputFormat.addInputPath(conf, currentPath);
							setLocalJobTracker(conf, currentPath);			    	  
					  }
				  }
				  else {
					  // Fallback when there are no subdirectories: "/a,/b" becomes two inputs, and
					  // a single file path becomes one.
					  String[] spath = s_path.split(",");
					  for (int x = 0;x < spath.length;x++) {
						  	Path currentPath = new Path(getFullIdentifier(conf, spath[x]));
							for (Path p : FileInputFormat.getInputPaths(conf))
								if (p.equals(currentPath))
									throw new TapException(
											"may not add duplicate paths, found: "
													+ p);
				
							FileInputFormat.addInputPath(conf, currentPath);
							setLocalJobTracker(conf, currentPath);
					  }
				  }
			  }

		    // Runs after the inputs are added, so the Scheme's sourceConfInit sees the complete
		    // input list on conf.
		    super.sourceConfInit(process, conf);

		    // Registers Cascading's tuple serializations on the job configuration.
		    TupleSerialization.setSerializations(conf);

		    // Setup fails with IllegalArgumentException unless CombineFileRecordReaderWrapper
		    // reports the individual input format as set on conf.
		    if( !CombineFileRecordReaderWrapper.individualInputFormatSet( conf ) )
		      throw new IllegalArgumentException( "the job configuration does not have the individual input format set on a CombineHfs" );

		    // Overwrites the static split size from the job's "combined.max.split.size" key, or
		    // with the literal default when the key is unset; a non-numeric value throws
		    // NumberFormatException.
		    max_split_size = Long.parseLong(conf.get( MAX_SPLIT_SIZE_KEY, "1342717728" ));		    						
		  }
		  

		  private static void setLocalJobTracker( JobConf conf, Path currentPath )
		  {
		    String localModeScheme = getLocalModeScheme( conf, "file" );

		    // Only changes the tracker when it is not already "local" and the path's scheme
		    // matches the local-mode scheme; both comparisons ignore case.
		    if( !conf.get( "mapred.job.tracker", "" ).equalsIgnoreCase( "local" ) && currentPath.toUri().getScheme().equalsIgnoreCase( localModeScheme ) )
		      conf.set( "mapred.job.tracker", "local" );
		  }

		  protected static String getLocalModeScheme( JobConf conf, String defaultScheme )
		  {
		    return conf.get( LOCAL_MODE_SCHEME, defaultScheme );
		  }

		  protected void setStringPath( String stringPath )
		  {	  
			// Har paths are stored verbatim; all others pass through Cascading's
			// Util.normalizeUrl.
			if( stringPath.trim().startsWith("har:/") ) {
				this.stringPath = stringPath;
			}else{
				this.stringPath = Util.normalizeUrl( stringPath );
			}
		    
		  }
			  
		/**
		 * Each non-blank line of the file is split on commas. Entries that exist are replaced by
		 * their subdirectories, or kept as given when they have none, and missing entries are
		 * dropped. Uses the default filesystem of a fresh Configuration. Any exception is thrown
		 * as a TapException.
		 */
		public ArrayList getReferenceFiles(String searchFile) {
			ArrayList arrFiles = new ArrayList();
			FileSystem fs;
			FSDataInputStream in = null;			

			// Uses a fresh Configuration rather than the job's, so the default filesystem comes
			// from the classpath configuration.
			Configuration conf = new Configuration();
			try {
				fs = FileSystem.get(conf);
				Path file = new Path(searchFile);
				if (!fs.isFile(file))
					return arrFiles;
				 in = fs.open(file);
				if (in != null) {
					String line = "";
					while ((line = in.readLine()) != null) {
						if (!line.trim().equals("")) {
							String[] sline = line.split(",");
							for(int x = 0;x < sline.length;x++) {
								// Each comma-separated entry is trimmed before it is checked and
								// added, so "/a, /b" yields "/a" and "/b".
								if (fs.exists(new Path (sline[x].trim())))
								{
									ArrayList arrLine = getSubDirectory(sline[x].trim());
									if (arrLine.size() == 0)
										arrFiles.add(sline[x].trim());
									else {
										for (int z = 0;z < arrLine.size();z++)
											arrFiles.add(arrLine.get(z));
									}
								}
							}
						}
					}

					in.close();
				}
			} catch (Exception io) {
				throw new TapException("unable to read reference file: " + searchFile, io);
			} finally {
				if (in != null)
					try { in.close(); } catch (IOException e) { }
			}
			return arrFiles;
		}
		
		
		
		  public String getFullIdentifier( JobConf conf,String archiveFile )
		  {
		    Path par = new Path(archiveFile);
		    
		    return par.makeQualified( getFileSystem( conf ) ).toString();
		  }		
		  
		  
		  /**
		   * Returns searchDirectory + "/" + name for each child directory not starting with "_".
		   * For example, "/in" with "d1" and "_logs" gives ["/in/d1"]. A missing path, a file or
		   * a path of another filesystem gives an empty list; a failed listing throws.
		   */
		  public ArrayList getSubDirectory(String searchDirectory) {
				ArrayList arrDirectory = new ArrayList();
				FileSystem fs;

				try {
					Configuration conf = new Configuration();
					 fs = FileSystem.get(conf);
					Path file = new Path(searchDirectory);
					if (!fs.exists(file))
						return arrDirectory;
					else if (fs.isFile(file))
						return arrDirectory;

					FileStatus ls[] = fs.listStatus(file);
					for (int x = 0; x < ls.length; x++) {
						FileStatus fss = ls[x];
						// Only directories are kept, so plain files inside the searched directory
						// are never returned.
						if (fss.isDir())
							if (!fss.getPath().getName().startsWith("_"))
								arrDirectory.add(searchDirectory + "/" + fss.getPath().getName());
					}

				} catch (IOException io) {
					throw new TapException("unable to list subdirectories of: " + searchDirectory, io);
				} catch (Exception io) {
				}
				return arrDirectory;
			}			  

}
