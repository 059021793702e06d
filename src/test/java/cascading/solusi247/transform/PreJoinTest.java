/*
 * PreJoin packs the val and tag of rows into one field per key. CoGroup joins the packed rows to a
 * name table. PostJoin then expands them back to one row per input row, carrying the joined name.
 */
package cascading.solusi247.transform;

import static org.junit.Assert.assertEquals;

import cascading.pipe.CoGroup;
import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreJoinTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void preJoinPacksRowsThatPostJoinUnpacksAfterAJoin() throws Exception {
		Fields in = new Fields("key", "val", "tag");
		Fields names = new Fields("id", "name");
		// Key is field 0 and fields 1 and 2 are packed. With setMaxListSize(2), key a's three rows
		// exceed one list, yet all three must reach the output.
		PreJoin pre = new PreJoin(new Fields("key", "packed"), new int[] { 0 }, new int[] { 1, 2 });
		pre.setMaxListSize(2);
		Pipe packed = new Each(new Pipe("in"), in, pre);
		Pipe joined = new CoGroup(packed, new Fields("key"), new Pipe("names"), new Fields("id"));
		// The CoGroup result is key, packed, id, name, so positions 0 and 3 pick key and name, and
		// 1 is the packed field.
		Pipe post = new Each(joined, new PostJoin(new Fields("key", "val", "tag", "name"), new int[] { 0, 3 },
				new int[] { 0, 3 }, 1, new int[] { 1, 2 }));
		Map<String, Tap> sources = new HashMap<String, Tap>();
		sources.put("in", Flows.source(tmp.getRoot(), in, "a\t3\tx1", "b\t10\ty1", "a\t4\tx1", "a\t5\tx2"));
		sources.put("names", Flows.source(tmp.getRoot(), names, "a\tAlpha", "b\tBeta"));
		// Sorted because join output order is not fixed.
		assertEquals(Arrays.asList("a\t3\tx1\tAlpha", "a\t4\tx1\tAlpha", "a\t5\tx2\tAlpha", "b\t10\ty1\tBeta"),
				Flows.sorted(Flows.run(tmp.getRoot(), post, sources)));
	}
}
