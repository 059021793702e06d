/*
 * Reads a byte range of a file as records that each end with, and include, the delimiter bytes.
 * The delimiter is read from "hgrid247.record.delimiter" like the input format, and matching uses
 * restartMatch, shared with CustomDelimiterRecordInputFormat.findDelimiter so split ends and
 * record ends agree. pos counts bytes consumed and reading stops once it reaches end. A compressed
 * file is decompressed from its beginning, with end set from Helper.originalSize for ".gz" and
 * unbounded otherwise. Errors, checked ones included, are rethrown unchanged through sneakyThrow.
 */
package cascading.solusi247.tap.custom;

import cascading.solusi247.utility.Helper;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.RecordReader;

public class CustomDelimiterTextRecordReader implements RecordReader<LongWritable, Text> {

	/**
	 * Exclusive end of the byte range, compared against pos after each byte.
	 */
	private long end;
	private long pos = 0;
	/**
	 * Holds the bytes of the record being built; reset after each record is handed out.
	 */
	private final DataOutputBuffer buffer = new DataOutputBuffer();
	/**
	 * Once set, next returns false without reading.
	 */
	private boolean finished = false;
	private DataInputStream input;
	private long start = 0;
	private byte[] delimiterBytes = null;
	private String delimiter="//";


	public CustomDelimiterTextRecordReader(FileSplit inputSplit, Configuration configuration) throws IOException
	{
		try
		{
			 delimiter = configuration.get("hgrid247.record.delimiter");
			 if(delimiter==null)
				 delimiter="//";
			 delimiter = delimiter.replace("\\s", " ");
			 delimiterBytes = delimiter.getBytes("UTF-8");	
			if( inputSplit instanceof FileSplit )
			{
				FileSplit fileSplit = inputSplit;
				fileSplit.getPath().getName();
			}

			Path file = inputSplit.getPath();
			FileSystem fs = file.getFileSystem(configuration);
			this.start = inputSplit.getStart();
			this.pos = start;

			//Handling for compressed file 
			CompressionCodecFactory compressionCodecs = new CompressionCodecFactory(configuration);
			final CompressionCodec codec = compressionCodecs.getCodec(file);

			if (codec != null)
			{
				this.input = new DataInputStream(codec.createInputStream(fs.open(file))); //Create Stream	
				if(file.toString().trim().endsWith(".gz")){
					// Masks the value to its low 32 bits read as unsigned, so e.g. -1 becomes
					// 4294967295.
					this.end = start + (Helper.originalSize( file, fs) & 0xFFFFFFFFL);
				}else
					this.end = Long.MAX_VALUE;
			}
			else //Uncompressed file: read from the split start
			{
				FSDataInputStream fileIn = fs.open(file);
				// Only an uncompressed stream is positioned at the split start; a compressed
				// stream starts at byte 0 of the file.
				fileIn.seek(start);
				this.input = fileIn; //Create Stream	
				this.end = start + inputSplit.getLength();
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}

	}


	public void close() throws IOException
	{
		
		try
		{
			this.input.close();
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
		
	}


	public LongWritable createKey()
	{
		return new LongWritable();
	}

	public Text createValue()
	{
		return new Text();
	}		
	
	public long getPos() throws IOException
	{
		return pos;
	}


	public float getProgress()
	{
		long totalBytes = this.end - this.start;		
		long bytesCompleted = this.pos - this.start;
		return (float) bytesCompleted / totalBytes;
	}

	// reads bytes up to and including the next delimiter, or up to the end of the split or stream
	public boolean next(LongWritable longWritable, Text text)
	{
		
		try
		{
			int b;
			int match = 0;
			boolean flag;
			final byte[] recordDelimiterBytes = delimiterBytes;
			
			if (!this.finished)
			{
				
				while (true)
				{
					
					b = this.input.read();
					// pos advances even on the -1 read, so at end of stream it is one past the
					// last byte.
					++pos;
					
					// At end of stream the buffered bytes, possibly none, are returned once as a
					// last record; later calls return false.
					if (b == -1)
					{
						this.finished = true;
						flag = true;
						break;
					}
					
					this.buffer.write(b);
					
					if (b == (recordDelimiterBytes[match] & 0xff))
					{
						++match;
						
						// A delimiter that completes at or past end also ends the split, so the
						// next call reads nothing more.
						if (match >= recordDelimiterBytes.length && pos >= this.end)
							this.finished = true;
						if (match >= recordDelimiterBytes.length)
						{								
							flag = true;
							break;						
						}
					}
					else
						match = restartMatch(recordDelimiterBytes, match, b);
					
					// Reaching end in the middle of a record returns the bytes read so far as a
					// record.
					if (pos >= this.end)
					{										
						this.finished = true;							
						flag = true;
						break;						
					}
				}
			}
			else
			{
				flag = false;
			}
		
			if (flag)
			{				
				try
				{					
					// The key is the stream position just after the record, not its start.
					longWritable.set(pos);
					text.set(buffer.getData(), 0, buffer.getLength());
					return true;
				}
				finally
				{					
					// Runs after text has copied the bytes, so the next record starts from an
					// empty buffer.
					buffer.reset();
				}	
			}
			return false;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
		
	}

	/**
	 * After a mismatch the bytes read are the first match delimiter bytes followed by b. Returns the
	 * length of their longest tail that starts the delimiter, so "-->" is found in "--->".
	 */
	static int restartMatch(byte[] delimiterBytes, int match, int b)
	{
		for (int k = match; k > 0; k--)
		{
			int i = 0;
			// Checks that the last k-1 matched bytes equal the first k-1 delimiter bytes; e.g.
			// "-->" with match 2 and b '-': k=2 passes, since delimiter[1] equals b, so 2 is
			// returned.
			while (i < k - 1 && delimiterBytes[i] == delimiterBytes[match - k + 1 + i])
				i++;
			if (i == k - 1 && b == (delimiterBytes[k - 1] & 0xff))
				return k;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		// The unchecked cast lets a checked exception leave methods that do not declare it.
		throw (T) throwable;
	}

}
