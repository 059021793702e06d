/*
 * Scores two strings with a Dice coefficient over overlapping character n-grams whose length comes
 * from the matcher parameter. prepare parses the parameter into ngramSize, falling back to 2.
 * getSimilarity then cuts both strings into n-grams with the sized bigram overload and compares
 * them element by element with the sized dice overload. The unsized overloads handle only
 * two-character chunks and are not used by getSimilarity.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import java.util.ArrayList;
import java.util.List;

public class NGramSimilarity extends Similarity {
	/**
	 * Default n-gram length, kept when the parameter cannot be parsed as an integer.
	 */
	private int ngramSize = 2;

	@Override
	public double getSimilarity(String word0, String word1) {

		List n0 = bigram(word0, ngramSize);
		List n1 = bigram(word1, ngramSize);

		return dice(n0, n1, ngramSize);

	}

	public List bigram(String arg) {
		List bigrams = new ArrayList();
		for (int i = 0; i < arg.length() - 1; i++) {
			char[] chars = new char[2];
			chars[0] = arg.charAt(i);
			chars[1] = arg.charAt(i + 1);
			bigrams.add(chars);
		}

		return bigrams;

	}

	public List bigram(String arg, int bigramSize) {
		List bigrams = new ArrayList();

		// A string of length L gives L-n+1 n-grams, and a string shorter than n gives none. With
		// n=3, "night" gives nig, igh, ght.
		for (int i = 0; i < arg.length() - (bigramSize - 1); i++) {
			char[] chars = new char[bigramSize];
			for (int j = 0; j < bigramSize; j++) {
				chars[j] = arg.charAt(i + j);
			}
			bigrams.add(chars);

		}

		return bigrams;

	}

	public double dice(List word0, List word1) {
		double moment = 0;

		List word1compare = new ArrayList(word1);

		for (int i = word0.size(); --i >= 0;) {
			char[] ar0 = (char[]) word0.get(i);

			for (int j = word1compare.size(); --j >= 0;) {

				char[] ar1 = (char[]) word1compare.get(j);

				if (ar0[0] == ar1[0] && ar0[1] == ar1[1]) {
					word1compare.remove(j);
					moment = moment + 2;
					break;
				}
			}
		}
		return moment / (word0.size() + word1.size());
	}

	public double dice(List word0, List word1, int bigramSize) {
		double moment = 0;

		// The working copy lets each n-gram of word1 satisfy at most one n-gram of word0.
		List word1compare = new ArrayList(word1);

		for (int i = word0.size(); --i >= 0;) {
			char[] ar0 = (char[]) word0.get(i);

			for (int j = word1compare.size(); --j >= 0;) {

				char[] ar1 = (char[]) word1compare.get(j);
				boolean matchAll = true;
				for (int k = 0; k < bigramSize && matchAll; k++) {
					matchAll = matchAll && ar0[k] == ar1[k];
				}

				if (matchAll) {
					word1compare.remove(j);
					moment = moment + 2;
					break;
				}
			}
		}
		// With n=3, "night" and "light" share igh and ght, so the score is 4/(3+3) ≈ 0.667. If
		// both lists are empty, the result is NaN.
		return moment / (word0.size() + word1.size());
	}

	@Override
	public void prepare() {
		try {
			// MatcherJoin.addMatcher calls this after setParameter, so the size is fixed before
			// any scoring.
			this.ngramSize = Integer.parseInt(this.getParameter());
		} catch (Exception e) {
			// keep the default size when the parameter is not a number
		}
		
	}

}
