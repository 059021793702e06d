package cascading.solusi247.parser;

/**
 * Recursive-descent parser over the tokens of a Lexical. From lowest to highest precedence: + and
 * -, then * / and %, then unary minus, then ^ (right-associative, so a^b^c is a^(b^c) and -a^2 is
 * -(a^2)). The first error clears valid and sets errorMessage.
 */
public class Syntax {
	public boolean valid = true;
	public String errorMessage = null;

	private final Lexical lex;

	public Syntax(Lexical lex) {
		this.lex = lex;
		lex.next();
	}

	/** Parses the whole expression; returns null when it is not valid. */
	public Expression exp() {
		Expression e = sum();
		if (valid && lex.type != Lexical.END) {
			error("unexpected '" + lex.token + "'");
		}
		return valid ? e : null;
	}

	private Expression sum() {
		Expression e = product();
		while (valid && isOperator("+-")) {
			String opr = lex.token;
			lex.next();
			e = new Expression(opr, e, product());
		}
		return e;
	}

	private Expression product() {
		Expression e = unary();
		while (valid && isOperator("*/%")) {
			String opr = lex.token;
			lex.next();
			e = new Expression(opr, e, unary());
		}
		return e;
	}

	private Expression unary() {
		if (valid && isOperator("-")) {
			lex.next();
			return new Expression("-", unary(), null);
		}
		return power();
	}

	private Expression power() {
		Expression e = primary();
		if (valid && isOperator("^")) {
			lex.next();
			e = new Expression("^", e, unary());
		}
		return e;
	}

	private Expression primary() {
		if (!valid) {
			return null;
		}
		if (lex.type == Lexical.OPERAND) {
			Expression e = new Expression(lex.token);
			lex.next();
			return e;
		}
		if (lex.type == Lexical.OPEN) {
			lex.next();
			Expression e = sum();
			if (valid && lex.type != Lexical.CLOSE) {
				error("')' expected");
			}
			lex.next();
			return e;
		}
		error(lex.type == Lexical.END ? "operand expected at end" : "operand expected before '" + lex.token + "'");
		return null;
	}

	private boolean isOperator(String operators) {
		return lex.type == Lexical.OPERATOR && operators.indexOf(lex.token) >= 0;
	}

	private void error(String message) {
		if (valid) {
			valid = false;
			errorMessage = message + " at position " + lex.start + " in expression \"" + lex.text + "\"";
		}
	}
}
