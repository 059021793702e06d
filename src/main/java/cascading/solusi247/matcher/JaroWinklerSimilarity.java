/*
 * Wraps the SimMetrics Jaro-Winkler metric, returning 1 directly when both strings are equal and
 * otherwise delegating to the held metric instance.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class JaroWinklerSimilarity extends Similarity {

	private uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler jaroWinklerMetric = new uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler();

	@Override
	public double getSimilarity(String firstText, String secondText) {

		if (firstText.equals(secondText)) {
			return 1;
		}
		return jaroWinklerMetric.getSimilarity(firstText, secondText);
	}

}
