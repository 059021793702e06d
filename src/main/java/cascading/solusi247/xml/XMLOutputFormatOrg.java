/*
 * Writes task output as one XML document per task file. It emits the XML declaration and root
 * element on creation, one record element per Tuple value with a child element per configured
 * field, and the closing root element on close. It extends FileOutputFormat directly, uses raw
 * types and writes to the task name unchanged. Otherwise it matches XMLOutputFormat's writer and
 * uses the same configuration keys.
 */
package cascading.solusi247.xml;

import cascading.tuple.Tuple;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.Progressable;

public class XMLOutputFormatOrg extends FileOutputFormat
{
    /**
     * Same configuration keys as XMLOutputFormat: record element name, root element name and
     * comma-separated field names.
     */
    public static final String XML_START_TAG_KEY = "xmlTag.start";
    public static final String XML_START_TAG = "xmlStart.tag";
    public static final String XML_OUTPUT_FIELDS = "xml.outputFields";

    public RecordWriter getRecordWriter( FileSystem ignored, JobConf job, String name, Progressable progress )
        throws IOException {

        // The task name is used as the file name without change.
        Path file = FileOutputFormat.getTaskOutputPath( job, name );
        FileSystem fs = file.getFileSystem( job );
        FSDataOutputStream fileOut = fs.create( file, progress );
        String recordTag = job.get( XML_START_TAG_KEY );
        String outputFields = job.get( XML_OUTPUT_FIELDS );
        String startTag = job.get( XML_START_TAG );

        return new XMLRecordWriter( fileOut, startTag, recordTag, outputFields );
    }

    /**
     * Writes each tuple as an XML record element with one child element per configured output field.
     */
    public static class XMLRecordWriter implements RecordWriter
    {

        private DataOutputStream out;
        private String recordTag, fieldList;
        private String[] fieldNames;
        private String rootTag;

        public XMLRecordWriter( DataOutputStream fileOut, String startTag, String rowTag, String fields ) {
            try
                {
                    out = fileOut;
                    rootTag = startTag;
                    recordTag = rowTag;
                    fieldList = fields;

                    // Field names by tuple position; a null field list throws here and is
                    // rethrown.
                    fieldNames = fieldList.split( "," );
                    String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
                    // writeBytes keeps only the low byte of each char, so the fixed markup relies
                    // on ASCII names.
                    out.writeBytes( xmlVersion );
                    out.writeBytes( "<" + startTag + ">\n" );
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }

        }

        @Override
        public synchronized void write( Object key, Object value ) {
            try
                {

                    // Writes only when the key is null and the value is a Tuple; anything else is
                    // dropped without error.
                    if( ( key == null ) && ( value instanceof Tuple ) ) {
                        Tuple currentVal = (Tuple)value;
                        if( currentVal instanceof Tuple ) {

                            out.writeBytes( "  <" + recordTag + ">\n" );
                            String out1;
                            // Field i is named fieldNames[i], so a tuple longer than the name list
                            // throws ArrayIndexOutOfBoundsException. For example, fields "a,b" and
                            // tuple ("x<y", 2) give <a>x&lt;y</a> and <b>2</b>.
                            for( int i = 0; i < currentVal.size(); i++ ) {
                                out1 = "    <" + fieldNames[i] + ">" + escapeText( currentVal.getString( i ) ) + "</" + fieldNames[i]
                                    + ">\n";
                                // UTF-8 encoding keeps non-ASCII value text intact.
                                byte[] bytes = out1.getBytes( "UTF-8" );
                                out.write( bytes, 0, bytes.length );
                            }
                            out.writeBytes( "  </" + recordTag + ">\n" );
                        } else {
                            out.write( ( currentVal ).toString().getBytes( "UTF-8" ) );
                        }
                    }
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }

        }

        @Override
        public synchronized void close( Reporter rptr ) {
            try
                {
                    try
                    {
                        // The closing root tag is written first, and the finally closes the stream
                        // even if that write fails.
                        out.writeBytes( "</" + rootTag + ">\n" );
                    }
                    finally
                    {
                        out.close();
                    }
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }
        }

        /**
         * Escapes &, < and >, which covers element text. A null is returned as is and then appears
         * as "null" in the line.
         */
        private static String escapeText( String text ) {
            if( text == null )
                return null;
            StringBuilder sb = new StringBuilder( text.length() );
            for( int i = 0; i < text.length(); i++ ) {
                char c = text.charAt( i );
                switch( c ) {
                    case '&': sb.append( "&amp;" ); break;
                    case '<': sb.append( "&lt;" ); break;
                    case '>': sb.append( "&gt;" ); break;
                    default: sb.append( c );
                }
            }
            return sb.toString();
        }

        /**
         * Rethrows any Throwable unchecked; the return type lets callers write throw rethrow(...).
         */
        private static <T extends Throwable> RuntimeException rethrow( final Throwable t ) throws T {
            throw (T)t; // rely on vacuous cast
        }

    }
}
