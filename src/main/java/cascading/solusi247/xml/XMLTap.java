/*
 * Binds a scheme to one filesystem path and sets up Hadoop jobs to read through XMLInputFormat or
 * write through XMLOutputFormat. For reading, it turns the tag name into start and end markers and
 * adds the qualified path as an input. For writing, it passes the tag name, the output field list
 * and an optional start tag through the JobConf and sets the output path. The path, URI scheme and
 * filesystem are resolved lazily from stringPath and cached in transient fields. Record iteration
 * and collection are handed to Cascading's Hadoop iterator and collector.
 */
package cascading.solusi247.xml;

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
import org.apache.hadoop.fs.s3native.NativeS3FileSystem;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLTap extends Tap<JobConf, RecordReader, OutputCollector> {
  /** Field log */
  private static final Logger log = LoggerFactory.getLogger(XMLTap.class);
  /** Field TEMPORARY_DIRECTORY */
  public static final String TEMPORARY_DIRECTORY = "cascading.tmp.dir";
  public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";

  /**
   * Holds the value stored by setStringPath, or null when the first constructor is used, in which
   * case getPath throws IllegalStateException.
   */
  protected String stringPath;
  /** Field uri */
  private transient URI uri;
  /** Field path */
  private transient Path path;
  /** Field identifier */
  private final String identifier;
  /**
   * Wrapped in angle brackets as the read markers by sourceConfInit, but passed without brackets
   * as xmlTag.start by sinkConfInit.
   */
  private String tagName;
  /**
   * Read only by isSink, which openForWrite checks before creating a collector.
   */
  private boolean sink;
  private String outputFields;
  /**
   * Set only by the six-argument constructor and written to the conf only when non-null.
   */
  private String startTag;
  /**
   * Constructor XMLTap creates a new XMLTap instance.
   *
   * @param scheme  of type Scheme
   * @param tagName of type String
   * @param sink    of type boolean
   */
  public XMLTap(Scheme scheme, String tagName, boolean sink) {
    super( scheme );
    // A random UUID is used, so two taps over the same path still report different identifiers.
    this.identifier = UUID.randomUUID().toString();
    this.tagName = tagName;
    this.sink = sink;
  }

  /**
   * Constructor XMLTap creates a new XMLTap instance.
   *
   * @param scheme     of type Scheme
   * @param tagName    of type String
   * @param stringPath of type String
   * @param sink       of type boolean
   */
  public XMLTap( Scheme scheme, String tagName, String stringPath, boolean sink) {
    super( scheme );
    this.identifier = UUID.randomUUID().toString();
    this.tagName = tagName;
    this.sink = sink;
    setStringPath(stringPath);
  }

  /**
   * Constructor XMLTap creates a new XMLTap instance.
   *
   * @param scheme       of type Scheme
   * @param tagName      of type String
   * @param stringPath   of type String
   * @param outputFields of type String
   */
  public XMLTap( Scheme scheme, String tagName, String stringPath, String outputFields) {
    super( scheme);
    this.identifier = UUID.randomUUID().toString();
    this.tagName = tagName;
    // Every constructor that takes outputFields makes the tap a sink.
    this.sink = true;
    this.outputFields = outputFields;
    setStringPath(stringPath);
  }

  public XMLTap( Scheme scheme, String tagName, String stringPath, String outputFields, SinkMode sinkMode) {
    super( scheme, sinkMode );
    this.identifier = UUID.randomUUID().toString();
    this.tagName = tagName;
    this.sink = true;
    this.outputFields = outputFields;
    setStringPath(stringPath);
  }

  public XMLTap( Scheme scheme, String startTag, String tagName, String stringPath, String outputFields, SinkMode sinkMode) {
    super( scheme, sinkMode );
    this.identifier = UUID.randomUUID().toString();
    this.startTag = startTag;
    this.tagName = tagName;
    this.sink = true;
    this.outputFields = outputFields;
    setStringPath(stringPath);
  }

  @Override
  public String getFullIdentifier(JobConf conf) {
    Path path = getPath();

    // Qualifying adds the filesystem's scheme and authority, so a relative or scheme-less path
    // becomes a full URI string.
    return path.makeQualified( getFileSystem(conf) ).toString();
  }

  protected FileSystem getFileSystem(JobConf conf) {
    URI scheme = getURIScheme(conf);

    try {
      return FileSystem.get(scheme, conf);
    } catch (IOException e) {
      throw new TapException( "unable to get handle to get filesystem for: " + scheme.getScheme(), e );
    }
  }

  public URI getURIScheme(JobConf conf) {
    // Cached in a transient field, so it is computed again after the tap is deserialized.
    if (uri != null) {
      return uri;
    }

    uri = makeURIScheme(conf);

    return uri;
  }

  protected URI makeURIScheme(JobConf conf) {
    try {
      log.debug("handling path: {}", stringPath);

      URI uriScheme = null;
      Path path = new Path(stringPath);
      URI uri = path.toUri();
      String schemeString = uri.getScheme();
      String authority = uri.getAuthority();

      if (log.isDebugEnabled()) {
        log.debug("found scheme: {}", schemeString);
        log.debug("found authority: {}", authority);
      }

      if (schemeString != null && authority != null) {
        uriScheme = new URI(schemeString + "://" + uri.getAuthority());
      } else if (schemeString != null) {
        uriScheme = new URI(schemeString + ":///");
      } else {
        uriScheme = getDefaultFileSystemURIScheme(conf);
      }

      log.debug("using uri scheme: {}", uriScheme);

      return uriScheme;
    } catch (URISyntaxException e) {
      throw new TapException("could not determine scheme from path: " + getPath(), e);
    }
  }

  /**
   * Method getPath returns the path of this XMLTap object.
   *
   * @return the path (type Path) of this XMLTap object.
   */
  public Path getPath() {
    if (path != null) {
      return path;
    }
    // Taps built without a path fail here, and so does any call that resolves the identifier or
    // filesystem through getPath or stringPath.
    if (stringPath == null) {
      throw new IllegalStateException("path not initialized");
    }
    path = new Path(stringPath);
    return path;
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

  @Override
  public long getModifiedTime(JobConf conf) {
    // Returns the current time rather than reading the resource's modification time from the
    // filesystem.
    return System.currentTimeMillis();
  }

  @Override
  public boolean resourceExists(JobConf conf) {
    // Existence is reported as true unconditionally, so createResource below returns true without
    // creating anything.
    return true;
  }

  @Override
  public boolean deleteResource(JobConf conf) throws IOException {
    return deletePath(conf, getFullIdentifier(conf));
  }

  private boolean deletePath(JobConf conf, String fullIdentifier) throws IOException {
    if (log.isDebugEnabled())
      log.debug("deleting: {}", fullIdentifier);

    // A depth of 0 means the root of a filesystem; that path is reported as deleted without
    // calling delete.
    Path fullPath = new Path(fullIdentifier);

    // do not delete the root directory
    if (fullPath.depth() == 0)
      return true;

    FileSystem fileSystem = getFileSystem(conf);

    try {
      fileSystem.delete(fullPath, true);
      // The result is whether the path is gone after the delete, not the return value of the
      // delete call.
      return !fileSystem.exists(fullPath);
    } catch (NullPointerException exception) {
      // a NullPointerException is tolerated only from NativeS3FileSystem
      if (!(fileSystem instanceof NativeS3FileSystem))
        throw exception;

      // For NativeS3FileSystem, the NullPointerException is treated as a successful delete.
      return true;
    }
  }

  @Override
  public boolean createResource(JobConf conf) {
    if (resourceExists(conf))
      return true;
    return resourceExists(conf);
  }

  @Override
  public TupleEntryIterator openForRead(FlowProcess<? extends JobConf> flowProcess, RecordReader input) throws IOException {
    return new HadoopTupleEntrySchemeIterator(flowProcess, this, input);
  }

  @Override
  public TupleEntryCollector openForWrite(FlowProcess<? extends JobConf> flowProcess, OutputCollector output) throws IOException {
    // Taps built with sink set to false cannot be written to and fail here.
    if (!isSink())
      throw new TapException("this tap may not be used as a sink, no TableDesc defined");
    return new HadoopTupleEntrySchemeCollector(flowProcess, (Tap) this, output);
  }

  public boolean isSink() {
    return sink;
  }

  /**
   * Method getIdentifier returns the unique identifier of this XMLTap object.
   *
   * @return the identifier (type String) of this XMLTap object.
   */
  @Override
  public String getIdentifier() {
    return identifier;
  }

  @Override
  public void sourceConfInit(FlowProcess<? extends JobConf> process, JobConf conf) {
    // For example, tagName "record" yields "<record>" and "</record>" under the xmlinput.start and
    // xmlinput.end keys.
    conf.set("xmlinput.start", "<"+tagName+">");
    conf.set("xmlinput.end", "</"+tagName+">");

    Path qualifiedPath = new Path(getFullIdentifier(conf));

    // Adding the same qualified path twice to one job throws instead of registering the input
    // again.
    for (Path path : XMLInputFormat.getInputPaths(conf))
      if (path.equals(qualifiedPath))
        throw new TapException("may not add duplicate paths, found: " + path);

    XMLInputFormat.addInputPath(conf, qualifiedPath);

    // Runs after the input path is registered, so the scheme's sourceConfInit, which sets
    // XMLInputFormat, sees a conf that already holds the path.
    super.sourceConfInit(process, conf);

    forceLocalModeForScheme(conf, qualifiedPath, "forcing job to local mode, via source: ");

    TupleSerialization.setSerializations( conf );
  }

  private void forceLocalModeForScheme(JobConf conf, Path qualifiedPath, String message) {
    String localModeScheme = getLocalModeScheme(conf, "file");

    if (!conf.get("mapred.job.tracker", "").equalsIgnoreCase("local") && qualifiedPath.toUri().getScheme().equalsIgnoreCase(localModeScheme)) {
      if (log.isInfoEnabled())
        log.info(message + toString());

      conf.set("mapred.job.tracker", "local");
    }
  }

  protected static String getLocalModeScheme(JobConf conf, String defaultValue) {
    return conf.get(LOCAL_MODE_SCHEME, defaultValue);
  }

  protected void setStringPath(String stringPath) {
    // getPath and makeURIScheme both parse this stored normalized value on their first call.
    this.stringPath = Util.normalizeUrl(stringPath);
  }

  @Override
  public void sinkConfInit(FlowProcess<? extends JobConf> process, JobConf conf) {
    Path qualifiedPath = new Path(getFullIdentifier(conf));
    // Uses different conf keys from the source side, and the tag name is stored without angle
    // brackets.
    conf.set("xmlTag.start",tagName);
    if (outputFields != null)
      conf.set("xml.outputFields",outputFields);
    if (startTag != null)
      conf.set("xmlStart.tag",startTag);
    XMLOutputFormat.setOutputPath(conf,qualifiedPath);
    super.sinkConfInit(process, conf);
    // The output path is set before this check, with the same qualified path used for the scheme
    // test.
    forceLocalModeForScheme(conf, qualifiedPath, "forcing job to local mode, via sink: ");
    TupleSerialization.setSerializations( conf );
  }
}
