/*
 * Adapts the SimMetrics cosine similarity metric to the Similarity base type by delegating each
 * getSimilarity call to one held metric instance.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class CosineSimilarity extends Similarity{
	private uk.ac.shef.wit.simmetrics.similaritymetrics.CosineSimilarity cosineMetric = new uk.ac.shef.wit.simmetrics.similaritymetrics.CosineSimilarity();

	@Override
	public double getSimilarity(String firstText, String secondText) {
		return cosineMetric.getSimilarity(firstText, secondText);
	}

}
