/*
 * Packs XML input into combined splits no larger than CombineTap.max_split_size, and reads each
 * file chunk of a combined split through XMLCombineFileRecordReaderWrapper, which
 * CombineFileRecordReader creates per chunk.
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

class XMLCombinedInputFormat extends CombineFileInputFormat {
	
public XMLCombinedInputFormat() {
		
		setMaxSplitSize(CombineTap.max_split_size);
		}
	
	@Override
	protected boolean isSplitable(FileSystem fs, Path file) {
		// Reporting every file as splittable lets files be cut at block boundaries across combined
		// splits.
		return true;
	}
	public RecordReader getRecordReader(InputSplit split, JobConf conf, Reporter reporter)
		      throws IOException {
		    return new CombineFileRecordReader(conf, (CombineFileSplit) split, reporter,
		                                       (Class) XMLCombineFileRecordReaderWrapper.class);
		}
	
}
