/*
 * Declares an OutputFormat whose output check does nothing and whose getRecordWriter returns null.
 * It also declares an inner writer for DBWritable keys whose write and close do nothing.
 */
package cascading.solusi247.xml;

import cascading.jdbc.db.DBWritable;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputFormat;
import org.apache.hadoop.mapred.RecordWriter;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.Progressable;

public class XMLOutputFormat1 implements OutputFormat
{

    @Override
    public void checkOutputSpecs( FileSystem fs, JobConf job ) {

    }

    @Override
    public RecordWriter getRecordWriter( FileSystem fs, JobConf job, String name, Progressable progress ) {

        return null;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing XMLOutputFormat1.
     */
    public class XMLRecordWriter implements RecordWriter<DBWritable, Object> {
        @Override
        public synchronized void write( DBWritable key, Object value ) {

        }

        @Override
        public void close( Reporter reporter ) {

        }
    }
}
