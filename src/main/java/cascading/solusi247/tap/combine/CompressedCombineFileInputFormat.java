/*
 * Packs whole files into combined splits and reads each with CompressedCombineFileRecordReader,
 * which decompresses a file when its extension matches a codec.
 */
package cascading.solusi247.tap.combine;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.lib.CombineFileInputFormat;
import org.apache.hadoop.mapred.lib.CombineFileRecordReader;
import org.apache.hadoop.mapred.lib.CombineFileSplit;

public class CompressedCombineFileInputFormat extends CombineFileInputFormat
{
	/** Constructor CompressedCombineFileInputFormat creates a new CompressedCombineFileInputFormat instance. */
	public CompressedCombineFileInputFormat()
	{
		super();

		// Takes the split limit from CombineTap's static field at construction time.
		setMaxSplitSize( CombineTap.max_split_size );
	}

	@Override
	public RecordReader getRecordReader( InputSplit split, JobConf job, Reporter reporter ) throws IOException
	{
		return new CombineFileRecordReader( job, (CombineFileSplit) split, reporter, CompressedCombineFileRecordReader.class );
	}

	@Override
	protected boolean isSplitable( FileSystem fs, Path file )
	{
		// Files are never split, so each file is one chunk starting at offset 0, which a
		// compressed stream needs in order to be decoded from its beginning.
		return false;
	}
}
