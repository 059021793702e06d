package cascading.solusi247.parser;

/**
 * Splits an arithmetic expression into tokens: operands (numbers or field names), the operators
 * + - * / ^ %, and parentheses. Blanks between tokens are skipped.
 */
public class Lexical {
	static final int END = 0;
	static final int OPERAND = 1;
	static final int OPERATOR = 2;
	static final int OPEN = 3;
	static final int CLOSE = 4;
	static final int UNKNOWN = 5;

	final String text;
	private int pos = 0;

	/** The current token: its kind, its text and where it starts in the expression. */
	int type;
	String token;
	int start;

	public Lexical(String text) {
		this.text = text;
	}

	/** Moves to the next token. An operand is a run of letters, digits, '_' and '.'. */
	void next() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		start = pos;
		if (pos >= text.length()) {
			type = END;
			token = "";
			return;
		}
		char c = text.charAt(pos);
		if (isOperandChar(c)) {
			while (pos < text.length() && isOperandChar(text.charAt(pos))) {
				pos++;
			}
			type = OPERAND;
		} else {
			pos++;
			if ("+-*/^%".indexOf(c) >= 0) {
				type = OPERATOR;
			} else if (c == '(') {
				type = OPEN;
			} else if (c == ')') {
				type = CLOSE;
			} else {
				type = UNKNOWN;
			}
		}
		token = text.substring(start, pos);
	}

	private static boolean isOperandChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}
}
