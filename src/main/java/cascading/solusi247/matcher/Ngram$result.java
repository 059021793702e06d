package cascading.solusi247.matcher;

/**
 * Holds one n-gram; Ngram reads word directly. Every entry starts at count 1.
 */
class Ngram$result {

	String word;
	private int count;

	public Ngram$result(Ngram parent, String word, int count) {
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
