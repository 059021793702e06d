/*
 * Checks the string similarity measures and the join that scores record pairs with them. The first
 * test joins two small tab-separated sources on a block key through the CoGroup wrapper and the
 * HashJoin wrapper, each time with two matchers added. It expects every left row paired with each
 * right row of its block, with the score written into the left row's score field. The second test
 * runs every similarity class over the same five name pairs and compares each result with a fixed
 * value to six decimals.
 */
package cascading.solusi247.matcher;

import static org.junit.Assert.assertEquals;

import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.tap.Tap;
import cascading.tuple.Fields;

import com.solusi247.matcher.Similarity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MatcherJoinTest {

	/** Every pair sharing blk gets the score in place of "score"; C,13 has no partner. */
	@Test
	public void joinScoresEveryPairOfABlock() throws Exception {
		// Expected when weighting is on: the weighted mean of the two matcher scores, with the
		// third numeric addMatcher argument as the weight. For Robert Smith and Rupert Smyth this
		// is (75.0 × 2 + 0.0 × 1) / 3 = 50.0.
		String[] weighted = { "50.0", "0.0", "11.111112435658772", "44.44444576899211", "55.555554231007896" };
		// With weighting off, each score is the two matcher results joined by a dash, in the order
		// the matchers were added: Levenshtein first, then WordMatcher, which gives 100.0 for the
		// swapped Budi Santoso.
		String[] unweighted = { "75.0-0.0", "0.0-0.0", "16.66666865348816-0.0", "16.66666865348816-100.0", "83.33333134651184-0.0" };
		// Runs 0 and 1 use CoGroupMatcher and run 2 uses HashJoinMatcher; only run 1 turns
		// weighting off.
		for (int run = 0; run < 3; run++) {
			File dir = new File("matcher-join-" + run);
			MatcherJoin join = new MatcherJoin("score", run != 1);
			join.addMatcher(new LevenshteinSimilarity(), 2, 2, 2, null);
			join.addMatcher(new WordMatcher(), 2, 2, 1, null);
			Pipe left = new Pipe("left");
			Pipe right = new Pipe("right");
			Fields declared = new Fields("blk", "id", "name", "score", "rblk", "rid", "rname");
			// The left rows are grouped on blk and the right rows on rblk; declared lists the left
			// fields followed by the right ones.
			Pipe tail = run < 2 ? new CoGroupMatcher(left, new Fields("blk"), right, new Fields("rblk"), declared, join)
					: new HashJoinMatcher(left, new Fields("blk"), right, new Fields("rblk"), declared, join);
			Map<String, Tap> sources = new HashMap<String, Tap>();
			sources.put("left", Flows.source(dir, new Fields("blk", "id", "name", "score"),
					"A\t1\tRobert Smith\t0", "A\t2\tBudi Santoso\t0", "B\t3\tAhmad\t0"));
			sources.put("right", Flows.source(dir, new Fields("rblk", "rid", "rname"),
					"A\t10\tRupert Smyth", "A\t11\tSantoso Budi", "B\t12\tAchmad", "C\t13\tNobody"));
			String[] score = run == 1 ? unweighted : weighted;
			// The comparison is on sorted strings, so the partner with id 11 comes before id 10
			// for Robert Smith, because "0.0" sorts before "50.0".
			assertEquals(Arrays.asList(
					"A\t1\tRobert Smith\t" + score[1] + "\tA\t11\tSantoso Budi",
					"A\t1\tRobert Smith\t" + score[0] + "\tA\t10\tRupert Smyth",
					"A\t2\tBudi Santoso\t" + score[2] + "\tA\t10\tRupert Smyth",
					"A\t2\tBudi Santoso\t" + score[3] + "\tA\t11\tSantoso Budi",
					"B\t3\tAhmad\t" + score[4] + "\tB\t12\tAchmad"), Flows.sorted(Flows.run(dir, tail, sources)));
		}
	}

	@Test
	public void measuresScorePairs() {
		String[][] pairs = { { "Smith", "Smyth" }, { "Budi Santoso", "Santoso Budi" }, { "Ahmad", "Achmad" },
				{ "Budi Santoso", "Budi Wijaya" }, { "Budi Santoso", "Ahmad Budi Wijaya" } };
		// The trigram measure has its gram size set and prepare called before use; the default
		// NGramSimilarity gives the same values as BigramSimilarity here.
		NGramSimilarity trigram = new NGramSimilarity();
		trigram.setParameter("3");
		trigram.prepare();
		// Each row holds a measure followed by its expected scores for the five pairs in order.
		// For example, Levenshtein on Smith and Smyth needs one edit over five letters, which
		// gives 1 - 1/5 = 0.8.
		Object[][] expected = {
				{ new BigramSimilarity(), .5, 9 / 11.0, 2 / 3.0, 8 / 21.0, 8 / 27.0 },
				{ new NGramSimilarity(), .5, 9 / 11.0, 2 / 3.0, 8 / 21.0, 8 / 27.0 },
				{ trigram, 0.0, .7, 4 / 7.0, 6 / 19.0, 6 / 25.0 },
				{ new CosineSimilarity(), 0.0, 1.0, 0.0, .5, 1 / Math.sqrt(6) },
				{ new DiceSimilarity(), 0.0, 1.0, 0.0, .5, .4 },
				{ new JaccardSimilarity(), 0.0, 1.0, 0.0, 1 / 3.0, .25 },
				{ new JaroWinklerSimilarity(), .8933333, .6111111, .95, .8090909, .4509804 },
				{ new LevenshteinSimilarity(), .8, 2 / 12.0, 5 / 6.0, 5 / 12.0, 4 / 17.0 },
				{ new MetaphoneSimilarity(), 1.0, 1.0, 0.0, .5, 1 / 3.0 },
				{ new SmithWatermanSimilarity(), .6, 7 / 12.0, .9, 5 / 11.0, 5 / 12.0 },
				{ new SoundexMatcherOrg(), 1.0, 1.0, 0.0, .5, 1 / 6.0 },
				{ new SoundexSimilarity(), 1.0, 1 / 3.0, 1 / 3.0, 2 / 3.0, 0.0 },
				{ new WordMatcher(), 0.0, 1.0, 0.0, .5, 1 / 3.0 } };
		for (Object[] row : expected) {
			for (int i = 0; i < pairs.length; i++) {
				// The message names the class and the pair index, so a failure points to the exact
				// cell.
				assertEquals(row[0].getClass().getSimpleName() + " " + i, (Double) row[i + 1],
						((Similarity) row[0]).getSimilarity(pairs[i][0], pairs[i][1]), 1e-6);
			}
		}
	}
}
