/*
 * Reads the lines of one file chunk of a combined split, first decompressing the file to a sibling
 * path when the codec factory recognizes its extension. Keys carry the file name and the byte
 * offset of each line, and values carry the line text. Offsets and the end bound refer to the
 * decompressed copy when one is made, and to the original file otherwise. Lines are read through a
 * LineReader until currentPos reaches splitEnd.
 */
package cascading.solusi247.tap.combine;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.io.compress.CompressionInputStream;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.lib.CombineFileSplit;
import org.apache.hadoop.util.LineReader;

public class CompressedCombineFileRecordReader implements RecordReader
{
	private long splitStart;
	private long splitEnd;
	private long currentPos;
	private FileSystem fileSystem;
	private Path sourcePath;
	private Path decompressedPath;
	private long decompressedLength;
	private FSDataInputStream inputStream;
	private LineReader lineReader;
	private String fileName = "";


	/**
	 * CombineFileRecordReader creates readers through this exact constructor signature; part is
	 * the index of the file within the split.
	 */
	public CompressedCombineFileRecordReader( CombineFileSplit split, Configuration conf, Reporter reporter, Integer part ) throws IOException
	{
		boolean compressed = false;

		fileName = split.getPath( part ).toString();
		int lastindexOfSlash = fileName.lastIndexOf( "/" );
		if( lastindexOfSlash > 0 )
			fileName = fileName.substring( lastindexOfSlash + 1 );

		sourcePath = split.getPath( part );

		CompressionCodecFactory compressionCodecFactory = new CompressionCodecFactory( conf );
		// The codec is chosen by file extension; a null codec means the file is read as plain
		// text.
		CompressionCodec compressionCodecs = compressionCodecFactory.getCodec( sourcePath );

		compressed = ( compressionCodecs == null ) ? false : true;

		if( compressed )
		{
			CompressionCodecFactory factory = new CompressionCodecFactory( conf );
			// the correct codec will be discovered by the extension of the file
			CompressionCodec codec = factory.getCodec( sourcePath );

			if( codec == null )
			{
				System.out.println( "-------------------------------- No Codec Found For " + sourcePath );
				System.exit( 1 );
			}

			// remove the codec's extension from the path and use the result as the output file name
			String outputUri = CompressionCodecFactory.removeSuffix( sourcePath.toString(), codec.getDefaultExtension() );

			decompressedPath = new Path( outputUri );

			// open and create the streams
			CompressionInputStream in = null;
			FSDataOutputStream out = null;
			fileSystem = sourcePath.getFileSystem( conf );
			try
			{
				in = codec.createInputStream( fileSystem.open( sourcePath ) );
				// FileSystem.create overwrites by default, so an existing file at the stripped
				// path is replaced.
				out = fileSystem.create( decompressedPath );
				// copy the input to the output, which decompresses the file
				IOUtils.copyBytes( in, out, conf );
			}
			finally
			{
				IOUtils.closeStream( in );
				IOUtils.closeStream( out );
				// The length is read only after both streams are closed, so it reflects the fully
				// written copy.
				decompressedLength = fileSystem.getFileStatus( decompressedPath ).getLen();
			}
		}

		fileSystem = sourcePath.getFileSystem( conf );
		splitStart = split.getOffset( part );

		if( compressed )
		{
			// reset the end length to the length of the decompressed file
			splitEnd = splitStart + decompressedLength;
		}
		else
		{
			// Plain files use the chunk's own length and are read in place.
			splitEnd = splitStart + split.getLength( part );
			decompressedPath = sourcePath;
		}

		boolean skipFirstLine = false;
		inputStream = fileSystem.open( decompressedPath );

		if( compressed )
			fileSystem.deleteOnExit( decompressedPath );

		// For a nonzero start, the reader backs up one byte and discards through the next newline,
		// so a line that straddles the boundary belongs to the previous chunk. For example, start
		// 100 seeks to 99, and if readLine consumes 25 bytes the start becomes 124.
		if( splitStart != 0 )
		{
			skipFirstLine = true;
			--splitStart;
			inputStream.seek( splitStart );
		}

		lineReader = new LineReader( inputStream );

		if( skipFirstLine )
		{
			// skip first line and re-establish "start".
			splitStart += lineReader.readLine( new Text(), 0, (int) Math.min( Integer.MAX_VALUE, splitEnd - splitStart ) );
		}

		this.currentPos = splitStart;
	}

	@Override
	public void close() throws IOException
	{
		if( lineReader != null )
			lineReader.close();
	}

	@Override
	public float getProgress()
	{
		// An empty range reports 0 instead of dividing by zero.
		if( splitStart == splitEnd )
			return 0.0f;
		else
			return Math.min( 1.0f, ( currentPos - splitStart ) / (float) ( splitEnd - splitStart ) );
	}

	@Override
	public boolean next( Object key, Object value ) throws IOException
	{
		CompressedCombineFileWritable nwritable = (CompressedCombineFileWritable) key;

		nwritable.fileName = fileName;
		// The offset is the position before this line is read.
		nwritable.offset = currentPos;

		int newSize = 0;

		// Reading stops once currentPos reaches splitEnd, but a line that begins before the end is
		// read whole, even if it runs past it.
		if( currentPos < splitEnd )
		{
			newSize = lineReader.readLine( (Text) value );
			currentPos += newSize;
		}

		// readLine returns 0 only at end of stream, which ends the chunk.
		if( newSize == 0 )
		{
			return false;
		}

		return true;
	}

	@Override
	public Object createKey()
	{
		return new CompressedCombineFileWritable();
	}

	@Override
	public Object createValue()
	{
		return new Text();
	}

	@Override
	public long getPos() throws IOException
	{
		return currentPos;
	}
}
