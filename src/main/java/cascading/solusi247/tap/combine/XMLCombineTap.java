/*
 * Connects a Cascading flow to one Hadoop path on the old mapred API, reading XML records through
 * XMLInputFormat and writing through XMLOutputFormat. The path string is normalized once, then
 * turned lazily into a cached Path and a cached filesystem URI. getFileSystem and
 * getFullIdentifier build on those two, and deleteResource and both conf init methods build on
 * getFullIdentifier. sourceConfInit writes the start and end tags into the job conf and adds the
 * qualified path as an input, refusing duplicates. sinkConfInit writes the tag, the optional
 * fields and start tag, and the output path. Both then call super, may switch the job tracker to
 * "local", and register tuple serializations.
 */
package cascading.solusi247.tap.combine;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.solusi247.xml.XMLInputFormat;
import cascading.solusi247.xml.XMLOutputFormat;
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
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLCombineTap extends Tap<JobConf, RecordReader, OutputCollector>{
		/** Field logger */
	    private static final Logger logger = LoggerFactory.getLogger( XMLCombineTap.class );

	    /** Field TEMPORARY_DIRECTORY */
	    public static final String TEMPORARY_DIRECTORY = "cascading.tmp.dir";

	    /** Field LOCAL_MODE_SCHEME */
	    public static final String LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";

	    /** Field stringPath */
	    protected String stringPath;
	    /** Field cachedUri */
	    private transient URI cachedUri;
	    /** Field cachedPath */
	    private transient Path cachedPath;
	    /** Field identifier */
	    private final String identifier = UUID.randomUUID().toString();
	    /**
	     * tagName is used by both sides: wrapped as "<tag>" and "</tag>" for reading, written bare
	     * for writing; outputFields and startTag are only set by the sink constructors and only
	     * reach the conf when non-null.
	     */
	    private String tagName,outputFields,startTag;
	    /**
	     * Checked by openForWrite; the constructors that take outputFields force it to true.
	     */
	    private boolean sink;
	    

	    /**
	     * @param scheme 
	     * @param tagName 
	     * @param sink 
	     */
	    public XMLCombineTap(Scheme scheme, String tagName, boolean sink) {
	        // This constructor leaves stringPath null, so getPath throws IllegalStateException and
	        // every conf init fails until setStringPath is called.
	        super(scheme);
	        this.tagName=tagName;
	        this.sink = sink;
	    }
	    


	    /**
	     * Constructor XMLCombineTap creates a new XMLCombineTap instance.
	     *
	     * @param scheme 
	     * @param stringPath 
	     * @param sink 
	     */
	    public XMLCombineTap(Scheme scheme, String tagName, String stringPath, boolean sink) {
	        super(scheme);
	        this.tagName=tagName;
	        this.sink=sink;
	        setStringPath(stringPath);
	    }
	    
	    
	    public XMLCombineTap(Scheme scheme, String tagName, String stringPath, String outputFields){
	    	super(scheme);
	        this.tagName=tagName;
	        this.sink=true;
	        this.outputFields=outputFields;
	        setStringPath(stringPath);
	    }

	    public XMLCombineTap(Scheme scheme, String tagName, String stringPath, String outputFields,
		 	       SinkMode mode){
	    	super(scheme, mode);
	        this.tagName=tagName;
	        this.sink=true;
	        this.outputFields=outputFields;
	        setStringPath(stringPath);
	    }
	    
	    public XMLCombineTap(Scheme scheme, String startTag, String tagName, String stringPath, String outputFields,
		 	       SinkMode mode){
	    	super(scheme, mode);
	    	this.startTag=startTag;
	        this.tagName=tagName;
	        this.sink=true;
	        this.outputFields=outputFields;
	        setStringPath(stringPath);
	    }
	    
	    @Override
	    public String getFullIdentifier( JobConf conf )
	      {
	      return getPath().makeQualified( getFileSystem( conf ) ).toString();
	      }

	      /**
	       * Method getFileSystem returns the Hadoop FileSystem object.
	       *
	       * @param conf
	       * @return FileSystem
	       */
	      protected FileSystem getFileSystem( JobConf conf )
	      {
	      URI uriScheme = getURIScheme( conf );

	      FileSystem fileSystem;

	      try
	        {
	        // The filesystem is looked up by the scheme and authority only, and an IOException is
	        // rethrown as an unchecked TapException.
	        fileSystem = FileSystem.get( uriScheme, conf );
	        }
	      catch( IOException exception )
	        {
	        throw new TapException( "unable to get handle to get filesystem for: " + uriScheme.getScheme(), exception );
	        }

	      return fileSystem;
	      }

	      /**
	       * Method getURIScheme returns the URI scheme for this Tap.
	       *
	       * @param jobConf
	       * @return URI
	       */
	      public URI getURIScheme( JobConf jobConf )
	      {
	      // The cache is transient, so it is rebuilt from stringPath after the tap is deserialized
	      // on a task node.
	      if( cachedUri != null )
	        return cachedUri;

	      cachedUri = makeURIScheme( jobConf );

	      return cachedUri;
	      }

	      protected URI makeURIScheme( JobConf jobConf )
	      {
	      try
	        {
	        logger.debug( "handling path: {}", stringPath );

	        URI uriScheme = new Path( stringPath ).toUri();
	        String schemeString = uriScheme.getScheme();
	        String authority = uriScheme.getAuthority();

	        if( logger.isDebugEnabled() )
	          {
	          logger.debug( "found scheme: {}", schemeString );
	          logger.debug( "found authority: {}", authority );
	          }

	        if( schemeString != null && authority != null )
	          uriScheme = new URI( schemeString + "://" + ( uriScheme.getAuthority() ) );
	        else if( schemeString != null )
	          uriScheme = new URI( schemeString + ":///" );
	        else
	          uriScheme = getDefaultFileSystemURIScheme( jobConf );

	        logger.debug( "using uri scheme: {}", uriScheme );

	        return uriScheme;
	        }
	      catch( URISyntaxException exception )
	        {
	        throw new TapException( "could not determine scheme from path: " + getPath(), exception );
	        }
	      }

	      /**
	       * Method getPath returns the path of this Tap.
	       *
	       * @return Path
	       */
	      public Path getPath()
	      {
	        // Built once from stringPath and reused; like cachedUri it is rebuilt after
	        // deserialization.
	        if( cachedPath != null )
	          return cachedPath;

	        if( stringPath == null )
	          throw new IllegalStateException( "path not initialized" );

	        cachedPath = new Path( stringPath );

	        return cachedPath;
	      }

	      public URI getDefaultFileSystemURIScheme( JobConf jobConf )
	      {
	      return getDefaultFileSystem( jobConf ).getUri();
	      }

	      protected FileSystem getDefaultFileSystem( JobConf jobConf )
	      {
	      try
	        {
	        return FileSystem.get( jobConf );
	        }
	      catch( IOException exception )
	        {
	        throw new TapException( "unable to get handle to underlying filesystem", exception );
	        }
	      }

	      /** @see Tap#getModifiedTime(Object) */
	      @Override
	      public long getModifiedTime( JobConf conf )
	      {
	      // Reports the current clock, so the tap looks freshly modified every time it is asked.
	      return System.currentTimeMillis();
	      }

	      @Override
	      public boolean resourceExists( JobConf conf ) {
	          // Returns true without touching the filesystem, so createResource never creates
	          // anything.
	          return true;
	      }
	      /** @see Tap#deleteResource(Object) */
	      @Override
	      public boolean deleteResource( JobConf conf ) throws IOException
	      {
	      if( logger.isDebugEnabled() )
	          logger.debug( "deleting: {}", getFullIdentifier( conf ) );

	      // The qualified path is used only to detect the root (depth 0), which is never deleted.
	      Path fullPath = new Path( getFullIdentifier( conf ) );

	      // do not delete the root directory
	      if( fullPath.depth() == 0 )
	        return true;

	      FileSystem fileSystem = getFileSystem( conf );

	      try
	        {
	        // Deletes recursively, using the unqualified path against the filesystem chosen by the
	        // URI scheme.
	        return fileSystem.delete( getPath(), true );
	        }
	      catch( NullPointerException exception )
	        {
	        // hack to get around npe thrown when fs reaches root directory
	        return true;
	        }
	      }

	      /** @see Tap#createResource(Object) */
	      @Override
	      public boolean createResource( JobConf conf ) throws IOException
	      {
	      if( resourceExists( conf ) )
	        return true;

	      return resourceExists( conf );
	      }

	      /**
	       * Method openForRead creates a new {@link cascading.tuple.TupleEntryIterator} instance.
	       *
	       * @param flowProcess
	       * @param input
	       * @return TupleEntryIterator
	       * @throws IOException
	       */
	      @Override
	      public TupleEntryIterator openForRead( FlowProcess flowProcess, RecordReader input ) throws IOException
	      {
	      // The scheme attached to this tap turns each key/value pair from the reader into a
	      // tuple.
	      return new HadoopTupleEntrySchemeIterator( flowProcess, this, input );
	      }

	      /**
	       * Method openForWrite creates a new {@link cascading.tuple.TupleEntryCollector} instance.
	       *
	       * @param flowProcess
	       * @param output
	       * @return TupleEntryCollector
	       * @throws IOException
	       */
	      @Override
	      public TupleEntryCollector openForWrite( FlowProcess flowProcess, OutputCollector output ) throws IOException
	      {
	      // A tap built with sink false cannot be written to and fails here before any collector
	      // exists.
	      if( !isSink() )
	        throw new TapException( "this tap may not be used as a sink, no TableDesc defined" );

	      return new HadoopTupleEntrySchemeCollector( flowProcess, (Tap) this, output );
	      }

	      public boolean isSink()
	      {
	      return sink;
	      }

	      @Override
	      public String getIdentifier()
	      {
	      // A random UUID per instance, so two taps on the same path still have different
	      // identifiers.
	      return identifier;
	      }
	      
	      @Override
	      public void sourceConfInit( FlowProcess process, JobConf conf )
	      {
	    	// start and end tags are built from the tag name
			conf.set("xmlinput.start", "<"+tagName+">");
			// E.g. tagName "book" yields start "<book>" and end "</book>", which bound each record
			// read.
			conf.set("xmlinput.end", "</"+tagName+">");

	        Path qualifiedPath = new Path( getFullIdentifier( conf ) );

	        // Compares against paths already registered in this conf, so adding the same qualified
	        // path twice throws TapException.
	        for( Path exitingPath : XMLInputFormat.getInputPaths( conf ) )
	          {
	          if( exitingPath.equals( qualifiedPath ) )
	            throw new TapException( "may not add duplicate paths, found: " + exitingPath );
	          }

	        XMLInputFormat.addInputPath( conf, qualifiedPath );

	        // Runs after the input path is added, so the scheme's conf setup sees it; local mode
	        // is decided only after both.
	        super.sourceConfInit( process, conf );
	        forceLocalMode( conf, qualifiedPath, "forcing job to local mode, via source: " );
	        TupleSerialization.setSerializations( conf );
	      }
	      
	      private void forceLocalMode( JobConf conf, Path qualifiedPath, String message )
	      {
	      String scheme = getLocalModeScheme( conf, "file" );
	      String jobTracker = conf.get( "mapred.job.tracker", "" );

	      // Switches only when the job is not already local and the path's scheme equals the
	      // local-mode scheme (default "file"); e.g. "file:/tmp/in" with tracker "jt:9001" sets
	      // "local".
	      if( !jobTracker.equalsIgnoreCase( "local" ) && qualifiedPath.toUri().getScheme().equalsIgnoreCase( scheme ) )
	        {
	        if( logger.isInfoEnabled() )
	          logger.info( message + this.toString() );

	        conf.set( "mapred.job.tracker", "local" );
	        }
	      }

	      /**
	       * Method getLocalModeScheme returns the configured URI scheme that forces local mode,
	       * or the given default value if none is set.
	       *
	       * @param conf
	       * @param defaultValue
	       * @return String
	       */
	      protected static String getLocalModeScheme( JobConf conf, String defaultValue )
	      {
	      // The scheme that forces local mode can be overridden per job through this key.
	      return conf.get( LOCAL_MODE_SCHEME, defaultValue );
	      }

	      protected void setStringPath( String stringPath )
	      {
	    	  // Path and URI caches are not cleared here, so a new path only takes effect on an
	    	  // instance that has not resolved them yet.
	    	  this.stringPath = Util.normalizeUrl( stringPath );
	      }
	      
	      /*
	       * (non-Javadoc)
	       * @see cascading.tap.Tap#sinkConfInit(java.lang.Object)
	       */
	      @Override
	      public void sinkConfInit( FlowProcess process, JobConf conf )
	      {
	        Path qualifiedPath = new Path( getFullIdentifier( conf ) );
	        // Unlike the source side, the tag name is passed bare; whatever reads "xmlTag.start"
	        // does its own wrapping.
	        conf.set("xmlTag.start",tagName);
	        if( outputFields != null )
	          conf.set("xml.outputFields",outputFields);
	        if( startTag != null )
	          conf.set("xmlStart.tag", startTag);
	        // The output path is set before super.sinkConfInit so the scheme's sink setup runs
	        // with it in place.
	        XMLOutputFormat.setOutputPath( conf, qualifiedPath );

	        super.sinkConfInit( process, conf );
	        forceLocalMode( conf, qualifiedPath, "forcing job to local mode, via sink: " );
	        TupleSerialization.setSerializations( conf );
	      }
}
