/*
 * Checks CustomTap and CustomOutTap, which read and write through a Hadoop input or output format
 * class given to their scheme. The first test reads plain text, text with the file name, zip
 * entries, a SequenceFile, records cut at a configured delimiter, and a combined key-value format.
 * The other tests read a delimited file split by split, skip empty zip entries and sequence
 * values, and write a two-field source through TextOutputFormat. Reads keep the order the tap
 * gives, except for the combined format, whose output is sorted first.
 */
package cascading.solusi247.tap.custom;

import static org.junit.Assert.assertEquals;

import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.TupleLineNameInputFormat;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.mapred.TextOutputFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> read(Tap source) throws Exception {
		// Unlike the combine tests, the output is not sorted, so row order is part of every
		// assertion here.
		return Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", source));
	}

	@Test
	public void readsEachRecordThroughTheGivenInputFormat() throws Exception {
		File root = tmp.getRoot();
		File text = Flows.write(root, "t.txt", "alpha", "beta", "", "gamma");
		// TextInputFormat gives the bare line, and the empty line stays as an empty row.
		assertEquals(Arrays.asList("alpha", "beta", "", "gamma"),
				read(new CustomTap(new CustomScheme(TextInputFormat.class), text.getPath())));
		// With the field list line,file, each row gets the file name after a tab, even when the
		// line is empty.
		assertEquals(Arrays.asList("alpha\tt.txt", "beta\tt.txt", "\tt.txt", "gamma\tt.txt"),
				read(new CustomTap(new CustomScheme(TupleLineNameInputFormat.class, "line,file"), text.getPath())));

		File zip = new File(root, "z.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("x\ny\n".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("b.txt"));
		out.write("z\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		// Each line of a zip entry comes out with the entry's name in front.
		assertEquals(Arrays.asList("a.txt\tx", "a.txt\ty", "b.txt\tz"),
				read(new CustomTap(new CustomScheme(ZipNameContentInputFormat.class), zip.getPath())));

		File seq = new File(root, "s.seq");
		SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(), SequenceFile.Writer.file(new Path(seq.getPath())),
				SequenceFile.Writer.keyClass(Text.class), SequenceFile.Writer.valueClass(Text.class));
		// This value holds a newline and quotes, and it comes back as two rows: one, and two
		// without its quotes.
		writer.append(new Text("f1"), new Text("one\n\"two\""));
		writer.append(new Text("f2"), new Text("three"));
		writer.close();
		assertEquals(Arrays.asList("f1\tone", "f1\ttwo", "f2\tthree"),
				read(new CustomTap(new CustomScheme(SequenceNameContentInputFormat.class), seq.getPath())));

		File records = Flows.write(root, "r.txt", "r1//r2//r3");
		// Each record keeps the delimiter that ends it; the last record has none.
		assertEquals(Arrays.asList("r1//", "r2//", "r3"), read(new CustomTap(new CustomScheme(CustomDelimiterRecordInputFormat.class),
				"hgrid247.record.delimiter", "//", records.getPath())));

		File kv1 = Flows.write(new File(root, "kv"), "1.txt", "k1\tv1");
		File kv2 = Flows.write(new File(root, "kv"), "2.txt", "k2\tv2");
		// Both files are given as one comma list; only the text after each tab comes out, sorted
		// because the combined order is open.
		assertEquals(Arrays.asList("v1", "v2"), Flows.sorted(read(new CustomTap(new CustomScheme(HG247CombineFileInputFormat.class),
				kv1.getPath() + "," + kv2.getPath()))));
	}

	@Test
	public void delimitedRecordsStayWholeAcrossSplits() throws Exception {
		JobConf conf = new JobConf();
		conf.set("hgrid247.record.delimiter", "//");
		// With six-byte splits, each record is still read once and whole; the last one ends with
		// the file's line break instead of a delimiter.
		assertEquals(Arrays.asList("r1//", "r2//", "r3//", "r4//", "r5\n"),
				readSplits(conf, Flows.write(tmp.getRoot(), "r.txt", "r1//r2//r3//r4//r5")));
		// with the key unset, the splits are cut at the reader's default "//" too
		assertEquals(Arrays.asList("r1//", "r2\nr3//", "r4\n"),
				readSplits(new JobConf(), Flows.write(tmp.getRoot(), "n.txt", "r1//r2", "r3//r4")));

		File arrows = Flows.write(tmp.getRoot(), "a.txt", "a--->b");
		// In a--->b, the partial match at the first dash fails, so the search must retry from the
		// second dash; the first record then ends at >.
		assertEquals(Arrays.asList("a--->", "b"), read(new CustomTap(new CustomScheme(CustomDelimiterRecordInputFormat.class),
				"hgrid247.record.delimiter", "-->", arrows.getPath())));
	}

	/** Reads each split of the file, in 6-byte blocks, with the format's own reader. */
	private List<String> readSplits(JobConf conf, File file) throws Exception {
		// Disabling the cache makes a fresh local file system read the block size set next, rather
		// than reusing a cached one.
		conf.setBoolean("fs.file.impl.disable.cache", true);
		// Six-byte blocks make getSplits cut even these tiny files into several splits.
		conf.setLong("fs.local.block.size", 6);
		FileInputFormat.setInputPaths(conf, new Path(file.getPath()));
		CustomDelimiterRecordInputFormat format = new CustomDelimiterRecordInputFormat();
		List<String> lines = new ArrayList<String>();
		// The hint of 1 split still yields several, because the block size caps each split at six
		// bytes.
		for (InputSplit split : format.getSplits(conf, 1)) {
			RecordReader<LongWritable, Text> reader = format.getRecordReader(split, conf, null);
			LongWritable key = reader.createKey();
			Text value = reader.createValue();
			while (reader.next(key, value)) {
				lines.add(value.toString());
			}
			// Each reader is closed before the next split is opened.
			reader.close();
		}
		return lines;
	}

	@Test
	public void anEmptyEntryDoesNotEndTheZipOrSequenceFile() throws Exception {
		File zip = new File(tmp.getRoot(), "z.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("x\n".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("e.txt"));
		// e.txt gets no bytes, so it is an empty entry placed between two entries with data.
		out.putNextEntry(new ZipEntry("b.txt"));
		out.write("z\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(Arrays.asList("a.txt\tx", "b.txt\tz"),
				read(new CustomTap(new CustomScheme(ZipNameContentInputFormat.class), zip.getPath())));

		File seq = new File(tmp.getRoot(), "s.seq");
		SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(), SequenceFile.Writer.file(new Path(seq.getPath())),
				SequenceFile.Writer.keyClass(Text.class), SequenceFile.Writer.valueClass(Text.class));
		writer.append(new Text("f1"), new Text("one"));
		// An empty value that must be skipped without ending the read of f3.
		writer.append(new Text("f2"), new Text(""));
		writer.append(new Text("f3"), new Text("three"));
		writer.close();
		assertEquals(Arrays.asList("f1\tone", "f3\tthree"),
				read(new CustomTap(new CustomScheme(SequenceNameContentInputFormat.class), seq.getPath())));
	}

	@Test
	public void customOutTapWritesThroughTheGivenOutputFormat() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		Tap sink = new CustomOutTap(new CustomOutScheme(TextOutputFormat.class, 1), null, null,
				out.getPath(), SinkMode.REPLACE);
		Pipe pipe = new Pipe("in");
		FlowDef def = FlowDef.flowDef().addSource(pipe, Flows.source(tmp.getRoot(), new Fields("a", "b"), "1\tx", "2\t"))
				.addTailSink(pipe, sink);
		new HadoopFlowConnector().connect(def).complete();
		// The empty second field of row 2 is written out as the text null.
		assertEquals(Arrays.asList("1\tx", "2\tnull"), Flows.lines(out));
	}
}
