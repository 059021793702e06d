/*
 * Reads XML-like records from Hadoop input files, where each record runs from a configured start
 * tag to a configured end tag. getSplits opens each uncompressed file and scans it for end tags.
 * It cuts a split once at least splitSize bytes have passed, so every split but the last ends just
 * after an end tag; a compressed file becomes one whole-file split. Splits go to active task
 * tracker hosts in round-robin order. The fields markPos and bytePos are state shared between
 * getSplits and scanForTag, which getSplits resets for each file. XMLRecordReader then returns
 * each record, keyed by its byte offset.
 */
package cascading.solusi247.xml;

import cascading.solusi247.utility.Helper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.hadoop.fs.BlockLocation;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.Seekable;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.ClusterStatus;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;

public class XMLInputFormat extends TextInputFormat
{

    /**
     * Configuration keys holding the record start and end tag text; both are turned into UTF-8
     * bytes before matching.
     */
    public static final String START_TAG_KEY = "xmlinput.start";
    public static final String END_TAG_KEY = "xmlinput.end";
    /**
     * Offset from which the next scanForTag call resumes counting; getSplits advances it after
     * each scan.
     */
    private long markPos;
    /**
     * Running byte offset kept by scanForTag; after a successful scan it is just past the end tag.
     */
    private long bytePos;
    /**
     * Minimum split length in bytes: a split is cut at the first end tag reached once this many
     * bytes have built up since the last cut.
     */
    private long splitSize = 300;

    /**
     * Only files with no matching compression codec are split, because a codec stream has to be
     * decoded from its beginning.
     */
    @Override
    protected boolean isSplitable( FileSystem fs, Path file ) {
        CompressionCodecFactory compressionCodecs = new CompressionCodecFactory( fs.getConf() );
        CompressionCodec codec = compressionCodecs.getCodec( file );
        if( codec == null ) {
            return true;
        }
        return false;
    }

    @Override
    public RecordReader getRecordReader( InputSplit is, JobConf jc, Reporter rpt ) {
        // The reader's IOException is rethrown unchecked, since this method declares no checked
        // exceptions.
        try
            {
                return new XMLRecordReader( (FileSplit)is, jc );

            }
        catch( IOException ex )
            {

                throw rethrow( ex );
            }
    }

    /**
     * Reads forward from the current stream position until the tag is fully matched. bytePos
     * carries on from markPos, so on a true return it is the file offset just past the tag's last
     * byte. Returns false at end of stream; a read error is thrown.
     */
    private boolean scanForTag( byte[] tag, FSDataInputStream fsin ) {

        // Length of the prefix of tag matched so far.
        int matchedChars = 0;
        bytePos = markPos;
        try
            {

                while( true )
                    {

                        int b = fsin.read();

                        // bytePos advances once per read call, including the final call that
                        // returns -1.
                        bytePos++;

                        if( b == -1 )
                            return false;

                        // read returns 0 to 255, so the signed tag byte is masked before
                        // comparing; for example byte -61 becomes 195.
                        if( b == ( tag[matchedChars] & 0xff ) ) {
                            matchedChars++;
                            if( matchedChars == tag.length )
                                return true;
                        } else {
                            // A mismatch drops the partial match, and matching restarts from the
                            // tag's first byte on the next read.
                            matchedChars = 0;
                        }
                    }

            }
        catch( Exception ex )
            {

                throw rethrow( ex );
            }
    }

