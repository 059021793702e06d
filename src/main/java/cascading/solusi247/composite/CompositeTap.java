/*
 * Feeds a Hadoop map-side join from one or more comma-separated paths, and can also write to a
 * path through XMLOutputFormat. The path string is normalized once. From it the tap lazily builds
 * and caches a Path and a filesystem URI, and qualifies the path into a full identifier. That
 * identifier drives the join expression, the output path and the local-mode decision. During
 * source setup, each path piece becomes a KeyValueTextInputFormat table inside a join expression.
 * The tap then delegates to its scheme, switches the job to local mode for local paths, and
 * registers tuple serializations; sink setup follows the same steps with the output path.
 */
package cascading.solusi247.composite;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.solusi247.xml.XMLInputFormat;
import cascading.solusi247.xml.XMLOutputFormat;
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
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeTap extends Tap<JobConf, RecordReader, OutputCollector> {
	
	private static final Logger LOG = LoggerFactory.getLogger(CompositeTap.class);

	public static final String TEMPORARY_DIRECTORY = "cascading.tmp.dir";

	/**
	 * Config key that overrides which URI scheme counts as local; when it is absent, "file" is
	 * used.
	 */
	public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme"; 
	 
	/**
	 * May hold several comma-separated paths, which sourceConfInit splits into separate join
	 * tables.
	 */
	protected String stringPath;
	/**
	 * Both caches are rebuilt lazily after the tap is deserialized, since Java serialization skips
	 * transient fields.
	 */
	private transient URI cachedUri;
	private transient Path cachedPath;
	/**
	 * Random per instance, so two taps on the same path still report different identifiers.
	 */
	private final String identifier = UUID.randomUUID().toString(); 
	private boolean sink = false;
	/**
	 * Name of the join operation wrapped around the table list, such as inner or outer, as
	 * accepted by CompositeInputFormat's expression parser.
	 */
	private String joinType;
	/**
	 * When true, separator is written to key.value.separator.in.input.line, the setting
	 * KeyValueTextInputFormat uses to split each line into key and value.
	 */
	private boolean useKeySeparator = false;
	private String separator = "\t";
	
	  /**
	   * Leaves the path unset, so getPath throws IllegalStateException until setStringPath is
	   * called; this is the only constructor that can make the tap a sink.
	   */
	  public CompositeTap(Scheme scheme, boolean sink) {
	    super(scheme);
	    this.sink = sink;
	  }
	    
	  public CompositeTap(Scheme sourceScheme,String joinType, String filePath) {
		super(sourceScheme);		
		this.sink = false;
		this.joinType = joinType;		
		setStringPath(filePath);		
	}
	  
	  public CompositeTap(Scheme sourceScheme,String joinType, String filePath,boolean useKeySeparator,String keySeparator) {
			super(sourceScheme);		
			this.sink = false;
			this.joinType = joinType;		
			setStringPath(filePath);
			this.useKeySeparator=useKeySeparator;
			this.separator=keySeparator;
		}

		@Override
		public String getFullIdentifier(JobConf jobConf) {
			// Qualifies the path against its filesystem, so a relative path becomes a full URI
			// with scheme and authority.
			return getPath().makeQualified(getFileSystem(jobConf)).toString();
		}
		protected FileSystem getFileSystem(JobConf jobConf) {
			URI scheme = getURIScheme(jobConf);

			try {
				return FileSystem.get(scheme, jobConf);
			} catch (IOException e) {
				throw new TapException("unable to get handle to get filesystem for: "+ scheme.getScheme(), e);
			}
		}
		/**
		 * Computed once and cached; later calls return the first result even if given a different
		 * jobConf.
		 */
		public URI getURIScheme(JobConf jobConf) {
			if (cachedUri != null)
				return cachedUri;

			cachedUri = makeURIScheme(jobConf);

			return cachedUri;
		}
		protected URI makeURIScheme(JobConf jobConf) {
			try {
				URI uriScheme = null;
				LOG.debug("handling path: {}",stringPath);
				Path path = new Path(stringPath);
				URI uri = path.toUri();
				String schemeString = uri.getScheme();
				String authority = uri.getAuthority();

				if (LOG.isDebugEnabled()) {
					LOG.debug("found scheme: {}", schemeString);
					LOG.debug("found authority: {}", authority);
				}

				if (schemeString != null && authority != null) {
					uriScheme = new URI(schemeString + "://" + uri.getAuthority());
				} else if (schemeString != null) {
					uriScheme = new URI(schemeString + ":///");
				} else {
					uriScheme = getDefaultFileSystemURIScheme(jobConf);
				}

				LOG.debug("using uri scheme: {}", uriScheme);

				return uriScheme;
			} catch (URISyntaxException exception) {
				throw new TapException("could not determine scheme from path: "
						+ getPath(), exception);
			}
		}

		public Path getPath() {
			if (cachedPath != null)
				return cachedPath;

			if (stringPath == null)
				throw new IllegalStateException("path not initialized");

			cachedPath = new Path(stringPath);

			return cachedPath;
		}

		public URI getDefaultFileSystemURIScheme(JobConf jobConf) {
			return getDefaultFileSystem(jobConf).getUri();
		}
		protected FileSystem getDefaultFileSystem(JobConf conf) {
			try {
				return FileSystem.get(conf);
			} catch (IOException e) {
				throw new TapException(
						"unable to get handle to underlying filesystem", e);
			}
		}

		@Override
		public long getModifiedTime(JobConf jobConf) throws IOException {
			return System.currentTimeMillis();
		}

		@Override
		public boolean resourceExists(JobConf jobConf) throws IOException {
			return true;
		}
		@Override
		public boolean deleteResource(JobConf jobConf) throws IOException {
			if (LOG.isDebugEnabled())
				LOG.debug("deleting: {}", getFullIdentifier(jobConf));
			// A path of depth zero is a filesystem root, and deletion is reported as done without
			// touching it.
			if(new Path(getFullIdentifier(jobConf)).depth()==0)
			{
				return true;
			}

			FileSystem fileSystem = getFileSystem(jobConf);

			try {
				return fileSystem.delete(getPath(), true); 
			} catch (NullPointerException exception) {
				return true;
			}
		}
		@Override
		public boolean createResource(JobConf jobConf) throws IOException {
			if (resourceExists(jobConf))
				return true;
			return resourceExists(jobConf);
		}
		
		@Override
		public TupleEntryIterator openForRead(FlowProcess flowProcess, RecordReader input) throws IOException {
			return new HadoopTupleEntrySchemeIterator(flowProcess, this, input);
		}

		@Override
		public TupleEntryCollector openForWrite(FlowProcess flowProcess, OutputCollector output) throws IOException {
			// Only taps built with sink set to true pass this check.
			if (!isSink())
				throw new TapException("this tap may not be used as a sink, no TableDesc defined");

			return new HadoopTupleEntrySchemeCollector(flowProcess, (Tap) this, output);
		}
		@Override
		public boolean isSink() {
			return this.sink;
		}

		@Override
		public String getIdentifier() {
			return identifier;
		}

		@Override
		public void sourceConfInit(FlowProcess process, JobConf conf) {
			Path inputPath=new Path(getFullIdentifier(conf));
			// Fails if this tap's qualified path is already listed in the input paths that
			// XMLInputFormat.getInputPaths reads from the same configuration.
			for (Path p : XMLInputFormat.getInputPaths(conf)) //check for duplicate
			{
				if (p.equals(inputPath))
					throw new TapException("may not add duplicate paths, found: "+ p);
			}
			String outInputPath = inputPath.toString();
			// Each comma-separated piece becomes one KeyValueTextInputFormat table. For example,
			// an identifier p1,p2 with joinType inner yields
			// inner(tbl(org.apache.hadoop.mapred.KeyValueTextInputFormat,"p1"),tbl(org.apache.hadoop.mapred.KeyValueTextInputFormat,"p2")).
			// The order of the pieces sets the order of the value slots in each joined record.
			String[] inputPathArray=outInputPath.split(",");
			String expressionJoin="";
			for(int i=0;i<inputPathArray.length;i++){
				if(i==0)
					expressionJoin ="tbl(org.apache.hadoop.mapred.KeyValueTextInputFormat,\""+inputPathArray[i]+"\")";				 
				else
					expressionJoin = expressionJoin +",tbl(org.apache.hadoop.mapred.KeyValueTextInputFormat,\""+inputPathArray[i]+"\")";
				
			}
			expressionJoin=joinType+"(" + expressionJoin+")";
			
			if(useKeySeparator)
				conf.set("key.value.separator.in.input.line",separator);				
			// CompositeInputFormat, which the scheme installs during super.sourceConfInit, reads
			// the join to perform from mapred.join.expr.
			conf.set("mapred.join.expr",expressionJoin);

			super.sourceConfInit(process, conf);
			
			setLocalModeIfNeeded(conf, inputPath,
					"forcing job to local mode, via source: ");

			// Registers Cascading's tuple serializations with the job so tuples can be serialized
			// between map and reduce.
			TupleSerialization.setSerializations(conf);
		}

		private void setLocalModeIfNeeded(JobConf conf, Path path, String message) {
			// Example: with no override, a file: path on a job whose tracker is not already local
			// switches mapred.job.tracker to local, while an hdfs: path leaves the setting as it
			// is.
			String scheme = getLocalModeScheme(conf, "file");

			if (!conf.get("mapred.job.tracker", "").equalsIgnoreCase("local")
					&& path.toUri().getScheme().equalsIgnoreCase(scheme)) {
				if (LOG.isInfoEnabled())
					LOG.info(message + toString());

				conf.set("mapred.job.tracker", "local");
			}
		}

		protected static String getLocalModeScheme(JobConf conf,
				String defaultScheme) {
			return conf.get(LOCAL_MODE_SCHEME, defaultScheme);
		}

		protected void setStringPath(String stringPath) {
			// Every later path, URI and identifier of the tap is derived from this normalized
			// string.
			this.stringPath = Util.normalizeUrl(stringPath);
		}

		@Override
		public void sinkConfInit(FlowProcess process, JobConf conf) {
			
			Path outputPath=new Path(getFullIdentifier(conf));
			
			// XMLOutputFormat writes under this qualified path; the output format class itself is
			// set by the scheme's sinkConfInit, called next.
			XMLOutputFormat.setOutputPath( conf,outputPath );

			super.sinkConfInit(process, conf);

			setLocalModeIfNeeded(conf, outputPath,
					"forcing job to local mode, via sink: ");

			TupleSerialization.setSerializations(conf);
		}

}
