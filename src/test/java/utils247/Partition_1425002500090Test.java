/*
 * Runs Partition_1425002500090 as the output format of a TextLine247 sink, with one config string
 * per run. Each run writes two rows (a DATE and a CITY field) through a single pipe, and the test
 * reads back the folder each row lands in.
 */
package utils247;

import static org.junit.Assert.assertEquals;

import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.flow.TextLine247;
import cascading.tap.SinkMode;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Partition_1425002500090Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String conf) throws Exception {
		// The folder name uses the config's length so that each run in one test gets its own
		// folder. The four configs have lengths 6, 7, 3 and 5.
		File out = new File(tmp.getRoot(), "out" + conf.length());
		TextLine247 scheme = new TextLine247();
		scheme.setMyOutputFormat(Partition_1425002500090.class, "Partition_1425002500090", conf);
		Pipe pipe = new Pipe("rows");
		new HadoopFlowConnector().connect(FlowDef.flowDef()
				.addSource(pipe, Flows.source(tmp.getRoot(), new Fields("DATE", "CITY"), "20150227\tJakarta|ID", "20160101\tBandung|ID"))
				.addTailSink(pipe, new Hfs(scheme, out.getPath(), SinkMode.REPLACE))).complete();
		return out;
	}

	@Test
	public void namesFoldersByInclusiveSubstringOrSplitField() throws Exception {
		// Positions 0 to 3 of field 0 are inclusive, so "20150227" puts the row in folder "2015".
		File bySubstring = write("0\u00d2\u00d20,3");
		assertEquals(Arrays.asList("20150227\tJakarta|ID"), Flows.lines(new File(bySubstring, "2015")));
		assertEquals(Arrays.asList("20160101\tBandung|ID"), Flows.lines(new File(bySubstring, "2016")));

		// Field 1 is split on "|" and parts 1 then 0 name the folders, so "Jakarta|ID" lands in
		// "ID/Jakarta".
		File bySplit = write("1\u00d2|\u00d21,0");
		assertEquals(Arrays.asList("20150227\tJakarta|ID"), Flows.lines(new File(bySplit, "ID/Jakarta")));

		// Without a separator, the whole values of fields 0 and 1 become nested folders, so the
		// "|" in "Bandung|ID" stays in the folder name.
		File byColumns = write("0,1");
		assertEquals(Arrays.asList("20160101\tBandung|ID"), Flows.lines(new File(byColumns, "20160101/Bandung|ID")));
		// With a split character but no positions, the test checks only that both rows can be read
		// back from under the output folder.
		File bySplitWithoutPositions = write("0,1\u00d2|");
		assertEquals(Arrays.asList("20150227\tJakarta|ID", "20160101\tBandung|ID"), Flows.sorted(Flows.lines(bySplitWithoutPositions)));
	}
}
