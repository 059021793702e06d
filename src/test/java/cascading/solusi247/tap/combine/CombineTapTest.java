/*
 * Reads local folders and files through the combining taps and checks the lines each one produces.
 * Each test builds a tap over the temporary folder, runs it through a single pipe and compares the
 * sorted output. A second scheme argument written as Yes plus a separator appends the source file
 * name after that separator; without it, lines come out bare. The cases cover nested subfolders,
 * gzip files, a CustomCombineTap with an extra configuration key, input-format schemes and XML
 * files cut into records by an element name.
 */
package cascading.solusi247.tap.combine;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.hadoop.mapred.TextInputFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CombineTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> read(Tap source) throws Exception {
		// Sorted because combining files into splits leaves the order of their lines open.
		return Flows.sorted(Flows.run(tmp.getRoot(), new Pipe("in"), Collections.singletonMap("in", source)));
	}

	@Test
	public void readsEverySubdirectoryWithTheFileName() throws Exception {
		File in = new File(tmp.getRoot(), "in");
		Flows.write(in, "sub1/f1.txt", "a1", "a2");
		Flows.write(in, "sub2/f2.txt", "b1");
		// Files in nested folders are all read, and each line gets only the bare file name, not
		// its path.
		assertEquals(Arrays.asList("a1|f1.txt", "a2|f1.txt", "b1|f2.txt"),
				read(new CombineTap(new CombineScheme("line", "Yes,|"), in.getPath())));
		assertEquals(Arrays.asList("a1", "a2", "b1"), read(new CombineTap(new CombineScheme("line"), in.getPath())));
	}

	@Test
	public void readsCompressedFiles() throws Exception {
		File gz = gz("c1\nc2\n");
		// The name appended is the compressed file's, .gz included.
		assertEquals(Arrays.asList("c1;c.txt.gz", "c2;c.txt.gz"),
				read(new CompressedCombineTap(new CompressedCombineScheme("line", "Yes,;"), gz.getPath())));
	}

	@Test
	public void compressedFilesSkipBlankLines() throws Exception {
		// The blank middle line is dropped rather than passed on as an empty row.
		File gz = gz("c1\n\nc2\n");
		assertEquals(Arrays.asList("c1", "c2"), read(new CompressedCombineTap(new CompressedCombineScheme("line"), gz.getPath())));
	}

	@Test
	public void customCombineTapReadsAFolderWithAndWithoutExtraConfKeys() throws Exception {
		File in = new File(tmp.getRoot(), "in");
		Flows.write(in, "f1.txt", "a1", "a2");
		Flows.write(in, "f2.txt", "b1");
		assertEquals(Arrays.asList("a1", "a2", "b1"), read(new CustomCombineTap(new CustomCombineScheme("line"), in.getPath())));
		// A configuration key, the maximum split size, and its value as text come between the
		// scheme and the path.
		assertEquals(Arrays.asList("a1#f1.txt", "a2#f1.txt", "b1#f2.txt"), read(new CustomCombineTap(
				new CustomCombineScheme("line", "Yes,#"), CombineTap.MAX_SPLIT_SIZE_KEY, "1048576", in.getPath())));
	}

	@Test
	public void customCombineSchemesKeepTheirOwnInputFormat() throws Exception {
		File in = Flows.write(tmp.newFolder("in"), "f1.txt", "a1").getParentFile();
		CustomCombineScheme joined = new CustomCombineScheme("line", "Yes,#");
		// A scheme built from an input format class reads plain lines with no file name added.
		assertEquals(Arrays.asList("a1"), read(new CustomCombineTap(new CustomCombineScheme(TextInputFormat.class), in.getPath())));
		assertEquals(Arrays.asList("a1#f1.txt"), read(new CustomCombineTap(joined, in.getPath())));
	}

	@Test
	public void xmlCombineTapGivesTheColumnsAndTheFileName() throws Exception {
		// The first record spans two written lines, so records must be found by element, not by
		// line.
		File xml = Flows.write(tmp.newFolder("x"), "r.xml", "<rows><row><id>7</id><name>Ann</name></row>",
				"<row><id>8</id><name>Bob</name></row></rows>");
		// The scheme takes the output fields, the record element and the child elements to
		// extract; the file field is filled with the file name.
		assertEquals(Arrays.asList("7\tAnn\tr.xml", "8\tBob\tr.xml"), read(new XMLCombineTap(
				new XMLCombineScheme(new Fields("id", "name", "file"), "row", "id,name"), "row", xml.getPath(), false)));
	}

	@Test
	public void xmlCombineTapGivesAnElementAndItsNestedChild() throws Exception {
		File xml = Flows.write(tmp.newFolder("x"), "r.xml", "<rows><row><addr><city>X</city></addr></row></rows>");
		// A child with nested elements comes out as its full markup, and city is still found
		// inside it.
		assertEquals(Arrays.asList("<addr><city>X</city></addr>\tX\tr.xml"), read(new XMLCombineTap(
				new XMLCombineScheme(new Fields("addr", "city", "file"), "row", "addr,city"), "row", xml.getPath(), false)));
	}

	/** Writes text gzipped into a new folder as c.txt.gz. */
	private File gz(String text) throws IOException {
		File gz = new File(tmp.newFolder("gz"), "c.txt.gz");
		GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		// Closing the stream writes the gzip trailer; without that, the file would be incomplete.
		out.close();
		return gz;
	}
}
