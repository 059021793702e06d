/*
 * Adapts the SimMetrics Jaccard similarity metric to the Similarity base type by delegating each
 * getSimilarity call to one held metric instance.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class JaccardSimilarity extends Similarity {
	
	private uk.ac.shef.wit.simmetrics.similaritymetrics.JaccardSimilarity jaccardMetric = new uk.ac.shef.wit.simmetrics.similaritymetrics.JaccardSimilarity();

	@Override
	public double getSimilarity(String firstText, String secondText) {
		 return jaccardMetric.getSimilarity(firstText, secondText);
	}

}