    @Override
    public InputSplit[] getSplits( JobConf jc, int numSplits ) {

        try
            {
                // If the end tag is unset, jc.get returns null and getBytes throws; the catch
                // below rethrows that failure.
                byte[] endTag = jc.get( END_TAG_KEY ).getBytes( "UTF-8" );

                FileStatus[] files = listStatus( jc );
                // Never empty: with no active trackers it holds one empty name.
                String hostName[] = getTrackerNames( jc );
                FileSystem fs = FileSystem.get( jc );
                List<InputSplit> splits = new ArrayList<InputSplit>();
                // Declared outside the file loop, so round-robin host assignment carries on from
                // one file to the next.
                int index = 0;
                for( FileStatus file : files ) {
                    long len = file.getLen();
                    BlockLocation[] blkLocations = fs.getFileBlockLocations( file, 0, len );
                    collectHosts( blkLocations );

                    FSDataInputStream fsin = fs.open( file.getPath() );
                    long start = 0;
                    long end = 0;
                    boolean found = true;
                    // Reset for each file: scanForTag counts from markPos, which must match the
                    // new stream's starting offset of 0.
                    markPos = 0;
                    bytePos = 0;

                    // A compressed file becomes a single split covering its whole length.
                    if( !this.isSplitable( fs, file.getPath() ) )
                        {
                            splits.add( new FileSplit( file.getPath(), 0, len, new String[] { hostName[index] } ) );
                            index = nextIndex( index, hostName.length );
                        }
                    else
                        {

                            // Each pass scans to the next end tag. With splitSize 300 and end tags
                            // finishing at offsets 120, 250 and 410, the scans at 120 and 250 stay
                            // below 300 and cut nothing. At 410 the split [0, 410) is added and
                            // start moves to 410.
                            while( found ) {

                                found = scanForTag( endTag, fsin );
                                end = bytePos;
                                if( end - start >= splitSize ) {
                                    splits.add( new FileSplit( file.getPath(), start, end - start, new String[] { hostName[index] } ) );
                                    start = end;
                                    index = nextIndex( index, hostName.length );
                                }

                                // The stream is never rewound, so the next scan continues counting
                                // from where this one stopped.
                                markPos = bytePos;

                            }
                            // Bytes after the last cut, including a tail with no end tag, form a
                            // final split that may be shorter than splitSize.
                            if( start < end ) {
                                splits.add( new FileSplit( file.getPath(), start, end - start, new String[] { hostName[index] } ) );
                                index = nextIndex( index, hostName.length );
                            }
                        }
                    fsin.close();

                }

                InputSplit[] inputSplits = new InputSplit[splits.size()];
                for( int i = 0; i < splits.size(); i++ ) {
                    inputSplits[i] = splits.get( i );
                }
                return inputSplits;
            }
        catch( Throwable t )
            {
                // Any failure, checked IOExceptions included, propagates unchanged even though the
                // method declares none.
                throw rethrow( t );
            }
    }

    /**
     * used to get file blocks hosts.
     *
     * @param locations
     * @return
     */
    private String[] collectHosts( BlockLocation[] locations ) throws IOException {
        List<String> list = new ArrayList<String>();
        for( int i = 0; i < locations.length; i++ ) {
            BlockLocation location = locations[i];
            String[] hosts = location.getHosts();
            for( int j = 0; j < hosts.length; j++ ) {
                Helper.debug( getClass(), " host :" + hosts[j] );
                // Each host is kept once, in first-seen order; containsHost makes this a linear
                // search per host.
                if( !containsHost( hosts[j], list ) )
                    list.add( hosts[j] );
            }
        }
        String[] hostsList = new String[list.size()];
        for( int j = 0; j < list.size(); j++ ) {
            hostsList[j] = list.get( j );
        }
        return hostsList;
    }

    private static boolean containsHost( String host, List<String> list ) {
        for( int i = 0; i < list.size(); i++ ) {
            if( host.equals( list.get( i ) ) ) {
                return true;
            }

        }
        return false;
    }

    /**
     * A name like "tracker_node1:50060" yields "node1": the text before the first ':', then its
     * second '_' token. Throws if the cluster status cannot be fetched.
     */
    private static String[] getTrackerNames( JobConf conf )
    {
        String trackerNames[] = null;
        try
            {
                JobClient client = new JobClient( conf );
                ClusterStatus status = client.getClusterStatus( true );
                client.close();
                Collection c = status.getActiveTrackerNames();
                StringTokenizer st = null, st1 = null;
                int sizeName = c.size();
                // One slot per active tracker, filled in iteration order.
                trackerNames = new String[c.size()];
                // With no active trackers, a single empty name keeps hostName[index] valid for
                // index 0.
                if( sizeName == 0 )
                    {
                        trackerNames = new String[1];
                        trackerNames[0] = "";
                    }
                Iterator i = c.iterator();
                int j = 0;
                String tempString = "";
                while( i.hasNext() )
                    {
                        tempString = (String)i.next();
                        st = new StringTokenizer( tempString, ":" );
                        tempString = st.nextToken();

                        st1 = new StringTokenizer( tempString, "_" );
                        // Drops the text before the first '_'; a name with no second '_' token
                        // makes nextToken throw NoSuchElementException.
                        st1.nextToken();
                        tempString = st1.nextToken();
                        trackerNames[j++] = tempString;
                    }
            }
        catch( IOException ex )
            {
                throw rethrow( ex );
            }
        return trackerNames;

    }

