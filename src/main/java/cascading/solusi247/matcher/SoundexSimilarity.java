/*
 * Treats identical strings as a perfect 1.0 match; otherwise it encodes both with Apache Commons
 * Soundex and returns whatever BigramSimilarity scores for the two codes.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import org.apache.commons.codec.language.Soundex;

public class SoundexSimilarity extends Similarity {
	private Soundex soundex;
	private BigramSimilarity bigram;

	public SoundexSimilarity() {
		soundex = new Soundex();
		bigram = new BigramSimilarity();
	}

	@Override
	public double getSimilarity(String string1, String string2) {
		if (string1.equals(string2)) {
			return 1.0;
		}
		String kode1 = soundex.soundex(string1);
		String kode2 = soundex.soundex(string2);
		return bigram.getSimilarity(kode1, kode2);
	}
}
