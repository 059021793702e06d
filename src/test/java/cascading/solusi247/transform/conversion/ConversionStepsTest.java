/*
 * Runs number-base steps, BCD packing, a rejected conversion and MurmurHash128Hex. Each table goes
 * through Steps into one Transformation247, whose outputs appear in step order.
 */
package cascading.solusi247.transform.conversion;

import static org.junit.Assert.assertEquals;

import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Steps;
import cascading.solusi247.transform.Transformation247;
import cascading.tuple.Fields;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConversionStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final HGridLabel L = new HGridLabel("conversion");

	@Test
	public void numberBaseSteps() throws Exception {
		Fields in = new Fields("five", "ff", "eight", "bin", "hex", "oct", "dec", "bcd");
		DecToBCD pack = new DecToBCD(L);
		// Chained, the BCD pair unpacks what it packed, so 19987 comes back unchanged.
		pack.setNextTransform(new BCDToDec(L));
		Object[][] steps = { { new DecToBin(L), "8", 0 }, { new DecToHexa(L), "", 1 }, { new DecToOcta(L), "4", 2 },
				{ new BinToDec(L), "", 3 }, { new BinToHexa(L), "4", 3 }, { new HexaToDec(L), "", 4 },
				{ new HexaToBin(L), "8", 4 }, { new OctaToDec(L), "", 5 }, { new DecToString(L), "#com_sign##0.00", 6 },
				{ pack, "", 7 } };
		// Non-empty parameters are widths: 5 in 8 binary digits is 00000101, 8 in 4 octal digits
		// is 0010, and 1010 gives 000a. "0x1F" is read as 31. An empty parameter gives no padding,
		// as ff shows.
		assertEquals(Arrays.asList("00000101\tff\t0010\t10\t000a\t31\t00011111\t15\t1,234.50\t19987"),
				Steps.run(tmp.getRoot(), in, Steps.of(steps), "5\t255\t8\t1010\t0x1F\t17\t1234.5\t19987"));

		// A step that fails sends the row, with the reason, to the reject stream.
		Transformation247 reject = new Transformation247(new Fields("n", "reason"), new byte[1], new byte[1]);
		reject.addTransformation(new DecToBin(L), new int[] { 0 }, new int[] { 0 }, "");
		reject.setSplitted(true);
		reject.setPassRejected(true);
		// "x" is not a number, so the row comes out with the parse message as its reason.
		assertEquals(Arrays.asList("x\tFor input string: \"x\""),
				Steps.run(tmp.getRoot(), new Fields("n"), reject, "x"));
	}

	/** Negative values keep the sign in front of the padding; a pair starting with 9 packs into one char. */
	@Test
	public void negativePaddingAndHighBcdDigits() throws Exception {
		Object[][] steps = { { new DecToBin(L), "8", 0 }, { new DecToHexa(L), "4", 0 }, { new DecToOcta(L), "4", 0 },
				{ new DecToBCD(L), "", 1 } };
		// -5 keeps its sign first and pads after it, so width 8 gives -0000101 and width 4 gives
		// -005.
		assertEquals(Arrays.asList("-0000101\t-005\t-005\t\u0095"),
				Steps.run(tmp.getRoot(), new Fields("neg", "nine"), Steps.of(steps), "-5\t95"));
	}

	@Test
	public void murmurHashSteps() throws Exception {
		Fields in = new Fields("a", "b", "seed");
		int[] ab = { 0, 1 };
		// The seed is the constant 0 in the first step and field 2 in the second, which yields two
		// different hashes of the same fields.
		Object[][] steps = { { new MurmurHash128Hex(L), "0", ab }, { new MurmurHash128Hex(L), "[2]", ab } };
		assertEquals(Arrays.asList("cbd8a7b341bd9b025b1e906a48ae1d19\ta78ddff5adae8d10128900ef20900135"),
				Steps.run(tmp.getRoot(), in, Steps.of(steps), "hel\tlo\t1"));
	}
}
