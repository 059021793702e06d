package cascading.solusi247.parser;

/**
 * A parsed expression: an operand leaf, a unary minus over one expression, or a binary operator
 * over a left and a right expression.
 */
public class Expression {
	private final String value;
	private final Expression left;
	private final Expression right;

	Expression(String operand) {
		this(operand, null, null);
	}

	Expression(String operator, Expression left, Expression right) {
		this.value = operator;
		this.left = left;
		this.right = right;
	}

	/**
	 * The prefix form read by TreeElement: a binary node is OP(RIGHT LEFT), a unary minus is -(X)
	 * and a leaf is its bare text. For example, (a+b)*c gives "*(c +(b a))".
	 */
	public String stackExp() {
		if (left == null) {
			return value;
		}
		if (right == null) {
			return value + "(" + left.stackExp() + ")";
		}
		return value + "(" + right.stackExp() + " " + left.stackExp() + ")";
	}
}
