/*
 * Tests XMLTap and XMLScheme as a source that turns each record element into one tuple of named
 * children. It also tests them as a sink that writes an indented UTF-8 document. Source flows run
 * through Flows.run with the tap bound to the pipe "in". The sink flow is connected with
 * HadoopFlowConnector and read back from its part file.
 */
package cascading.solusi247.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tap.SinkMode;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsOneTuplePerRecordElement() throws Exception {
		// A record spans the two written lines, a missing name becomes empty, and the order of
		// children in the third record does not matter.
		File xml = Flows.write(tmp.getRoot(), "r.xml", "<rows><row><id>7</id><name>Ann</name></row>",
				"<row><id>8</id></row><row><name>Cy</name><id>9</id></row></rows>");
		// The scheme gets the tuple fields, the record element "row" and the child names to read.
		// The tap gets the record element again and the path.
		XMLTap source = new XMLTap(new XMLScheme(new Fields("id", "name"), "row", "id,name"), "row", xml.getPath(), false);
		assertEquals(Arrays.asList("7\tAnn", "8\t", "9\tCy"),
				Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", source)));
	}

	@Test
	public void readsCdataAsTextAndStopsAtATruncatedLastRecord() throws Exception {
		// CDATA content comes out as its raw text "A&B". The second record is cut off, so only the
		// first tuple is emitted.
		File xml = Flows.write(tmp.getRoot(), "r.xml", "<rows><row><id>7</id><name><![CDATA[A&B]]></name></row>",
				"<row><id>8</id><name>Bo");
		XMLTap source = new XMLTap(new XMLScheme(new Fields("id", "name"), "row", "id,name"), "row", xml.getPath(), false);
		assertEquals(Arrays.asList("7\tA&B"), Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", source)));
		// a .gz whose size cannot be read fails instead of reading as empty
		File gz = Flows.write(tmp.getRoot(), "cut.gz");
		XMLTap cut = new XMLTap(new XMLScheme(new Fields("id", "name"), "row", "id,name"), "row", gz.getPath(), false);
		assertThrows(Exception.class, () -> Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", cut)));
	}

	@Test
	public void readsAnElementAndItsNestedChild() throws Exception {
		// The addr field yields its element markup including the nested tags, while city is found
		// inside addr.
		File xml = Flows.write(tmp.getRoot(), "r.xml", "<rows><row><addr><city>X</city></addr></row></rows>");
		XMLTap source = new XMLTap(new XMLScheme(new Fields("addr", "city"), "row", "addr,city"), "row", xml.getPath(), false);
		assertEquals(Arrays.asList("<addr><city>X</city></addr>\tX"),
				Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", source)));
	}

	@Test
	public void writesAnXmlDocumentAsASink() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		Pipe pipe = new Pipe("in");
		FlowDef def = FlowDef.flowDef().addSource(pipe, Flows.source(tmp.getRoot(), new Fields("id", "name"), "7\tAnn", "8\tB&B"))
				.addTailSink(pipe, new XMLTap(new XMLScheme("id,name"), "rows", "row", out.getPath(), "id,name", SinkMode.REPLACE));
		new HadoopFlowConnector().connect(def).complete();
		// Children are indented by four spaces inside two-space "row" elements, and '&' in "B&B"
		// is written as "&amp;".
		assertEquals(Arrays.asList("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<rows>", "  <row>", "    <id>7</id>",
				"    <name>Ann</name>", "  </row>", "  <row>", "    <id>8</id>", "    <name>B&amp;B</name>", "  </row>", "</rows>"),
				Flows.lines(new File(out, "hgrid247-00000")));
	}
}
