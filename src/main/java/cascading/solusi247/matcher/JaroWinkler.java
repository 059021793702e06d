/*
 * Computes a Jaro-Winkler score for two strings with its own character-matching routine.
 * getSimilarity stores the strings in fields and sets the match window. It then calls getMatch,
 * which counts matching characters and records them in matchedFirst and matchedSecond, and
 * getMissMatch, which compares those two recorded strings position by position. Because the
 * strings and match results live in instance fields, getMissMatch is meaningful only after
 * getMatch, and concurrent calls on one instance would overwrite each other's state.
 */
package cascading.solusi247.matcher;

import java.io.Serializable;

public class JaroWinkler implements Serializable {
		private String first, second;
		private String matchedFirst = "";
		private String matchedSecond = "";
		private int matchRange = -1;
		
		public JaroWinkler() {
			
		}
		
		public JaroWinkler(String first, String second){
			this.first = first;
			this.second = second;
		}
		
		public double getSimilarity(String first, String second){
			this.first = first;
			this.second = second;
			// The window is half the longer length minus one, capped at the shorter length minus
			// one. For "martha" and "marhta" it is 6/2-1 = 2.
			matchRange = Math.max(this.first.length(), this.second.length()) / 2 - 1;
			int minLength = Math.min(this.first.length(), this.second.length())-1;
			if(matchRange>minLength){
				matchRange=minLength;
			}
			int match = getMatch();
			int missMatch = 0;
			if(getMissMatch()>0){
				missMatch = getMissMatch()/2;
			}
			// The Jaro score averages three terms, weighted by 0.3333: matches over each string's
			// length, and matches less half the mismatched positions (integer division) over
			// matches. If no characters match, the last term is 0/0 and the score is NaN.
			double jaroSimilarity = 0.3333*(match/Double.valueOf(this.first.length()) + match/Double.valueOf(this.second.length()) +    (match-missMatch)/Double.valueOf(match));
			// common prefix of at most four characters
			int commonPrefix = 0;
			for(int i=0;i<4 && i<this.first.length() && i<this.second.length();i++){
				if(this.first.charAt(i)==this.second.charAt(i)){
					commonPrefix++;
				} else {
					break;
				}
			}
			// Each shared leading character, up to four, moves the score a tenth of the way to 1.
			// For "martha" and "marhta" there are 6 matches and 2 mismatched positions (counted as
			// 1), giving Jaro 0.3333*(1+1+5/6) ≈ 0.9444. Three shared prefix characters then raise
			// it to about 0.961.
			double jaroWinklerSimilarity = jaroSimilarity + commonPrefix*(0.1*(1-jaroSimilarity));
			return jaroWinklerSimilarity;
		}
		
		private int getMatch(){
			matchedFirst = "";
			matchedSecond = "";
			int counter;
			int match = 0;
			// used marks the characters of second that are already claimed, so each can match at
			// most one character of first.
			boolean[] used = new boolean[second.length()];
			for(int i=0;i<first.length();i++){
				counter = 0;
				boolean found = false;
				System.out.println(first + " <--> " + second + "  mrange="+matchRange+" i=" + i + " conter=" + counter);
				// The first scan looks backward from position i in second, up to matchRange places
				// but not below index 0, and takes the first unused equal character. The length
				// check covers a first string that is longer than second.
				while(counter<=matchRange && i>=0  && counter<=i){
					System.out.println(first + " --> " + second + "  mrange="+matchRange+" i=" + i + " conter=" + counter);
					
					if(i-counter<second.length() && !used[i-counter] && first.charAt(i) == second.charAt(i-counter)){
						used[i-counter] = true;
						found = true;
						match++;
						matchedFirst += first.charAt(i);
						break;
					}
					
					counter++;
				}
				counter = 1;
				// The forward scan runs only when the backward scan found nothing, and it checks
				// positions i+1 up to i+matchRange that lie inside second.
				while(!found && counter<=matchRange && i<second.length() && i+counter<second.length()){
					if(!used[i+counter] && first.charAt(i) == second.charAt(i+counter)){
						used[i+counter] = true;
						match++;
						matchedFirst += first.charAt(i);
						break;
					}
					counter++;
				}
				
			}
			// The matched characters of second are taken in second's own order.
			for(int j=0;j<second.length();j++){
				if(used[j]) matchedSecond += second.charAt(j);
			}
			return match;
		}

		/**
		 * Counts the positions at which the matched characters of first and second differ.
		 */
		private int getMissMatch(){
			int missMatch = 0;
			for(int i=0;i<matchedFirst.length();i++){
				if(matchedFirst.charAt(i) != matchedSecond.charAt(i)){
					missMatch++;
				}
			}
			return missMatch;
		}

		
	}
