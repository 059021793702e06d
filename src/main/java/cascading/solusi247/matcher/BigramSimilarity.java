/*
 * Scores two strings by cutting each into overlapping two-character chunks and computing a Dice
 * coefficient over them. The coefficient is twice the number of chunks the two lists share,
 * divided by the total chunk count. getSimilarity uses only the two-character path. The overloads
 * that take a size work with chunks of any length n and compare them element by element.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import java.util.ArrayList;
import java.util.List;

public class BigramSimilarity extends Similarity {

	public double getSimilarity(String word0, String word1) {

		List bigram0 = bigram(word0);
		List bigram1 = bigram(word1);

		return dice(bigram0, bigram1);
	}

	public List bigram(String arg) {
		List bigrams = new ArrayList();
		// A string of length L yields L-1 bigrams, and a string shorter than two characters yields
		// an empty list. For example, "night" gives ni, ig, gh, ht.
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

		for (int i = 0; i < arg.length() - bigramSize + 1; i++) {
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

		// Copying word1 lets each of its bigrams be used up by at most one match, so repeated
		// bigrams are counted correctly and the caller's list is left untouched.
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
		// Each match adds 2, so "night" against "nacht" (one shared bigram, ht) gives 2/(4+4) =
		// 0.25. If both lists are empty, the division is 0/0 and yields NaN.
		return moment / (word0.size() + word1.size());
	}

	public double dice(List word0, List word1, int bigramSize) {
		double moment = 0;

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
		return moment / (word0.size() + word1.size());
	}

}
