/*
 * Builds the job's input paths from one path string and checks the combine setup while a Hadoop
 * source job is being configured. The string takes one of three forms. It can be "base?listFile",
 * where the list file names the inputs. It can be a directory, whose non-underscore subdirectories
 * become the inputs. Failing both, it is read as a comma-separated list of paths. Each chosen path
 * is qualified against the filesystem of the string's URI scheme, rejected if the job already has
 * it, added, and may switch the job tracker to local. The Path and URI scheme are built lazily
 * from stringPath, so setStringPath must run first, as every constructor does.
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

public class CustomCombineTap extends Tap<JobConf, RecordReader, OutputCollector> {

    /**
     * Configuration key naming which URI scheme counts as local; setLocalJobTracker falls back to
     * "file" when it is unset.
     */
    public static final String         LOCAL_MODE_SCHEME = "cascading.hadoop.localmode.scheme";
    protected String                   stringPath;
    /**
     * Computed once by getURIScheme; being transient, it is null again after Java deserialization
     * and is then recomputed.
     */
    private transient URI              cachedUriScheme;
    private transient Path             cachedPath;
    /**
     * Random per instance, so two taps built on the same path still report different identifiers.
     */
    private final String               identifier        = UUID.randomUUID().toString();
    /**
     * Static, so the value parsed by the most recent sourceConfInit in this JVM is what every
     * instance sees.
     */
    public static long                 max_split_size    = 1342717728L; // default, replaced from MAX_SPLIT_SIZE_KEY in sourceConfInit

    /**
     * Read from the job configuration in sourceConfInit and parsed as a long.
     */
    public static final String         MAX_SPLIT_SIZE_KEY= "combined.max.split.size";
    private String				       confKeys;
    private String				       confValues;

    public CustomCombineTap( Scheme scheme, String stringPath ) {
        super( scheme );
        setStringPath( stringPath );
    }

    /**
     * The middle argument is not read.
     */
    public CustomCombineTap( Scheme scheme, String unused, String stringPath ) {
        super( scheme );
        setStringPath( stringPath );
    }

    /**
     * The pattern becomes the path string, and the key and value lists are kept until
     * sourceConfInit copies them into the job configuration.
     */
    public CustomCombineTap( Scheme scheme, String listKey, String listValue, String pattern ) {
        super( scheme );
        this.confKeys = listKey;
        this.confValues = listValue;
        setStringPath( pattern );
    }
    
    @Override
    public String getFullIdentifier( JobConf conf ) {
        // makeQualified adds the filesystem's scheme and authority, and resolves a relative path
        // against that filesystem's working directory.
        return getPath().makeQualified( getFileSystem( conf ) ).toString();
    }

    /**
     * The filesystem is chosen from the reduced URI scheme rather than from the full path; an
     * IOException is wrapped as a TapException.
     */
    protected FileSystem getFileSystem( JobConf conf ) {
        URI scheme = getURIScheme( conf );

        try {
            return FileSystem.get( scheme, conf );
        }
        catch( IOException e ) {
            throw new TapException( "unable to get handle to get filesystem for: " + scheme.getScheme(), e );
        }
    }

    public URI getURIScheme( JobConf jobConf ) {
        if( cachedUriScheme != null )
            return cachedUriScheme;

        cachedUriScheme = makeURIScheme( jobConf );

        return cachedUriScheme;
    }

    /**
     * Reduces the path string to just scheme and authority so FileSystem.get can pick the
     * filesystem. A path with no scheme uses the job's default filesystem URI. A "har:/" string is
     * kept whole as the URI.
     */
    protected URI makeURIScheme( JobConf jobConf ) {
        try {
            URI uriScheme = null;

            if( stringPath.trim().startsWith( "har:/" ) ) // preserve hadoop
                // archive path
                uriScheme = new URI( stringPath );
            else {
                uriScheme = new Path( stringPath ).toUri();

                String schemeString = uriScheme.getScheme();
                String authority = uriScheme.getAuthority();

                if( schemeString != null && authority != null )
                    uriScheme = new URI( schemeString + "://" + uriScheme.getAuthority() );
                else if( schemeString != null )
                    uriScheme = new URI( schemeString + ":///" );
                else
                    uriScheme = getDefaultFileSystemURIScheme( jobConf );
            }

            return uriScheme;
        }
        catch( URISyntaxException exception ) {
            throw new TapException( "could not determine scheme from path: " + getPath(), exception );
        }
    }

    /**
     * Throws IllegalStateException when no path string has been set; otherwise the first Path
     * built is reused.
     */
    public Path getPath() {
        if( cachedPath != null )
            return cachedPath;

        if( stringPath == null )
            throw new IllegalStateException( "path not initialized" );

        cachedPath = new Path( stringPath );

        return cachedPath;
    }

    public URI getDefaultFileSystemURIScheme( JobConf jobConf ) {
        return getDefaultFileSystem( jobConf ).getUri();
    }

    protected FileSystem getDefaultFileSystem( JobConf jobConf ) {
        try {
            return FileSystem.get( jobConf );
        }
        catch( IOException exception ) {
            throw new TapException( "unable to get handle to underlying filesystem", exception );
        }
    }

    @Override
    public long getModifiedTime( JobConf conf ) {
        return System.currentTimeMillis();
    }

    @Override
    public boolean resourceExists( JobConf conf ) {
        return true;
    }

    @Override
    public boolean deleteResource( JobConf conf ) throws IOException {
        // A depth of zero means the qualified path is a filesystem root, which is reported as
        // deleted without touching it.
        if( new Path( getFullIdentifier( conf ) ).depth() == 0 )
            return true;

        FileSystem fileSystem = getFileSystem( conf );

        try {
            // The second argument makes the delete recursive, removing the whole tree under the
            // path.
            return fileSystem.delete( getPath(), true );
        }
        catch( NullPointerException e ) {
            return true;
        }
    }

    @Override
    public boolean createResource( JobConf conf ) {
        if( resourceExists( conf ) )
            return true;

        return resourceExists( conf );
    }

    @Override
    public TupleEntryIterator openForRead( FlowProcess<? extends JobConf> flowProcess, RecordReader input ) throws IOException {
        // The framework supplies the record reader; the iterator hands each record to the scheme's
        // source method to become a tuple.
        return new HadoopTupleEntrySchemeIterator( flowProcess, this, input );
    }

    @Override
    public TupleEntryCollector openForWrite( FlowProcess<? extends JobConf> flowProcess, OutputCollector output ) throws IOException {
        if( !isSink() )
            throw new TapException( "this tap may not be used as a sink, no TableDesc defined" );

        return new HadoopTupleEntrySchemeCollector( flowProcess, (Tap) this, output );
    }

    public boolean isSink() {
        return false;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void sourceConfInit( FlowProcess<? extends JobConf> process, JobConf conf ) {
        
        // confKeys and confValues are given only to the four-argument constructor. values needs at
        // least as many entries as keys; extra values are ignored.
        if (this.confKeys != null) {
            // String.split drops trailing empty strings, so "a,b," gives two keys.
            String keys[]   = this.confKeys.split(",");
            String values[] = this.confValues.split(",");

            for(int i = 0; i < keys.length ; i++){
                conf.set(keys[i], values[i]);
            }
        }
        
        String pathv = getPath().toString();

        // Three branches. With "?", the list file after it names the inputs and the part before it
        // is not used. Otherwise an existing directory contributes its subdirectories. Failing
        // that, the string is split on commas. For "/a,/b", getSubDirectory normally finds no
        // directory with that literal name, so "/a" and "/b" are added.
        if( pathv.contains( "?" ) )
        {
            String splitpath[] = pathv.split( "\\?" );
            // Only the text between the first and second "?" is taken as the list file path.
            ArrayList filePaths = getReferenceFiles( splitpath[ 1 ] );

            if( filePaths.size() > 0 )
            {
                for( int i = 0; i < filePaths.size(); i++ )
                {
                    // Each entry is qualified against the filesystem of the tap's own URI scheme
                    // before it is compared and added.
                    Path path = new Path( getFullIdentifier( conf, (String) filePaths.get( i ) ) );
                    // Re-read on every iteration, so paths added earlier in this loop, or already
                    // present in the job, count as duplicates; a repeat aborts setup with a
                    // TapException.
                    Path[] inputPaths = FileInputFormat.getInputPaths( conf );

                    // no duplicates
                    for( Path inputPath : inputPaths )
                    {
                        if( inputPath.equals( path ) )
                            throw new TapException( "may not add duplicate paths, found: " + inputPath );
                    }

                    FileInputFormat.addInputPath( conf, path );
                    setLocalJobTracker( conf, path );
                }
            }
        }
        else
        {
            // Empty when pathv is not an existing directory on the default filesystem, or has no
            // directory children whose names lack a leading "_".
            ArrayList filePaths = getSubDirectory( pathv );

            if( filePaths.size() > 0 )
            {
                for( int i = 0; i < filePaths.size(); i++ )
                {
                    Path path = new Path( getFullIdentifier( conf, (String) filePaths.get( i ) ) );
                    Path[] inputPaths = FileInputFormat.getInputPaths( conf );

                    // no duplicates
                    for( Path inputPath : inputPaths )
                    {
                        if( inputPath.equals( path ) )
                            throw new TapException( "may not add duplicate paths, found: " + inputPath );
                    }

                    FileInputFormat.addInputPath( conf, path );
                    setLocalJobTracker( conf, path );
                }
            }
            else
            {
                // A single path with no commas also lands here when it names a file, or a
                // directory without qualifying subdirectories.
                String paths[] = pathv.split( "," );

                for( int i = 0; i < paths.length; i++ )
                {
                    Path path = new Path( getFullIdentifier( conf, paths[ i ] ) );
                    Path[] inputPaths = FileInputFormat.getInputPaths( conf );

                    // no duplicates
                    for( Path inputPath : inputPaths )
                    {
                        if( inputPath.equals( path ) )
                            throw new TapException( "may not add duplicate paths, found: " + inputPath );
                    }

                    FileInputFormat.addInputPath( conf, path );
                    setLocalJobTracker( conf, path );
                }
            }
        }

        // Runs after the inputs are added; the base Tap passes the call to the scheme's
        // sourceConfInit, which sets the input format.
        super.sourceConfInit( process, conf );
        TupleSerialization.setSerializations( conf );

        // Job setup fails with IllegalArgumentException when this check reports that the
        // individual input format is missing.
        if( !CombineFileRecordReaderWrapper.individualInputFormatSet( conf ) )
            throw new IllegalArgumentException( "the job configuration does not have the " + "individual input format set on a CombineHfs" );

        // Falls back to the field's default when the key is absent, and a non-numeric value throws
        // NumberFormatException. The result is written to both this class's static and
        // CombineTap's static.
        max_split_size = CombineTap.max_split_size = Long.parseLong( conf.get( MAX_SPLIT_SIZE_KEY, "1342717728" ) );
    }

    /**
     * Sets mapred.job.tracker to "local" only when the path's scheme equals the local-mode scheme
     * (ignoring case) and the tracker is not already local. Paths come from getFullIdentifier,
     * which qualifies them, so they carry a scheme.
     */
    private static void setLocalJobTracker( JobConf conf, Path path ) {
        String localuri = getLocalModeScheme( conf, "file" );

        if( !conf.get( "mapred.job.tracker", "" ).equalsIgnoreCase( "local" ) && path.toUri().getScheme().equalsIgnoreCase( localuri ) )
            conf.set( "mapred.job.tracker", "local" );
    }

    protected static String getLocalModeScheme( JobConf conf, String defaultValue ) {
        return conf.get( LOCAL_MODE_SCHEME, defaultValue );
    }

    /**
     * Strings starting with "har:/" are kept verbatim and all others go through Util.normalizeUrl;
     * a null argument fails at trim with a NullPointerException.
     */
    protected void setStringPath( String stringPath ) {
        if( stringPath.trim().startsWith( "har:/" ) )
            this.stringPath = stringPath;
        else
            this.stringPath = Util.normalizeUrl( stringPath );
    }

    @Override
    public void sinkConfInit( FlowProcess<? extends JobConf> process, JobConf conf ) {
        // do nothing
    }

    /**
     * Reads the list file from the default file system of a fresh Configuration, not the job's.
     * Each non-blank line is split on commas. An entry that exists is replaced by its
     * subdirectories, or kept as is when it has none; an entry that does not exist is dropped. Any
     * exception is thrown as a TapException.
     */
    public ArrayList getReferenceFiles( String listFilePath )
    {
        ArrayList listPath = new ArrayList();
        Configuration config = new Configuration();
        FSDataInputStream fSDataInputStream = null;
        try
        {
            FileSystem fs = FileSystem.get( config );
            Path seqFile = new Path( listFilePath );

            // A missing list file, or a directory in its place, yields an empty list, so
            // sourceConfInit adds no inputs.
            if( !fs.isFile( seqFile ) )
                return listPath;
            else
            {
                fSDataInputStream = fs.open( seqFile );

                if( fSDataInputStream != null )
                {
                    String currentLine;

                    while( ( currentLine = fSDataInputStream.readLine() ) != null )
                    {
                        if( !currentLine.trim().equals( "" ) )
                        {
                            // Example: the line "/t1, /t2", where /t1 has subdirectories p1 and p2
                            // and /t2 has none, gives "/t1/p1", "/t1/p2" and "/t2"; trimming
                            // removes the space.
                            String tables[] = currentLine.split( "," );

                            for( int i = 0; i < tables.length; i++ )
                            {
                                if( fs.exists( new Path( tables[ i ].trim() ) ) )
                                {
                                    ArrayList subDirs = getSubDirectory( tables[ i ].trim() );

                                    if( subDirs.size() == 0 )
                                        listPath.add( tables[ i ].trim() );
                                    else
                                    {
                                        for( int j = 0; j < subDirs.size(); j++ )
                                            listPath.add( subDirs.get( j ) );
                                    }
                                }
                            }
                        }
                    }

                    fSDataInputStream.close();

                    return listPath;
                }
                else
                    return listPath;
            }
        }
        catch( Exception e )
        {
            // On failure the stream is closed here; on success it is closed just before the list
            // is returned.
            org.apache.hadoop.io.IOUtils.closeStream( fSDataInputStream );
            throw new TapException( "unable to read reference file: " + listFilePath, e );
        }
    }

    public String getFullIdentifier( JobConf conf, String stringPath ) {
        Path pathv = new Path( stringPath );
        // Qualifies any given string against the filesystem of the tap's own URI scheme, not
        // against the string's own scheme.
        return pathv.makeQualified( getFileSystem( conf ) ).toString();
    }

    /**
     * Lists only direct child directories whose names do not start with "_", without recursing;
     * files are skipped. A child is returned as dirPath + "/" + name, e.g. "/in" with "part1"
     * gives "/in/part1". A path of another filesystem gives an empty list; a failed listing throws.
     */
    public ArrayList getSubDirectory( String dirPath )
    {
        ArrayList listPath = new ArrayList();

        try
        {
            Configuration conf = new Configuration();
            FileSystem fs;

            fs = FileSystem.get( conf );
            Path pathv = new Path( dirPath );

            // A file, or a path that does not exist, leaves the list empty.
            if( fs.exists( pathv ) && !fs.isFile( pathv ) )
            {
                FileStatus[] status = fs.listStatus( pathv );

                for( int i = 0; i < status.length; i++ )
                {
                    FileStatus itemfile = status[ i ];

                    if( itemfile.isDir() && !itemfile.getPath().getName().startsWith( "_" ) )
                        listPath.add( dirPath + "/" + itemfile.getPath().getName() );
                }
            }
        }
        catch( IOException e )
        {
            throw new TapException( "unable to list subdirectories of: " + dirPath, e );
        }
        catch( Exception e )
        {
            return listPath;
        }

        return listPath;
    }
}
