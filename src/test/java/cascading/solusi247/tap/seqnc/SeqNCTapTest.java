/*
 * Reads a Hadoop sequence file whose keys are file names and whose values are file contents. It
 * does this first through SeqNCTap in a whole flow, then through SeqNCInputFormat's record reader
 * on hand-made splits. sequenceFile builds the shared input in the temporary folder. Both tests
 * expect each content line paired with the name of the file it came from, in entry order.
 */
package cascading.solusi247.tap.seqnc;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Pipe;
import cascading.solusi247.Flows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeqNCTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes two Text/Text entries; the first value holds two lines, so one entry must yield two
	 * records.
	 */
	private File sequenceFile() throws Exception {
		File seq = new File(tmp.getRoot(), "s.seq");
		SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(), SequenceFile.Writer.file(new Path(seq.getPath())),
				SequenceFile.Writer.keyClass(Text.class), SequenceFile.Writer.valueClass(Text.class));
		writer.append(new Text("f1.txt"), new Text("one\ntwo"));
		writer.append(new Text("f2.txt"), new Text("three"));
		writer.close();
		return seq;
	}

	@Test
	public void readsEveryContentLineWithItsFileName() throws Exception {
		File seq = sequenceFile();
		// With the "Yes,|" option the line and its file name come back as one field joined by "|",
		// so no output line has a tab.
		assertEquals(Arrays.asList("one|f1.txt", "two|f1.txt", "three|f2.txt"), Flows.run(tmp.getRoot(), new Pipe("in"),
				Collections.singletonMap("in", new SeqNCTap(new SeqNCScheme("line", "Yes,|"), seq.getPath()))));
		// one value per named field: the line, then its file name
		assertEquals(Arrays.asList("one\tf1.txt", "two\tf1.txt", "three\tf2.txt"), Flows.run(tmp.getRoot(), new Pipe("in"),
				Collections.singletonMap("in", new SeqNCTap(new SeqNCScheme(SeqNCInputFormat.class, "line,file"), seq.getPath()))));
	}

	@Test
	public void everyEntryIsReadByTheSplitItStartsIn() throws Exception {
		File seq = sequenceFile();
		long length = seq.length();
		JobConf conf = new JobConf();
		// Tries every cut point strictly inside the file, so one split can start in the middle of
		// an entry; the expected list requires each entry to be read once at every cut, with
		// nothing lost or doubled.
		for (long cut = 1; cut < length; cut++) {
			List<String> lines = new ArrayList<String>();
			for (FileSplit split : new FileSplit[] { new FileSplit(new Path(seq.getPath()), 0, cut, new String[0]),
					new FileSplit(new Path(seq.getPath()), cut, length - cut, new String[0]) }) {
				// A null reporter is passed, and the same JobConf serves both splits.
				RecordReader<LongWritable, Text> reader = new SeqNCInputFormat().getRecordReader(split, conf, null);
				LongWritable key = new LongWritable();
				Text value = new Text();
				while (reader.next(key, value)) {
					lines.add(value.toString());
				}
				reader.close();
			}
			// The cut is in the message so a failing boundary is named.
			assertEquals("cut at " + cut, Arrays.asList("one\u00d2f1.txt", "two\u00d2f1.txt", "three\u00d2f2.txt"), lines);
		}
	}
}