    /**
     * Advances a round-robin index and wraps at size: with size 3 it goes 0, 1, 2, 0.
     */
    private static int nextIndex( int index, int size ) {

        index++;
        if( index >= size ) {
            index = 0;
        }
        return index;
    }

    /**
     * T is inferred as an unchecked type at each call, so a checked Throwable leaves without being
     * declared. The RuntimeException return type lets callers write throw rethrow(...), so the
     * compiler treats the branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow( final Throwable t ) throws T {
        throw (T)t; // rely on vacuous cast
    }

    /**
     * Iterates the records of one split. Each value is the bytes from a start tag through the next
     * end tag, and each key is the file offset of that start tag.
     */
    public static class XMLRecordReader implements RecordReader<LongWritable, Text>
    {

        private final byte[] startTag;
        private final byte[] endTag;
        private final long start;
        /**
         * Offset past which no new start tag is searched for; a record already begun is read to
         * its end tag even beyond it.
         */
        private final long end;
        /**
         * File offset of the next unread byte, advanced once for each byte consumed.
         */
        private long pos;
        private final DataInputStream fsin;
        /**
         * Collects the bytes of the current record; it is reset at the end of every next call that
         * finds a start tag.
         */
        private final DataOutputBuffer buffer = new DataOutputBuffer();
        /**
         * File offset of the current record's start tag, used as the key.
         */
        private long recordStable;

        public XMLRecordReader( FileSplit split, JobConf jc ) throws IOException {

            try
                {

                    // Both tags are required; if either is missing, construction fails.
                    if( jc.get( START_TAG_KEY ) != null && jc.get( END_TAG_KEY ) != null ) {
                        startTag = jc.get( START_TAG_KEY ).getBytes( "UTF-8" );
                        endTag = jc.get( END_TAG_KEY ).getBytes( "UTF-8" );
                    } else {
                        throw new RuntimeException( "Error! XML start and end tags unspecified!" );
                    }

                    start = split.getStart();
                    Path file = split.getPath();

                    FileSystem fsys = file.getFileSystem( jc );
                    CompressionCodecFactory compressionCodecs = new CompressionCodecFactory( jc );
                    final CompressionCodec codec = compressionCodecs.getCodec( file );
                    // A codec stream is read from the file's beginning without seeking; getSplits
                    // gives such files one split starting at offset 0.
                    if( codec != null ) {
                        FileInputFormat.LOG.info( "Reading compressed file " + file + "..." );
                        FSDataInputStream fileIn = fsys.open( file );
                        fsin = new DataInputStream( codec.createInputStream( fileIn ) );

                        if( file.toString().trim().endsWith( ".gz" ) ) {
                            // For gzip, end comes from the uncompressed size in the trailer. The
                            // mask reads the int as unsigned, so for example -1 becomes 4294967295
                            // rather than a negative length.
                            end = start + ( originalSize( file, fsys ) & 0xFFFFFFFFL );
                        } else {
                            // Other codecs give no known uncompressed length, so reading runs to
                            // the end of the stream and getProgress stays near zero.
                            end = Long.MAX_VALUE;
                        }
                    } else {
                        FileInputFormat.LOG.info( "Reading uncompressed file " + file + "..." );
                        FSDataInputStream fileIn = fsys.open( file );
                        // Uncompressed input seeks to the split's start, so only this split's
                        // bytes are searched for start tags.
                        fileIn.seek( start );
                        fsin = fileIn;
                        end = start + split.getLength();
                    }

                    recordStable = start;
                    pos = start;

                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }
        }

