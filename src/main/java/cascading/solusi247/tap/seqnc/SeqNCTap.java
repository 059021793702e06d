/*
 * A read-only Hadoop tap whose main work is registering input paths on a JobConf before a job
 * reads them. sourceConfInit first copies the configured key/value pairs into the job, then picks
 * the inputs: the paths listed in a reference file named after a '?', else the subdirectories of
 * the path, else the comma-separated path list. Each candidate is qualified, checked against
 * inputs already registered, added, and may switch the job to local mode. The URI and Path are
 * cached lazily from stringPath. Existence and modified time are not checked against the
 * filesystem.
 */
package cascading.solusi247.tap.seqnc;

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

public class SeqNCTap extends Tap<JobConf, RecordReader, OutputCollector> {
	/**
	 * Same key that getLocalModeScheme reads.
	 */
	public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
	public static final String FILENAME_N_DELIM = "seqnctap.file.n.delim";
	
	protected String stringPath;
	/**
     * Cached filesystem URI scheme
     */
	private transient URI cachedUri;
	/**
     * Cached path built from stringPath
     */
	private transient Path cachedPath;
	
	/**
	 * Random per instance, so two taps over the same path still report different identifiers.
	 */
	private final String uuid = UUID.randomUUID().toString();
	/**
     * Comma separated configuration keys and their matching values
     */
	private String confKeys;
	/**
	 * Matched to confKeys by position; see sourceConfInit for how the values are split.
	 */
	private String confValues;
	
	public SeqNCTap(Scheme scheme, String path)
	{
		super(scheme);
		setStringPath(path);
	}
	
	public SeqNCTap( Scheme scheme, String confKeys, String confValues, String path )
	  {
	    super( scheme);
	    setStringPath( path );
	    this.confKeys = confKeys;
	    this.confValues = confValues;

	  }
	
	public SeqNCTap( Scheme scheme, String confKeys, String path )
	  {
	    super( scheme);
	    setStringPath( path );

	  }
	@Override
	public String getFullIdentifier(JobConf conf) {
		// Qualifies against the filesystem chosen from the path's own scheme and authority.
		return getPath().makeQualified(getFileSystem(conf)).toString();
	}
	
	
	protected FileSystem getFileSystem(JobConf conf) {
		URI uriScheme = getURIScheme(conf);
		try {
			return FileSystem.get(uriScheme, conf);
		} catch (IOException e) {
			throw new TapException("unable to get handle to get filesystem for: " + uriScheme.getScheme(), e);
		}
	}
	
	/**
	 * The cache is transient, so it is rebuilt once after deserialization.
	 */
	public URI getURIScheme(JobConf conf) {
		if (cachedUri != null) {
			return cachedUri;
		}
		cachedUri = makeURIScheme(conf);
		return cachedUri;
	}
	
	protected URI makeURIScheme(JobConf conf) {
		try {
			URI uriScheme;

			uriScheme = new Path(stringPath).toUri();

			String schemeString = uriScheme.getScheme();
			String authority = uriScheme.getAuthority();

			if (schemeString != null && authority != null)
				uriScheme = new URI(schemeString + "://" + uriScheme.getAuthority());
			else if (schemeString != null)
				uriScheme = new URI(schemeString + ":///");
			else
				uriScheme = getDefaultFileSystemURIScheme(conf);

			return uriScheme;
		} catch (URISyntaxException e) {
			throw new TapException("could not determine scheme from path: " + getPath(), e);
		}
	}
	
    public Path getPath()
    {
		if (cachedPath != null) {
			return cachedPath;
		}
		if (stringPath == null) {
			throw new IllegalStateException("path not initialized");
		}
		cachedPath = new Path (stringPath);
		return cachedPath;
    }
    
    public URI getDefaultFileSystemURIScheme(JobConf conf) {
		return getDefaultFileSystem(conf).getUri();
	}
	
	protected FileSystem getDefaultFileSystem(JobConf conf) {
		try {
			return FileSystem.get(conf);
		} catch (IOException e) {
			throw new TapException("unable to get handle to underlying filesystem", e);
		}
	}
	
	/**
	 * Reports the current time, not the file's time, so the resource always looks newly modified.
	 */
	@Override
	public long getModifiedTime(JobConf conf) {
		return System.currentTimeMillis();
	}

	/**
	 * Returns true without touching the filesystem.
	 */
	@Override
	public boolean resourceExists(JobConf conf) {
			return true;
		
	}
	
	/**
	 * A qualified path of depth 0 (a filesystem root) is reported as deleted without deleting
	 * anything.
	 */
	@Override
	public boolean deleteResource(JobConf conf) throws IOException {
		if (new Path(getFullIdentifier(conf)).depth() == 0) {
			return true;
		}
		FileSystem fileSystem = getFileSystem(conf);
		try {
			return fileSystem.delete(getPath(), true);
		}
		catch (NullPointerException e) {
			return true;
		}
	}
	
	/**
	 * Because resourceExists returns true, this returns true without creating anything.
	 */
	@Override
	public boolean createResource(JobConf conf) {
		if (resourceExists(conf)) {
			return true;
		}
		return resourceExists(conf);
	}
	
