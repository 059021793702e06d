package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

import org.apache.commons.codec.language.Soundex;

public class SoundexMatcherOrg extends Similarity {
	@Override
	public double getSimilarity(String string1, String string2) {
		Soundex soundex;
		double result = .0;
		
		soundex = new Soundex();
		// Equal Soundex codes for the whole strings score 1.0 before any per-word scoring.
		if (soundex.soundex(string1).equals(soundex.soundex(string2))) {
			return 1.0;
		}	
		
		String temp[] = string1.split(" ");
		String temp2[] = string2.split(" ");
		double temp3 = 1.0 / temp2.length;
		
		// Only same-length phrases: each word of string2 whose code appears in string1 adds 1/n; 2
		// of 3 gives 0.667.
		if (temp.length == temp2.length) {
			for (int i = 0; i < temp2.length; i++) {
				String dual = soundex.soundex(temp2[i]);
				for (int j = 0; j < temp.length; j++) {
					String word = soundex.soundex(temp[j]);
					if (word.equals(dual)) {
						result += temp3;
						break;
					}	
				}	
			}	
		}	
		if (result > .0) {
			return result;
		}	
		// Reached only when nothing matched above: each match adds 1/(m*n), so 2 and 3 words with
		// one match gives 1/6.
		temp3 = 1.0 / (temp.length * temp2.length);
		for (int i = 0; i < temp2.length; i++) {
			String dual = soundex.soundex(temp2[i]);
			for (int j = 0; j < temp.length; j++) {
				String word = soundex.soundex(temp[j]);
				if (word.equals(dual)) {
					result += temp3;
					break;
				}	
			}	
		}
		return result;
	}
}
