/*
 * Checks the expression parser. Each infix string is lexed and parsed, its prefix form is compared
 * with a fixed string, and that form is rebuilt into an evaluation tree and computed with a=7,
 * b=2, c=3. The prefix form lists an operator's right operand before its left. A second list of
 * malformed inputs must each leave the parser invalid with an error message set.
 */
package cascading.solusi247.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import org.junit.Test;

public class SyntaxTest {
	private static final TupleEntry ROW = new TupleEntry(new Fields("a", "b", "c"), new Tuple(7, 2, 3));

	/** Parses as the Running buffers do, checks the prefix form, then evaluates it on a=7, b=2, c=3. */
	private static void check(String infix, String prefix, double value) {
		Syntax syntax = new Syntax(new Lexical(infix));
		Expression exp = syntax.exp();
		assertTrue(infix + ": " + syntax.errorMessage, syntax.valid);
		assertEquals(infix, prefix, exp.stackExp());
		// The prefix string, not the parsed object, is what feeds the tree, so evaluation depends
		// on that text form.
		TreeElement element = new TreeElement(exp.stackExp());
		ExpressionTree tree = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
		assertEquals(infix, value, ExpressionTree.evaluateTree(tree, ROW), 1e-9);
	}

	@Test
	public void parsesPrecedenceParenthesesAndUnaryMinusAndRejectsBadInput() {
		check("a-b", "-(b a)", 5);
		check("a - b - c", "-(c -(b a))", 2);
		check("a+b*c", "+(*(c b) a)", 13);
		check("(a+b)*c", "*(c +(b a))", 27);
		// / and % group left to right: (7 / 2) % 3 = 3.5 % 3 = 0.5.
		check("a/b%c", "%(c /(b a))", 0.5);
		check("-a+1", "+(1 -(a))", -6);
		// ^ groups right to left and binds tighter than unary minus: -(2^(3^2)) = -(2^9) = -512.
		check("-b^c^b", "-(^(^(b c) b))", -512);
		// 7 × -(2 - 0.5) = -10.5, so a minus right after * is read as unary.
		check("a*-(b-0.5)", "*(-(-(0.5 b)) a)", -10.5);

		// The empty string must also be rejected, not parsed as an empty expression.
		String[] bad = { "a+", "(a+b", "a b", "a)", "a#b", "*a", "" };
		for (String infix : bad) {
			Syntax syntax = new Syntax(new Lexical(infix));
			syntax.exp();
			assertFalse(infix, syntax.valid);
			assertNotNull(infix, syntax.errorMessage);
		}
	}
}
