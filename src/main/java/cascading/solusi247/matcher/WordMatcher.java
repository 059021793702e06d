/*
 * Returns the share of string2's space-separated words that also occur in string1, ignoring case;
 * each matched word adds 1/n once, so "a b" against "b c" gives 0.5.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class WordMatcher extends Similarity {

	@Override
	public double getSimilarity(String string1, String string2) {
		double result = .0;
		String secondWords[] = string2.split(" ");
		double wordScore = 1.0/secondWords.length;
		for (int i = 0; i < secondWords.length; i++) {
			String secondWord = secondWords[i].toLowerCase();
			String firstWords[] = string1.toLowerCase().split(" ");
			for (int j = 0; j < firstWords.length; j++) {
				String firstWord = firstWords[j];
				if (secondWord.equals(firstWord)) {
					result += wordScore;
					break;
				}	
			}	
		}
		return result;
	}
}
