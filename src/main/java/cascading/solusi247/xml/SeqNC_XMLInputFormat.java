/*
 * Reads a Hadoop SequenceFile split and treats each entry's value, turned into a UTF-8 string, as
 * XML text. Each block from a configured start tag through its end tag becomes one record. The
 * input format builds a record reader per split. On its first call, the reader skips entries that
 * lie before the split start. It then scans the current entry's bytes for the start tag, loads
 * later entries when none remains, and copies bytes into a shared buffer up to the end tag. The
 * scan state (in, pos, end) is replaced each time a new entry is loaded.
 */
package cascading.solusi247.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.util.ReflectionUtils;

public class SeqNC_XMLInputFormat extends TextInputFormat {

    /** mandatory JobConf parameter */
    public static final String START_TAG_KEY = "solusi247.xml.tag";


    /**
     * The constructor's IOException is wrapped in a RuntimeException because this method declares
     * no checked exception.
     */
    public RecordReader getRecordReader(InputSplit split,
                                        JobConf jobConf,
                                        Reporter reporter) {
        try {
        	return new SeqNC_XMLRecordReader((FileSplit) split, jobConf);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * XMLRecordReader class to read through a given xml document and output xml
     * blocks as records as specified by the start tag and end tag
     * 
     */
    public static class SeqNC_XMLRecordReader implements RecordReader<LongWritable, Text> {
        private final byte[] startTag;
        private final byte[] endTag;
        private long start = 0;
        private long end;
        private long pos = 0;
        private InputStream in = null;
        private DataOutputBuffer buffer = new DataOutputBuffer();
        
        //SEQ
        private SequenceFile.Reader reader = null;
		private Writable key = null;
	    private Writable value = null;  
	    
	    /**
	     * This string is placed between the XML block and the entry's key text in each output
	     * value.
	     */
	    private String separator = "Ò";
	    /**
	     * Stays true until the first call to next has skipped to the split start and loaded an
	     * entry.
	     */
	    private boolean needEntry = true;
	    private long splitStart = 0L;
	    private long splitEnd = 0L;


        /**
         * Builds the start and end tags from the trimmed START_TAG_KEY value, so "item" gives
         * <item> and </item>. A missing key fails with a RuntimeException.
         */
        public SeqNC_XMLRecordReader(FileSplit split, JobConf jobConf)
                throws IOException {    
            
            String startTag = jobConf.get(START_TAG_KEY);
            if (startTag == null) {
              throw new RuntimeException("XML Tag not defined");  
            }
            
            this.startTag = new StringBuilder().append('<').append(startTag.trim())
                    .append('>').toString().getBytes("UTF-8");
            this.endTag = new StringBuilder().append('<').append('/')
                    .append(startTag.trim()).append('>').toString()
                    .getBytes("UTF-8");
                    
            Path path = split.getPath();
	        FileSystem fs = path.getFileSystem( jobConf );
			reader = new SequenceFile.Reader(fs, path, jobConf);		
			// The first call to next replaces this with the byte length of the current entry.
			end = split.getLength();
			
			key = (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), jobConf); 
	        value = (Writable)ReflectionUtils.newInstance(reader.getValueClass(), jobConf); 
			
            start = split.getStart();
						
			splitStart = split.getStart();
	        splitEnd = splitStart + split.getLength();
            
        }

        public boolean next(LongWritable key, Text value) throws IOException {
        	
        	if(needEntry)  {
				// This skip runs only once, because needEntry is cleared afterward.
				while (reader.getPosition() < splitStart) {
					reader.next(this.key, this.value);
				}
				// Once the reader reaches the split end, the next split owns the rest.
				if (reader.getPosition() >= splitEnd) {
					return false;
				}	
            	if (!reader.next(this.key, this.value)) {
    				return false;
    			}
	            
            	// Positions now count bytes within this one entry's string, starting at 0.
            	start =0L; 
            	byte[] utf8Bytes = this.value.toString().getBytes("UTF-8");	
    			end = utf8Bytes.length;
    			pos = start;    
	            in = new ByteArrayInputStream(utf8Bytes) ;
				
            	needEntry = false;
            	
            } 	
            
            // Entries that hold no further start tag are passed over until one does, or the
            // split ends.
            while (pos-1>=end || !readUntil(startTag, false)) {
            
            	if(reader.getPosition() >= splitEnd) {
					return false;
				}	
            	if (!reader.next(this.key, this.value)) {
    				return false;
    			}
	            
            	start =0L; 
            	byte[] utf8Bytes = this.value.toString().getBytes("UTF-8");	
    			end = utf8Bytes.length;
    			pos = start;    
	            in = new ByteArrayInputStream(utf8Bytes) ;
	            
            
            }
            
            try {
                // startTag
                buffer.write(startTag);

                if (readUntil(endTag, true)) {
                    // The key is the offset just past the end tag within the entry, not a file
                    // offset. For the entry "<a>x</a>" with tag a, it is 8.
                    key.set(pos);
                    value.set(buffer.getData(), 0, buffer.getLength());
                    // The buffered block is decoded again and the entry's key string is appended
                    // after the separator.
                    value.set(value.toString() + separator + this.key.toString());
                  
                    return true;
                }
                
            } finally {
                // The buffer is cleared on every path, so a block whose end tag is missing from
                // the entry is dropped and next returns false.
                buffer.reset();
            }
            
            return false;
        }

        public void close() throws IOException {
            reader.close();
            if ( in !=null )  in.close();
        }

        public float getProgress() throws IOException {	
			long currentPosition = reader.getPosition();
		    // Divides the reader's absolute position by splitEnd. With position 600 and splitEnd
		    // 1000 it gives 0.6.
		    return (float)currentPosition / splitEnd;
        }

        public LongWritable createKey() {
            return new LongWritable();
        }

        public Text createValue() {
            return new Text();
        }

        public long getPos() throws IOException {
            return this.reader.getPosition();
        }

        /**
         * Reads one byte at a time and counts how many bytes of match have been seen in a row. A
         * differing byte resets the count to 0. It returns true as soon as the last byte of match
         * is read, and false at the end of the stream.
         */
        private boolean readUntil(byte[] match, boolean withinBlock) throws IOException {
            int i = 0;

            while (true) {
            	
                int b = in.read();
                pos++;              
                
                // end of stream
                if (b == -1) {
                	return false; 
                }
                
                // save to buffer:
                if (withinBlock) {
                	buffer.write(b);
                }
                
                // check if we're matching:
                if (b == (match[i] & 0xff)) {
                    i++;
                    if (i >= match.length) {
                        return true;
                    }
                } else {
                    i = 0;
                }
                // see if we've passed the stop point:
                if (!withinBlock && i == 0 && pos >= end) {
                    return false;
                }
            }
        }        
    }
}
