package cascading.solusi247.matcher;

import com.solusi247.matcher.Similarity;

public class WordMatcher extends Similarity {

	@Override
	public double getSimilarity(String string1, String string2) {
		double result = .0;
		String temp[] = string2.split(" ");
		double temp2 = 1.0/temp.length;
		for (int i = 0; i < temp.length; i++) {
			String dual = temp[i].toLowerCase();
			String k[] = string1.toLowerCase().split(" ");
			for (int j = 0; j < k.length; j++) {
				String duall = k[j];
				if (dual.equals(duall)) {
					result += temp2;
					break;
				}	
			}	
		}
		return result;
	}
}
