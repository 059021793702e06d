/*
 * Scores how alike two strings are by cutting each into padded character n-grams and dividing the
 * number of matching gram pairs by the size of their distinct union. getSimilarity calls
 * buildNgrams once per string and compares the grams of the inner result holders
 * case-insensitively.
 */
package cascading.solusi247.matcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ngram implements Serializable{
	private List ngrams;
	
	
	public Ngram(){
		ngrams = new ArrayList();
	}

	public Ngram(String term, int grams){
		ngrams = new ArrayList();
		
	}
	
	/**
	 * For "ab" and "ac" with n = 2, the grams %a, ab, b% and %a, ac, c% share one pair, and the
	 * union holds five, so the result is 0.2.
	 */
	public double getSimilarity(String str, String str2, int n){
		int intOverlap = 0;
		double dSimilarity;
		int intUnion = 0;
		List listStr;
		List listStr2;
		List xoverLapTerms;

		// create the Ngrams for both words.
		listStr = buildNgrams(str, n);
		listStr2 = buildNgrams(str2, n);
		xoverLapTerms = listStr2;

		// find the overlapping values!
		for (int i = 0; i < listStr.size(); i++) {
			for (int j = 0; j < xoverLapTerms.size(); j++) {
				if (((result) listStr.get(i)).word
						.equalsIgnoreCase(((result) xoverLapTerms.get(j)).word)) {
					intOverlap++;
				}
			}
		}

		// get the union of distinct NGrams
		intUnion = intOverlap;
		xoverLapTerms = listStr2;

		// This is the same list object as listStr, so each gram of str2 not yet present is
		// appended to it, and its final size is the denominator.
		List xDistinctTerms = listStr;

		for (int i = 0; i < xoverLapTerms.size(); i++) {
			boolean exists = false;
			for (int j = 0; j < xDistinctTerms.size() && !exists; j++) {
				if (((result) xoverLapTerms.get(i)).word
						.equalsIgnoreCase(((result) xDistinctTerms
								.get(j)).word)) {
					exists = true;
				}
			}

			if (!exists) {
				xDistinctTerms.add(((result) xoverLapTerms.get(i)));
			}
		}

		dSimilarity = ((double) intOverlap) / xDistinctTerms.size();
		return dSimilarity;
	}

	private List buildNgrams(String term, int grams) {
		List llngrams = new ArrayList();
		String strTerm = "";

		// Padding each side with grams - 1 percent signs lets the edge characters open and close a
		// gram, so "ab" with 3 becomes %%ab%%.
		for (int i = 0; i < grams - 1; i++) {
			strTerm += "%";
		}
		strTerm += term;
		for (int i = 1; i < grams; i++) {
			strTerm += "%";
		}

		for (int i = 0; i < strTerm.length(); i++) {
			if (i <= strTerm.length() - grams) {
				if (indexOfWord(strTerm.substring(i, grams + i)) > 0) {
					((result) llngrams.get(i)).setTheCount(((result) ngrams
							.get(i)).getTheCount() + 1);
				} else {
					llngrams.add(new result(strTerm.substring(i, grams + i), 1));
				}
			}
		}

		return llngrams;
	}

	/**
	 * Looks in the ngrams field, not the list being built, and returns 0 when nothing matches.
	 */
	private int indexOfWord(String strWord) {
		for (int i = 0; i < ngrams.size(); i++) {
			if (((result) ngrams.get(i)).word.equalsIgnoreCase(strWord)) {
				return i;
			}
		}
		return 0;
	};


	class result {

		String word;
		private int count;

		public result(String word, int count) {
			this.word = word;
			this.count = 1;
		}

		public void setTheCount(int theCount) {
			count = theCount;
		}

		public String getTheWord() {
			return word;
		}

		public int getTheCount() {
			return count;
		}
	}
}
