/*
 * Reads a file split line by line and passes each line on as a two-value tuple: the line text
 * followed by the name of the file it came from. The input format only builds the reader. The
 * reader wraps a LineRecordReader and hands key creation, position, progress and closing to it.
 * Each line it reads is wrapped into the caller's TupleWritable.
 */
package cascading.solusi247;

import cascading.tuple.Tuple;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.LineRecordReader;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;

/**
 * Input format that emits each line together with the name of the file it came from.
 */
public class TupleLineNameInputFormat extends FileInputFormat {

    @Override
    public RecordReader getRecordReader(
            InputSplit split, JobConf conf, Reporter reporter)
            {
        return new TupleLineNameRecordReader(split, conf);
    }

    public static class TupleLineNameRecordReader implements RecordReader<LongWritable, TupleWritable> {

        private LineRecordReader lineReader;
        private String fileName;

        public TupleLineNameRecordReader(
                InputSplit split, JobConf conf) {

            // The cast means only file-based splits are accepted, and getName keeps just the last
            // path component, so the directory part of the path is dropped.
            FileSplit fileSplit = (FileSplit)split;
            fileName = fileSplit.getPath().getName();

            try {
                lineReader = new LineRecordReader(conf, fileSplit);
            } catch (Exception e) {
                // the split cannot be opened, so no reader can be built
                throw new RuntimeException("Cannot open split " + fileSplit.getPath(), e);
            }
        }

        public void close() throws IOException {
            lineReader.close();
        }

        public LongWritable createKey() {
            return lineReader.createKey();
        }

        public TupleWritable createValue() {
            return new TupleWritable();
        }

        public long getPos() throws IOException {
            return lineReader.getPos();
        }

        public float getProgress() throws IOException {
            return lineReader.getProgress();
        }

        /**
         * Each call reads one line into fresh local objects and, when a line exists, sets a new
         * tuple on the value; at the end of the split it returns false and leaves the value as it
         * was.
         */
        public boolean next(LongWritable key, TupleWritable value) throws IOException {

            LongWritable lineKey = new LongWritable();
            Text lineValue = new Text();

            if(lineReader.next(lineKey, lineValue)) {
                Tuple tuple = new Tuple();
                tuple.add(lineValue.toString());
                tuple.add(this.fileName);
                value.set(tuple);
                return true;
            }
            else {
                return false;
            }
        }
    }
}