	@Override
	public TupleEntryIterator openForRead(FlowProcess process, RecordReader input) throws IOException {
		return new HadoopTupleEntrySchemeIterator(process, this, input);
	}
	
	@Override
	public TupleEntryCollector openForWrite(FlowProcess process, OutputCollector output) throws IOException {
		// isSink returns false here, so this throws unless a subclass overrides isSink.
		if (!isSink())
			throw new TapException("this tap may not be used as a sink, no TableDesc defined");
		return new HadoopTupleEntrySchemeCollector(process, (Tap) this, output);
	}
	
	public boolean isSink() {
		return false;
	}
			
	@Override
	public String getIdentifier() {
		return uuid;
	}

	@Override
	public void sourceConfInit(FlowProcess process, JobConf conf) {
		
	// copy the configured key/value pairs into the job configuration
	if (confKeys != null && !(confKeys.trim().equals(""))){
		String[] keyList = confKeys.split(",");
		
		// Start of the current value in confValues. Every key but the last takes text up to the
		// next comma, and the last key takes the whole remainder. Keys "a,b" with values "1,2,3"
		// give a="1" and b="2,3"; keys "a,b,c" with values "1" give a="1", b="" and c="".
		int prevDelim = 0;
		
		for (int i =0; i < keyList.length-1; i++)
		{
			int nextcommaIndex = confValues.indexOf(",",prevDelim);
			if  ( nextcommaIndex >= 0) {
				String temp = confValues.substring(prevDelim, nextcommaIndex);		
				conf.set(keyList[i], temp );
				prevDelim = nextcommaIndex+1;
				}
			else {
				conf.set(keyList[i], confValues.substring(prevDelim));
				// Moving to the end makes every later key, the last included, get an empty string.
				prevDelim = confValues.length();
			}
		}
		
		String tempLastKey = confValues.substring(prevDelim);
		conf.set(keyList[keyList.length-1], tempLastKey);
	}
			
		String pathString = getPath().toString(); 
		if (pathString.contains("?"))
		{
			// the part after '?' names a reference file listing the input paths
			String[] tempFileArray = pathString.split("\\?");
			// The part before the '?' is not added as an input; only the paths listed in the
			// reference file are.
			ArrayList refFileList = getReferenceFiles(tempFileArray[1]);
			
			if (refFileList.size() > 0)
			{
				for (int i =0; i < refFileList.size(); i++)
				{
					Path qualifiedPath = new Path(getFullIdentifier(conf,(String) refFileList.get(i) ));
					
					for (Path exstingPath : FileInputFormat.getInputPaths(conf))
					{
						if (exstingPath.equals(qualifiedPath))
							throw new TapException("may not add duplicate paths, found: " + exstingPath);

					}
					// Adding a path twice, for example the same entry listed twice, triggers the
					// duplicate check above on the second pass.
					FileInputFormat.addInputPath(conf, qualifiedPath);
					applyLocalMode(conf, qualifiedPath);
				}
			}
		}
		else
		{
			
			// When the path is a directory with visible subdirectories, only those subdirectories
			// are added, not the directory itself or the files directly inside it.
			ArrayList listSubDir = getSubDirectory(pathString);
			
			if (listSubDir.size() > 0)
			{
				for (int i =0; i < listSubDir.size(); i++) 
				{

					Path qualifiedPath = new Path(  getFullIdentifier(conf,(String) listSubDir.get(i) ));

					for (Path exstingPath : FileInputFormat.getInputPaths(conf))
					{
						if (exstingPath.equals(qualifiedPath))
							throw new TapException("may not add duplicate paths, found: " + exstingPath);

					}
					FileInputFormat.addInputPath(conf, qualifiedPath);
					applyLocalMode(conf, qualifiedPath);
				}
			}
			else {
				// Reached when there are no subdirectories, so "/a,/b" adds "/a" and "/b" as
				// separate inputs.
				String[] pathStringList = pathString.split(",");
				for (int i =0; i < pathStringList.length; i++) {
					Path qualifiedPath = new Path( getFullIdentifier(conf, pathStringList[i]));

					for (Path exstingPath : FileInputFormat.getInputPaths(conf))
					{
						if (exstingPath.equals(qualifiedPath))
							throw new TapException("may not add duplicate paths, found: " + exstingPath);

					}
					FileInputFormat.addInputPath(conf, qualifiedPath);
					applyLocalMode(conf, qualifiedPath);
				}

			}
		}
		
		// Runs after the input paths are set, letting the scheme apply its own settings, such as
		// the input format, to the same conf.
		super.sourceConfInit(process, conf);
		TupleSerialization.setSerializations( conf );
	}
		
		
    /**
     * Method sourceConfInitOrg adds the tap's own path as the only input path.
     *
     * @param flowProcess of type FlowProcess
     * @param conf        of type JobConf
     */
	public void sourceConfInitOrg(FlowProcess flowProcess, JobConf conf)
    {
		// Unlike sourceConfInit, copies no configured keys and does no '?', subdirectory or comma
		// expansion, and applies local mode after the scheme has configured the job.
		Path qualifiedPath = new Path(getFullIdentifier(conf));
		
		for (Path exstingPath : FileInputFormat.getInputPaths(conf))
		{
			if (exstingPath.equals(qualifiedPath))
				throw new TapException("may not add duplicate paths, found: " + exstingPath);

		}
		
		FileInputFormat.addInputPath(conf, qualifiedPath);
		super.sourceConfInit(flowProcess, conf);
		applyLocalMode(conf, qualifiedPath);
		TupleSerialization.setSerializations( conf );
    }
	
