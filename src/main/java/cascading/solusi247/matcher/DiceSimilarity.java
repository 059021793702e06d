/*
 * Adapts the SimMetrics Dice similarity metric to the Similarity base type, forwarding both
 * strings unchanged to a single held metric instance.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class DiceSimilarity extends Similarity{

	private uk.ac.shef.wit.simmetrics.similaritymetrics.DiceSimilarity diceMetric = new uk.ac.shef.wit.simmetrics.similaritymetrics.DiceSimilarity();

	@Override
	public double getSimilarity(String firstText, String secondText) {
		return diceMetric.getSimilarity(firstText, secondText);
	}
}
