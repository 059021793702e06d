/*
 * Adapts the SimMetrics SmithWaterman metric to the Similarity contract, passing each string pair
 * to one instance built in the constructor and returning its score unchanged.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import uk.ac.shef.wit.simmetrics.similaritymetrics.SmithWaterman;

public class SmithWatermanSimilarity extends Similarity {
	private SmithWaterman smithWaterman;

	
	public SmithWatermanSimilarity() {
		smithWaterman = new SmithWaterman();
	}	

	@Override
	public double getSimilarity(String string1, String string2) {
		double result;
		result = smithWaterman.getSimilarity(string1, string2);		
		return result;
	}
}
