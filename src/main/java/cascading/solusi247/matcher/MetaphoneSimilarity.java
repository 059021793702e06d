/*
 * Returns the share of words in the second string whose Metaphone code equals that of some word in
 * the first string, after lower-casing both and splitting them on single spaces. Each matched word
 * adds 1/n, where n is the word count of the second string, so two matches out of three words
 * score 2/3.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import org.apache.commons.codec.language.Metaphone;

public class MetaphoneSimilarity extends Similarity {

	@Override
	public double getSimilarity(String firstText, String secondText) {
		double result = 0.0;
		String[] compares = secondText.split(" ");
		double wordScore = 1.0 / compares.length;
		Metaphone metaphone = new Metaphone();
		for (int i = 0; i < compares.length; i++) {
			String compare = compares[i].toLowerCase();

			firstText = firstText.toLowerCase();
			String[] raws = firstText.split(" ");

			for (int j = 0; j < raws.length; j++) {
				if (metaphone.metaphone(compare).equals(metaphone.metaphone(raws[j]))) {
					result = result + wordScore;
					break;
				}

			}
		}

		return result;
	}

}
