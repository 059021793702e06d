/*
 * Exposes one or more Hadoop filesystem paths as a Cascading source whose records are read through
 * the job's input format. sourceConfInit resolves the tap's path in one of three ways: text after
 * a "?" names a list file read by getReferenceFiles, otherwise the subdirectories returned by
 * getSubDirectory are used, and if there are none the path is split on commas. Each candidate is
 * qualified against its filesystem, checked against the inputs already on the job, added as an
 * input path, and may switch the job tracker to local mode. The URI scheme and the Path are built
 * lazily and cached in transient fields, so they are rebuilt after deserialization.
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

public class CompressedCombineTap extends Tap<JobConf, RecordReader, OutputCollector> {
	public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
	protected String stringPath;
	private transient URI cachedUri;
	private transient Path cachedPath;
	/**
	 * A fresh random value per instance, so two taps over the same path still report different
	 * identifiers.
	 */
	private final String identifier = UUID.randomUUID().toString();

	/**
	 * Static and shared by every instance in the JVM; sourceConfInit overwrites it with the value
	 * read from MAX_SPLIT_SIZE_KEY.
	 */
	public static long max_split_size = 1342717728;
	public static final String MAX_SPLIT_SIZE_KEY = "combined.max.split.size";

	public static final String INCLUDE_FILE_N_DELIMITER = "combined.include.file.delim";

	public CompressedCombineTap(Scheme scheme,
			String path) {
		super(scheme);
		setStringPath(path);
	}

	@Override
	public String getFullIdentifier(JobConf conf) {
		return getPath().makeQualified(getFileSystem(conf)).toString();
	}

	protected FileSystem getFileSystem(JobConf conf) {

		URI uri = getURIScheme(conf);
		try {
			return FileSystem.get(uri, conf);
		} catch (IOException e) {
			throw new TapException(
					"unable to get handle to get filesystem for: "
							+ uri.getScheme(), e);
		}
	}

	/**
	 * The first result is cached, so a later call with a different JobConf still returns the URI
	 * computed from the first one.
	 */
	public URI getURIScheme(JobConf jobConf) {
		if (cachedUri != null) {
			return cachedUri;
		}

		cachedUri = makeURIScheme(jobConf);

		return cachedUri;
	}

	protected URI makeURIScheme(JobConf jobConf) {
		try {
			URI uriScheme = null;

			// Archive paths are parsed whole as a URI instead of being reduced to scheme and
			// authority.
			if (stringPath.trim().startsWith("har:/")) {
				uriScheme = new URI(stringPath);
			} else {
				URI uri = new Path(stringPath).toUri();
				String schemeString = uri.getScheme();
				String authority = uri.getAuthority();

				if (schemeString != null && authority != null) {
					uriScheme = new URI(schemeString + "://" + uri.getAuthority());
				} else if (schemeString != null) {
					uriScheme = new URI(schemeString + ":///");
				} else {
					uriScheme = getDefaultFileSystemURIScheme(jobConf);
				}		
			}

			return uriScheme;
		} catch (URISyntaxException exception) {
			throw new TapException(
					"could not determine scheme from path: " + getPath(),
					exception);
		}
	}

	/**
	 * Throws if no path was set; otherwise the Path is built once from stringPath and reused.
	 */
	public Path getPath() {
		if (cachedPath != null) {
			return cachedPath;
		}
		if (stringPath == null) {
			throw new IllegalStateException("path not initialized");
		}
		cachedPath = new Path(stringPath);

		return cachedPath;
	}

	public URI getDefaultFileSystemURIScheme(JobConf jobConf) {
		return getDefaultFileSystem(jobConf).getUri();
	}

	protected FileSystem getDefaultFileSystem(JobConf jobConf) {
		try {
			return FileSystem.get(jobConf);
		} catch (IOException e) {
			throw new TapException(
					"unable to get handle to underlying filesystem", e);
		}
	}

	/**
	 * Reports the current time, so the resource always looks newly modified.
	 */
	public long getModifiedTime(JobConf conf) {
		return System.currentTimeMillis();
	}

	public boolean resourceExists(JobConf conf) {
		return true;
	}

	public boolean deleteResource(JobConf conf) throws IOException {
		// never delete a root path
		if (new Path(this.getFullIdentifier(conf)).depth() == 0)
			return true;

		FileSystem fileSystem = getFileSystem(conf);

		try {
			return fileSystem.delete(getPath(), true);
		} catch (NullPointerException exception) {
			return true;
		}
	}

	/**
	 * Because resourceExists always answers true, this returns true without creating anything.
	 */
	public boolean createResource(JobConf conf) {
		if (resourceExists(conf)) {
			return true;
		}
		return resourceExists(conf);
	}

	public TupleEntryIterator openForRead(FlowProcess flowProcess,
			RecordReader input) throws IOException {
		return new HadoopTupleEntrySchemeIterator(flowProcess, this, input);
	}

	public TupleEntryCollector openForWrite(FlowProcess flowProcess,
			OutputCollector output) throws IOException {
		// isSink returns false here, so this call throws unless a subclass overrides isSink.
		if (!isSink()) {
			throw new TapException(
					"this tap may not be used as a sink, no TableDesc defined");
		}

		return new HadoopTupleEntrySchemeCollector(flowProcess, (Tap) this, output);
	}

	public boolean isSink() {
		return false;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public void sourceConfInit(FlowProcess<? extends JobConf> process, JobConf conf) {
		String pathString = getPath().toString();

		if (pathString.contains("?")) {

			// the part after "?" names a file listing the input paths
			String[] arrString = pathString.split("\\?");

			// For "/data/in?/lists/files.txt" the list file is "/lists/files.txt"; only the text
			// between the first and second "?" is used.
			ArrayList path_str_list = this.getReferenceFiles(arrString[1]);

			if (path_str_list.size() > 0) {

				for (int i = 0; i < path_str_list.size(); i++) {
					Path path1 = new Path(this.getFullIdentifier(conf,
							(String) path_str_list.get(i)));

					// Adding a path that is already among the job's input paths throws instead of
					// reading the same input twice.
					for (Path path : FileInputFormat.getInputPaths(conf)) {
						if (path.equals(path1)) {
							throw new TapException(
									"may not add duplicate paths, found: "
											+ path);
						}
					}

					FileInputFormat.addInputPath(conf, path1);

					setLocalJobTracker(conf, path1);
				}

			}

		} else {

			// A directory path is replaced by its subdirectories, so files sitting directly in it
			// are not added on this branch.
			ArrayList path_str_list = this.getSubDirectory(pathString);

			if (path_str_list.size() > 0) {

				for (int i = 0; i < path_str_list.size(); i++) {
					Path path1 = new Path(this.getFullIdentifier(conf,
							(String) path_str_list.get(i)));

					for (Path path : FileInputFormat.getInputPaths(conf)) {
						if (path.equals(path1)) {
							throw new TapException(
									"may not add duplicate paths, found: "
											+ path);
						}
					}

					FileInputFormat.addInputPath(conf, path1);

					setLocalJobTracker(conf, path1);
				}

			} else {
				// no subdirectories: treat the path as a comma-separated list of paths
				String[] paths = pathString.split(",");
				// A path such as "/a,/b" does not exist as one directory, so getSubDirectory
				// returns nothing and each piece becomes its own input.
				for (int i = 0; i < paths.length; i++) {
					Path path1 = new Path(this.getFullIdentifier(conf,
							paths[i]));
					
					for (Path path : FileInputFormat.getInputPaths(conf)) {
						if (path.equals(path1)) {
							throw new TapException(
									"may not add duplicate paths, found: "
											+ path);
						}
					}

					FileInputFormat.addInputPath(conf, path1);

					setLocalJobTracker(conf, path1);
				}

			}

		}

		// Called after the input paths are set so the scheme can add its own job settings on top
		// of them.
		super.sourceConfInit(process, conf);

		TupleSerialization.setSerializations(conf);
		
		String str = null; 
	    // When the key is absent the default string is used; a value that is not a number makes
	    // Long.parseLong throw.
	    str = conf.get(MAX_SPLIT_SIZE_KEY, "1342717728");
	    
	    // Sets the split size on this class and on CombineTap, both of them static fields.
	    max_split_size = CombineTap.max_split_size = Long.parseLong(str);
	}

	/**
	 * Sets the job tracker to "local" when the qualified path's scheme matches the local mode
	 * scheme, which is "file" unless LOCAL_MODE_SCHEME is configured.
	 */
	private static void setLocalJobTracker(JobConf conf, Path path) {
		String localModeScheme = getLocalModeScheme(conf, "file");

		// auto-detect if local mode should be used
		if (!conf.get("mapred.job.tracker", "")
				.equalsIgnoreCase("local")
				&& path.toUri().getScheme()
						.equalsIgnoreCase(localModeScheme))
			conf.set("mapred.job.tracker", "local");
	}

	/**
	 * Method getLocalModeScheme returns the scheme used when in local mode.
	 * 
	 * @param conf
	 *            of type JobConf
	 * @param defaultScheme
	 *            of type String
	 * @return String
	 */
	protected static String getLocalModeScheme(JobConf conf,
			String defaultScheme) {
		return conf.get(LOCAL_MODE_SCHEME, defaultScheme);
	}

	protected void setStringPath(String stringPath) {

		// Archive paths are stored exactly as given; any other path goes through Cascading's URL
		// normalization first.
		if (stringPath.trim().startsWith("har:/")) {
			this.stringPath = stringPath;
		} else {
			this.stringPath = Util.normalizeUrl(stringPath);
		}
	}

	@Override
	public void sinkConfInit(FlowProcess<? extends JobConf> process, JobConf conf) {
	}

	/**
	 * Reads the list file line by line, and each line may hold several comma-separated paths.
	 * Entries that do not exist are dropped. Directories expand to their subdirectories, and those
	 * without subdirectories are kept as given. A missing or non-file list yields an empty list,
	 * and any failure is thrown as a TapException.
	 */
	public ArrayList getReferenceFiles(String searchFile) {

		ArrayList path_str_list = new ArrayList();

		// A new Configuration is used rather than the job's, so the list file is looked up on the
		// default filesystem from the classpath configuration.
		Configuration conf = new Configuration();
		FileSystem dfs;
		boolean sts;
		FSDataInputStream in = null;

		try {

			dfs = org.apache.hadoop.fs.FileSystem.get(conf);

			Path input_path = new Path(searchFile);

			// isFile is false for a missing path as well as for a directory, and both cases return
			// the empty list.
			sts = dfs.isFile(input_path);

			if (!sts) {
				return path_str_list;
			}

			in = dfs.open(input_path);
			String result;
			String arrString[];

			if (in != null) {
				while ((result = in.readLine()) != null) {
					if (result.trim().equals(""))
						continue;

					// A line "/a, /b" yields the entries "/a" and "/b" after trimming, and each
					// one is checked for existence on its own.
					arrString = result.split(",");

					for (int i = 0; i < arrString.length; i++) {
						arrString[i] = arrString[i].trim();
						if (dfs.exists(new Path(arrString[i].trim()))) {
							ArrayList path_str_list2 = this
									.getSubDirectory(arrString[i]);
							// An existing entry with no subdirectories, such as a plain file, is
							// kept as given; otherwise its subdirectories replace it.
							if (path_str_list2.size() == 0) {
								path_str_list.add(arrString[i]);
							} else {
								for (int j = 0; j < path_str_list2.size(); j++) {
									path_str_list.add(path_str_list2.get(j));
								}
							}

						}
					}

				}

				in.close();
			}

		} catch (Exception e) {
			// Closes the stream quietly if it is still open before the failure is rethrown.
			org.apache.hadoop.io.IOUtils.closeStream(in);
			// Any failure is reported rather than returning a partial list.
			throw new TapException("unable to read reference file: " + searchFile, e);
		}

		return path_str_list;
	}

	/**
	 * Qualifies an arbitrary path string against the tap's filesystem, not against the filesystem
	 * that path names.
	 */
	public String getFullIdentifier(JobConf conf, String stringPath) {
		Path path = new Path(stringPath);
		return path.makeQualified(getFileSystem(conf)).toString();
	}

	/**
	 * Lists immediate subdirectories as source + "/" + name, skipping names that begin with "_". A
	 * missing path, a plain file or a path of another filesystem gives an empty list; a failed
	 * listing throws.
	 */
	public ArrayList getSubDirectory(String source) {

		ArrayList path_str_list = new ArrayList();
		FileStatus status_list[];

		try {

			// Like getReferenceFiles, this lists on the default filesystem of a new Configuration.
			Configuration conf = new Configuration();
			FileSystem dfs = org.apache.hadoop.fs.FileSystem.get(conf);

			Path input_path = new Path(source);

			if (!dfs.exists(input_path)) {
				return path_str_list;
			}

			if (dfs.isFile(input_path)) {
				return path_str_list;
			}

			// Get a list of files present in the directory
			status_list = dfs.listStatus(input_path);

			FileStatus status;

			for (int i = 0; i < status_list.length; i++) {
				status = status_list[i];
				if (status.isDir()) {

					// Entries such as "_logs" or "_temporary" are skipped because their names
					// start with "_".
					if (!status.getPath().getName().startsWith("_")) {
						// The result is built from the source string as passed in, so an
						// unqualified source gives unqualified child paths.
						path_str_list.add(source + "/"
								+ status.getPath().getName());
					}

				}

			}
		} catch (IOException e) {
			// A failed listing is rethrown, while any other exception returns whatever was
			// collected up to that point.
			throw new TapException("unable to list subdirectories of: " + source, e);
		} catch (Exception e) {
			return path_str_list;
		}

		return path_str_list;
	}
}
