/*
 * Adapts the SimMetrics Levenshtein metric to the Similarity base type, forwarding both strings
 * unchanged to a single held metric instance.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

public class LevenshteinSimilarity extends Similarity {
	private Levenshtein levenshteinMetric = new Levenshtein();

	@Override
	public double getSimilarity(String firstText, String secondText) {
		return levenshteinMetric.getSimilarity(firstText, secondText);
	}
}
