/*
 * Tests UpdateReference as an Every buffer over an outer CoGroup that joins new rows (ID, NAME,
 * CITY) to old rows (ID2, NAME2, CITY2) on the ID. The update helper builds the flow and feeds
 * each head pipe from its own source tap, and the tests compare the lines that come out.
 */
package cascading.solusi247.buffer;

import static org.junit.Assert.assertEquals;

import cascading.pipe.CoGroup;
import cascading.pipe.Every;
import cascading.pipe.Pipe;
import cascading.pipe.joiner.OuterJoin;
import cascading.solusi247.Flows;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateReferenceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newRowsReplaceTheOldOnesAfterAnOuterJoin() throws Exception {
		// ID 1 exists only in the new rows, 2 only in the old rows, and 3 in both. The expected
		// output keeps the old row for 2 and lets the new row for 3 win, so BDG replaces MDN. The
		// output is sorted before the comparison.
		assertEquals(Arrays.asList("1\tAnn\tJKT", "2\tBob\tSBY", "3\tCy\tBDG"),
				Flows.sorted(update(new String[] { "1\tAnn\tJKT", "3\tCy\tBDG" }, "2\tBob\tSBY", "3\tCy\tMDN")));
	}

	@Test
	public void aNewRowWithAnEmptyFieldMeetsTwoOldRows() throws Exception {
		// Both joined rows carry the same new record, so they collapse into one.
		assertEquals(Arrays.asList("3\tCy\t"), update(new String[] { "3\tCy\t" }, "3\tCy\tMDN", "3\tCi\tMDN"));
	}

	/** Outer-joins the new rows with the old ones on the ID and runs UpdateReference over each key. */
	private List<String> update(String[] newRows, String... oldRows) throws Exception {
		Pipe newer = new Pipe("new");
		Pipe older = new Pipe("old");
		// OuterJoin keeps keys that appear on only one side, so old-only and new-only IDs still
		// reach the buffer.
		Pipe pipe = new CoGroup(newer, new Fields("ID"), older, new Fields("ID2"), new OuterJoin());
		UpdateReference update = new UpdateReference(new Fields("ID", "NAME", "CITY"));
		update.setParameter("0-1,2");
		// Fields.RESULTS keeps only the buffer's ID, NAME and CITY output and drops the joined
		// input columns.
		pipe = new Every(pipe, update, Fields.RESULTS);

		Map<String, Tap> sources = new HashMap<String, Tap>();
		sources.put("new", Flows.source(tmp.getRoot(), new Fields("ID", "NAME", "CITY"), newRows));
		sources.put("old", Flows.source(tmp.getRoot(), new Fields("ID2", "NAME2", "CITY2"), oldRows));
		// The map keys match the head pipe names "new" and "old", which is how each side gets its
		// own input.
		return Flows.run(tmp.getRoot(), pipe, sources);
	}
}
