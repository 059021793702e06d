/*
 * Writes each task's output as one XML document. When the writer is created it emits an XML
 * declaration and an opening root element. Each tuple then becomes one record element, with a
 * child element per configured field name, and close writes the closing root element. The root
 * name, record name and comma-separated field names come from the job configuration. Output file
 * names replace the part of the task name before its single '-' with the hgrid247- prefix.
 */
package cascading.solusi247.xml;

import cascading.tuple.Tuple;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.lib.MultipleTextOutputFormat;
import org.apache.hadoop.util.Progressable;

public class XMLOutputFormat extends MultipleTextOutputFormat<Text, Tuple>
{
    /**
     * Configuration key for the record element name.
     */
    public static final String XML_START_TAG_KEY = "xmlTag.start";
    /**
     * Configuration key for the root element name.
     */
    public static final String XML_START_TAG = "xmlStart.tag";
    /**
     * Configuration key for the comma-separated field names, matched to tuple positions in order.
     */
    public static final String XML_OUTPUT_FIELDS = "xml.outputFields";

    @Override
    public RecordWriter getRecordWriter( FileSystem ignored, JobConf job, String name, Progressable progress )
        throws IOException {

        // The task's output path under the leaf name generated below.
        Path file = FileOutputFormat.getTaskOutputPath( job, generateLeafFileName( name ) );
        FileSystem fs = file.getFileSystem( job );
        FSDataOutputStream fileOut = fs.create( file, progress );
        String recordTag = job.get( XML_START_TAG_KEY );
        String outputFields = job.get( XML_OUTPUT_FIELDS );
        String startTag = job.get( XML_START_TAG );
        return new XMLRecordWriter( fileOut, startTag, recordTag, outputFields );
    }

    /**
     * "part-00000" splits into two pieces and becomes "hgrid247-00000". A name with no '-' or with
     * more than one, such as "a-b-c", is kept whole after the prefix.
     */
    @Override
    protected String generateLeafFileName( String name ) {

        String prefix = "hgrid247-";
        String fileName = prefix;
        String split[] = name.split( "-" );
        if( split.length == 2 ) {
            fileName = fileName + split[1];
        } else {
            fileName = fileName + name;
        }
        return fileName;

    }

    /**
     * Same naming rule as generateLeafFileName; the key and values do not affect the file name.
     */
    @Override
    protected String generateFileNameForKeyValue( Text key, Tuple values, String name ) {

        String prefix = "hgrid247-";
        String fileName;
        String split[] = name.split( "-" );
        if( split.length == 2 ) {
            fileName = prefix + split[1];
        } else {
            fileName = prefix + name;
        }
        return fileName;
    }

    /**
     * Writes each tuple as an XML record element with one child element per configured output field.
     */
    public static class XMLRecordWriter implements RecordWriter<Text, Tuple>
    {

        private DataOutputStream out;
        private String recordTag, fieldList;
        /**
         * Element names by tuple position, from splitting the field list on commas.
         */
        private String[] fieldNames;
        private String rootTag;

        public XMLRecordWriter( DataOutputStream fileOut, String startTag, String rowTag, String fields ) {
            try
                {
                    out = fileOut;
                    rootTag = startTag;
                    recordTag = rowTag;
                    fieldList = fields;

                    // A null field list throws here, and the rethrow below passes that failure to
                    // the caller.
                    fieldNames = fieldList.split( "," );
                    String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
                    // writeBytes keeps only the low byte of each char, so this fixed markup relies
                    // on ASCII tag names.
                    out.writeBytes( xmlVersion );
                    out.writeBytes( "<" + startTag + ">\n" );
                }
            catch( Throwable t )
                {
                    throw rethrow( t );
                }
        }

        @Override
        public synchronized void write( Text key, Tuple values ) {
            try
                {

                    // Only tuples with a null key are written; any other call writes nothing.
                    if( ( key == null ) && ( values instanceof Tuple ) ) {
                        Tuple currentVal = values;

                        out.writeBytes( "  <" + recordTag + ">\n" );
                        String out1;
                        // Field i is named fieldNames[i], so a tuple with more values than names
                        // throws ArrayIndexOutOfBoundsException. For example, fields "id,name" and
                        // tuple (7, "A&B") give <id>7</id> and <name>A&amp;B</name>.
                        for( int i = 0; i < currentVal.size(); i++ ) {
                            out1 = "    <" + fieldNames[i] + ">" + escapeText( currentVal.getString( i ) ) + "</" + fieldNames[i]
                                + ">\n";
                            // Field lines are encoded as UTF-8, so value text beyond ASCII is
                            // kept, unlike with writeBytes.
                            byte[] bytes = out1.getBytes( "UTF-8" );
                            out.write( bytes, 0, bytes.length );
                        }
                        out.writeBytes( "  </" + recordTag + ">\n" );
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
                        // The finally closes the stream even if writing the closing root tag
                        // fails.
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
         * Replaces the three characters that cannot appear raw in element text. A null passes
         * through and then shows up as "null" when concatenated.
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

        private static <T extends Throwable> RuntimeException rethrow( final Throwable t ) throws T {
            throw (T)t; // rely on vacuous cast
        }

    }
}