	private static void applyLocalMode(JobConf conf, Path qualifiedPath) {
		String localmodeScheme = getLocalModeScheme(conf, "file");
		
		// The qualified path always carries a scheme. "file:/tmp/in" switches the job to local
		// when the local mode scheme keeps its default "file".
		if (!conf.get("mapred.job.tracker", "").equalsIgnoreCase("local") && qualifiedPath.toUri().getScheme().equalsIgnoreCase(localmodeScheme)) {
			conf.set("mapred.job.tracker", "local");
		}
	}
	
	protected static String getLocalModeScheme(JobConf conf, String defaultValue)
	{
		return conf.get("cascading.hadoop.localmode.scheme", defaultValue);
	}
	
	protected void setStringPath(String stringPath)
	{
		this.stringPath = Util.normalizeUrl(stringPath);
	}

	@Override
	public void sinkConfInit(FlowProcess process, JobConf conf) {
		
		
	}
	
	/**
	 * Each non-blank line is split on commas and trimmed. Entries that do not exist are dropped, a
	 * directory with visible subdirectories is replaced by those subdirectories, and any other
	 * existing entry is kept as written. If the reference file is missing or is a directory, the
	 * list is empty and no inputs are added.
	 */
	public ArrayList getReferenceFiles (String referenceFileName)
	{
		ArrayList refFileList = new ArrayList();
		Configuration conf1 = new Configuration();
		FileSystem fs;
		try {
			// Uses a fresh Configuration, so settings placed on the job conf do not affect which
			// filesystem is read.
			fs = FileSystem.get(conf1);
			Path referenceFilePath = new Path(referenceFileName);
			if (fs.isFile(referenceFilePath) == false)
				return refFileList;
			FSDataInputStream in = fs.open(referenceFilePath);
			if (in != null) {
				try {
				String fPath ;
				while ((fPath = in.readLine()) != null) {
					if (! fPath.trim().equals("")) {
						String[] pathArray = fPath.split(",");
						for (int i =0; i < pathArray.length; i++) {
							Path reqPath = new Path(pathArray[i].trim());
							if ( fs.exists(reqPath)) {
								
								ArrayList subDirFiles = getSubDirectory(pathArray[i].trim());
								
								if (subDirFiles.size() == 0)
									refFileList.add(pathArray[i].trim());	
									else {
										for (int j =0; j < subDirFiles.size(); j++) {
											refFileList.add(subDirFiles.get(j));
										}
								}
								
							}
						}
					}
				}
				} finally {
					in.close();
				}
			}
			
			return refFileList;
		}
		catch (Exception e) {
			// Any failure is reported rather than returning a partial list.
			throw new TapException("unable to read reference file: " + referenceFileName, e);
		}
	}
	
	/**
	 * The filesystem comes from the tap's own path, not from uriString.
	 */
	public String getFullIdentifier(JobConf conf, String uriString) {
		Path qualifiedPath  = new Path(uriString);
		return qualifiedPath.makeQualified(getFileSystem(conf)).toString();
	}
	
	
	/**
	 * Lists only direct subdirectories, joined to directoryName as written. For "/data" holding
	 * directories "p1" and "_logs" and a file "x", the result is ["/data/p1"].
	 */
	public ArrayList getSubDirectory(String directoryName) {
		Configuration conf = new Configuration();
		ArrayList listSubDir = new ArrayList();
		
		try {
		// The default filesystem of a fresh Configuration is queried, whatever the scheme of
		// directoryName.
		FileSystem fs = FileSystem.get(conf);
		Path hdfsPath = new Path(directoryName);
		
		if ( fs.exists(hdfsPath) && ! fs.isFile(hdfsPath)) {
			FileStatus[] fileStatusList = fs.listStatus(hdfsPath);
			
			for (int i =0; i < fileStatusList.length; i++) {
				FileStatus fstatusObj = fileStatusList[i];
				if (fstatusObj.isDir()) {
					// skip hidden directories such as _logs
					if (! fstatusObj.getPath().getName().startsWith("_"))
						listSubDir.add( directoryName + "/"+ fstatusObj.getPath().getName());
				}
			}
			
		}
		}
		catch (IOException ex)
		{
			throw new TapException("unable to list subdirectories of: " + directoryName, ex);
		}
		catch (Exception ex)
		{}
		// A missing path, a plain file or a path of another filesystem than the default gives an
		// empty list.
		return listSubDir;
	}
}
