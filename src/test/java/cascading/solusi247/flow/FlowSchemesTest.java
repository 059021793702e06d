/*
 * Tests the custom schemes and taps through Hadoop flows on local paths. write copies a source tap
 * into a new Hfs sink with the given scheme and properties and returns the output folder, which
 * each test then inspects. The tests cover TextLine247 headers under each partition output format,
 * group-partition folders, TextDelimited247 headers, and CombinedHfs reading with file names
 * appended.
 */
package cascading.solusi247.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextLine;
import cascading.solusi247.Flows;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlowSchemesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(Tap source, cascading.scheme.Scheme scheme, Properties properties) throws Exception {
		// The nanoTime suffix gives every call its own output folder, since one test calls write
		// five times.
		File out = new File(tmp.getRoot(), "out-" + System.nanoTime());
		Pipe pipe = new Pipe("in");
		FlowDef def = FlowDef.flowDef().addSource(pipe, source).addTailSink(pipe, new Hfs(scheme, out.getPath(), SinkMode.REPLACE));
		new HadoopFlowConnector(properties).connect(def).complete();
		return out;
	}

	private Tap rows() throws Exception {
		return Flows.source(tmp.getRoot(), new Fields("id", "city"), "1\tJKT", "2\tBDG", "3\tJKT");
	}

	@Test
	public void textLine247WritesTheHeaderIntoTheFileOfEachPartitionFormat() throws Exception {
		Class[] formats = { HGridPartitionMultipleTextOutput.class, HGridPartitionMultipleTextOutputDate.class,
				HGridPartitionMultipleTextOutputHour.class, HGridPartitionMultipleTextOutputMinute.class,
				HGridPartitionMultipleTextOutputSecond.class };
		// Each format is expected to produce one part file named hgrid247-00000, followed by a
		// dash and 6, 8, 10 or 12 digits for the date, hour, minute and second variants.
		String[] names = { "hgrid247-00000", "hgrid247-00000-\\d{6}", "hgrid247-00000-\\d{8}", "hgrid247-00000-\\d{10}",
				"hgrid247-00000-\\d{12}" };
		for (int i = 0; i < formats.length; i++) {
			TextLine247 scheme = new TextLine247();
			scheme.setMyOutputFormat(formats[i]);
			scheme.setPrintHeader(true);
			scheme.setTableHeader("id,city");
			// The filter drops names starting with "_" or ".", such as Hadoop's _SUCCESS marker
			// and .crc checksum files, which leaves only the data file.
			File[] files = write(rows(), scheme, new Properties()).listFiles((dir, name) -> !name.startsWith("_") && !name.startsWith("."));
			assertEquals(1, files.length);
			assertTrue(files[0].getName(), files[0].getName().matches(names[i]));
			assertEquals(Arrays.asList("id\tcity", "1\tJKT", "2\tBDG", "3\tJKT"), Flows.lines(files[0]));
		}
	}

	@Test
	public void groupPartitionOutputWritesAFolderPerColumnValue() throws Exception {
		TextLine247 scheme = new TextLine247();
		// The expected output puts rows in folders named after the city column's value, so JKT
		// holds ids 1 and 3 and BDG holds id 2.
		scheme.setMyOutputFormat(HGridGroupPartitionOutput.class, "HGridGroupPartitionOutput", "1");
		File out = write(rows(), scheme, new Properties());
		assertEquals(Arrays.asList("1\tJKT", "3\tJKT"), Flows.lines(new File(out, "JKT/hgrid247-00000")));
		assertEquals(Arrays.asList("2\tBDG"), Flows.lines(new File(out, "BDG/hgrid247-00000")));
	}

	@Test
	public void groupPartitionOutputKeepsARowWithAnEmptyLastColumnInTheOutputFolder() throws Exception {
		TextLine247 scheme = new TextLine247();
		scheme.setMyOutputFormat(HGridGroupPartitionOutput.class, "HGridGroupPartitionOutput", "1");
		File in = Flows.write(tmp.getRoot(), "lines.txt", "1\tJKT", "2\t");
		// The source reads whole lines. The row "2\t" has an empty last column, so it lands in the
		// top of the output folder rather than in a value folder.
		File out = write(new Hfs(new TextLine(new Fields("line")), in.getPath()), scheme, new Properties());
		assertEquals(Arrays.asList("1\tJKT"), Flows.lines(new File(out, "JKT/hgrid247-00000")));
		assertEquals(Arrays.asList("2\t"), Flows.lines(new File(out, "hgrid247-00000")));
	}

	@Test
	public void textDelimited247WritesAHeader() throws Exception {
		TextDelimited247 scheme = new TextDelimited247(true, ",");
		scheme.setMyOutputFormat(HGridPartitionMultipleTextOutput.class);
		File out = write(rows(), scheme, new Properties());
		assertEquals(Arrays.asList("id,city", "1,JKT", "2,BDG", "3,JKT"), Flows.lines(new File(out, "hgrid247-00000")));
	}

	@Test
	public void combinedHfsReadsEveryFileThroughTheSchemesFormat() throws Exception {
		File in = new File(tmp.getRoot(), "in");
		Flows.write(in, "f1.txt", "a1", "a2");
		Flows.write(in, "f2.txt", "b1");
		Properties properties = new Properties();
		// "Yes,|" is expected to append "|" and the source file name to each line, as the expected
		// "a1|f1.txt" shows. The split size is set to 1 MiB.
		properties.setProperty("combined.include.file.delim", "Yes,|");
		properties.setProperty(CombinedHfs.MAX_SPLIT_SIZE_KEY, "1048576");
		Tap source = new CombinedHfs(new Hfs(new TextLine(new Fields("line")), in.getPath()));
		File out = write(source, new TextLine(), properties);
		// The lines are compared sorted, so the check does not depend on the order in which the
		// files are read.
		assertEquals(Arrays.asList("a1|f1.txt", "a2|f1.txt", "b1|f2.txt"), Flows.sorted(Flows.lines(out)));
	}
}
