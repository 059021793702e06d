/*
 * Tests SwitchCase, which picks one output from cases separated by ";", each a condition and a
 * result, with a default after ":". run builds one Transformation247 over NAME as text and UNIT
 * and LIMIT as integers.
 */
package cascading.solusi247.transform.branch;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation247;
import cascading.solusi247.transform.security.EncryptAlphanum;
import cascading.tuple.Fields;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SwitchCaseTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private List<String> run(String param, String... rows) throws Exception {
		Fields in = new Fields("NAME", "UNIT", "LIMIT");
		Transformation247 t = new Transformation247(new Fields("OUT"), new byte[] {0, 3, 3}, new byte[] {0}, "switch");
		t.addTransformation(new SwitchCase(new HGridLabel("")), new int[] {0, 1, 2}, new int[] {0}, param);
		return Flows.run(dir.getRoot(), new Each(new Pipe("p"), in, t), in, rows);
	}

	@Test
	public void constantComputedAndDefault() throws Exception {
		// UNIT 20 meets ]10 and gives the constant. UNIT 3 meets [4 and gives 2 × 3 = 6.0. UNIT 7
		// meets neither, so the default applies.
		assertEquals(Arrays.asList("big one", "6.0", "mid"),
				run("&(UNIT]10),K,bigsps_signone;&(UNIT[4),C,*(2 UNIT):K,mid", "a\t20\t0", "b\t3\t0", "c\t7\t0"));
	}

	/** Field operations, a field as second operand of ] and [, and a default field operation without argument. */
	@Test
	public void fieldOperations() throws Exception {
		EncryptAlphanum enc = new EncryptAlphanum(new HGridLabel(""));
		enc.setParameter("key");
		// ab has UNIT 5 against LIMIT 3 and is padded to five chars. cd has 2, below 3, and is
		// encrypted with the same key. ef's 3 equals LIMIT, meeting neither case, so Upper
		// applies.
		assertEquals(Arrays.asList("000ab", enc.encrypt("cd"), "EF"),
				run("&(UNIT][LIMIT]),F,NAME,LPad,5com_sign0;&(UNIT[[LIMIT]),F,NAME,enc_fp_aes256_alphanum,key:F,NAME,Upper",
						"ab\t5\t3", "cd\t2\t3", "ef\t3\t3"));
	}

	@Test
	public void logicalOperators() throws Exception {
		// ce with UNIT 1 and cd with UNIT 9 each meet exactly one ^ operand and give two. ce with
		// 9 meets both, so ^ fails; it also fails the ! case and falls to none.
		assertEquals(Arrays.asList("one", "one", "two", "two", "none", "three"),
				run("|(NAME=ab NAME$x),K,one;^(NAME%e UNIT]4),K,two;!(UNIT}4),K,three:K,none",
						"ab\t1\t0", "xy\t1\t0", "ce\t1\t0", "cd\t9\t0", "ce\t9\t0", "cd\t3\t0"));
	}
}
