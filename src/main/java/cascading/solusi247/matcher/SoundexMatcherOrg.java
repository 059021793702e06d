/*
 * Scores two phrases by Apache Commons Soundex codes: equal codes for the whole strings give 1.0,
 * otherwise matching per space-separated word earns partial credit.
 */
package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import org.apache.commons.codec.language.Soundex;

public class SoundexMatcherOrg extends Similarity {
	@Override
	public double getSimilarity(String string1, String string2) {
		Soundex soundex;
		double result = .0;
		
		soundex = new Soundex();
		if (soundex.soundex(string1).equals(soundex.soundex(string2))) {
			return 1.0;
		}	
		
		String firstWords[] = string1.split(" ");
		String secondWords[] = string2.split(" ");
		double wordScore = 1.0 / secondWords.length;
		
		// With equal word counts, each word of string2 whose code matches any word of string1 adds
		// 1/n, so two matches out of two words give 1.0 and one gives 0.5.
		if (firstWords.length == secondWords.length) {
			for (int i = 0; i < secondWords.length; i++) {
				String secondCode = soundex.soundex(secondWords[i]);
				for (int j = 0; j < firstWords.length; j++) {
					String firstCode = soundex.soundex(firstWords[j]);
					if (firstCode.equals(secondCode)) {
						result += wordScore;
						break;
					}	
				}	
			}	
		}	
		if (result > .0) {
			return result;
		}	
		// Otherwise each matched string2 word adds 1/(m*n), so three words against two with one
		// match give 1/6.
		wordScore = 1.0 / (firstWords.length * secondWords.length);
		for (int i = 0; i < secondWords.length; i++) {
			String secondCode = soundex.soundex(secondWords[i]);
			for (int j = 0; j < firstWords.length; j++) {
				String firstCode = soundex.soundex(firstWords[j]);
				if (firstCode.equals(secondCode)) {
					result += wordScore;
					break;
				}	
			}	
		}
		return result;
	}
}