        @Override
        public boolean next( LongWritable key, Text value ) throws IOException {

            if( pos < end ) {
                // Searches for a start tag without buffering. It gives up at end of stream, or
                // once past end while not inside a partial match.
                if( readUntil( startTag, false ) ) {
                    // pos is now just past the start tag, so subtracting its length gives the
                    // tag's first byte; a 5-byte tag ending at pos 105 starts at 100.
                    recordStable = pos - startTag.length;
                    try
                        {
                            // The search consumed the start tag without buffering it, so it is
                            // written first to make the value a whole record.
                            buffer.write( startTag );
                            // Buffers up to and including the end tag and ignores end, so a record
                            // that starts in this split is returned whole.
                            if( readUntil( endTag, true ) ) {

                                key.set( recordStable );
                                value.set( buffer.getData(), 0, buffer.getLength() );

                                return true;
                            }
                        }
                    finally
                        {

                            // Of the streams opened above, only the plain file stream is Seekable.
                            // For it, pos must equal the stream's own position, or the byte count
                            // has drifted.
                            if( fsin instanceof Seekable ) {
                                if( pos != ( (Seekable)fsin ).getPos() ) {
                                    throw new RuntimeException( "bytes consumed error!" );
                                }

                            }
                            // Runs on every path after a start tag is found, so each record starts
                            // with an empty buffer.
                            buffer.reset();
                        }
                }
            }
            // Reached when pos is already past end, when no start tag remains, or when the stream
            // ends before the end tag.
            return false;
        }

        @Override
        public void close() {
            try
                {
                    fsin.close();
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }
        }

        @Override
        public float getProgress() {
            // Fraction of the split consumed: start 0, end 1000 and pos 250 give 0.25.
            return (float)( pos - start ) / ( end - start );
        }

        /**
         * Reads byte by byte until match has been fully seen. With withinBlock true, every byte
         * read is buffered and end is ignored. With it false, nothing is buffered and the search
         * may stop at end.
         */
        private boolean readUntil( byte[] match, boolean withinBlock ) {
            try
                {

                    // Length of the matched prefix of match. The stop check runs only when this is
                    // 0, so a start tag that begins before end but completes after it is still
                    // found.
                    int i = 0;
                    while( true ) {

                        int b = fsin.read();
                        // end of file:
                        if( b == -1 )
                            return false;
                        // Each consumed byte is counted, so getPos and the position check in next
                        // stay in step with the stream.
                        pos++;
                        // save to buffer:
                        if( withinBlock )
                            buffer.write( b );

                        // check if we're matching:
                        if( b == ( match[i] & 0xff ) ) {
                            i++;
                            if( i >= match.length )
                                return true;
                        } else
                            i = 0;
                        // see if we've passed the stop point:
                        if( !withinBlock && i == 0 && pos >= end )
                            return false;
                    }
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }

        }

        @Override
        public LongWritable createKey() {
            return new LongWritable();
        }

        @Override
        public Text createValue() {
            return new Text();
        }

        @Override
        public long getPos() {
            return pos;
        }

        /**
         * Reads gzip's last 4 bytes, the uncompressed size modulo 2^32, little-endian. For
         * example, bytes 0x10, 0x27, 0, 0 give 10000. A failed read is thrown.
         */
        public int originalSize( Path file, FileSystem fs )
        {
            FSDataInputStream fin;
            int fileSize = 0;
            try
                {
                    fin = fs.open( file );
                    // The gzip trailer ends with the 4-byte size field.
                    fin.seek( fs.getLength( file ) - 4 );
                    int c1 = fin.read();
                    int c2 = fin.read();
                    int c3 = fin.read();
                    int c4 = fin.read();
                    c4 <<= 24;
                    c3 <<= 16;
                    c2 <<= 8;
                    // The shifted parts do not overlap, so + and | combine them the same way.
                    fileSize = c4 | ( c3 + c2 ) + c1;
                    fin.close();
                }
            catch( Exception ex )
                {

                    ex.printStackTrace();
                    throw new RuntimeException( "unable to read the gzip size of " + file, ex );
                }
            return fileSize;
        }

        /**
         * The same unchecked rethrow as the outer class's, for use inside this nested class.
         */
        private static <T extends Throwable> RuntimeException rethrow( final Throwable t ) throws T {
            throw (T)t; // rely on vacuous cast
        }
    }
}
