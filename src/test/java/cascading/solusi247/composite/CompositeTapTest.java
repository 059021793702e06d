/*
 * Checks that a CompositeTap in "outer" mode reads two keyed tab files as one source with fields
 * k, a and b. A GroupBy on k then orders the rows, and a key missing from one file gets an empty
 * value in that file's column.
 */
package cascading.solusi247.composite;

import static org.junit.Assert.assertEquals;

import cascading.pipe.GroupBy;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tuple.Fields;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompositeTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The joined rows stay distinct when a GroupBy holds them. */
	@Test
	public void outerJoinsTheKeyedFilesAndGroupsTheRowsByKey() throws Exception {
		File a = Flows.write(tmp.getRoot(), "a.txt", "k1\tv1", "k2\tv2", "k4\tv4");
		File b = Flows.write(tmp.getRoot(), "b.txt", "k1\tw1", "k3\tw3", "k4\tw4");
		// Both input files go into a single comma-separated path string, in the order that matches
		// fields a and b.
		CompositeTap tap = new CompositeTap(new CompositeScheme(new Fields("k", "a", "b")), "outer", a.getPath() + "," + b.getPath());
		assertEquals(Arrays.asList("k1\tv1\tw1", "k2\tv2\t", "k3\t\tw3", "k4\tv4\tw4"),
				Flows.run(tmp.getRoot(), new GroupBy(new Pipe("in"), new Fields("k")), Collections.singletonMap("in", tap)));
	}
}
