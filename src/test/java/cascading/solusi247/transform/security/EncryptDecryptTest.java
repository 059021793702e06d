/*
 * Tests four ciphers side by side in one Transformation247 over a single input field. For each
 * cipher, one encrypt step writes the ciphertext. A second encrypt step, chained into the matching
 * decrypt step, writes the round-tripped text. The same plaintext is fed twice, and the two output
 * rows must be identical. Each ciphertext must differ from the plaintext, and each decrypt must
 * give it back. The shapes of three ciphertexts are checked as well.
 */
package cascading.solusi247.transform.security;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.solusi247.Flows;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.Transformation247;
import cascading.tuple.Fields;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class EncryptDecryptTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Adds the encrypt step (ciphertext to slot 2*n) and encrypt chained into decrypt (slot 2*n+1). */
	private static void add(Transformation247 t, int n, BaseTransform enc, BaseTransform chained, BaseTransform dec, String pass) {
		// Cipher n owns output slots 2*n and 2*n+1, so four ciphers fill the eight fields A
		// through D2 in order.
		t.addTransformation((Transformation) enc, new int[] {0}, new int[] {2 * n}, pass);
		// The decrypt step gets the same pass parameter as the encrypt step. Without it, the
		// chained round trip would use a different key.
		dec.setParameter(pass);
		chained.setNextTransform(dec);
		t.addTransformation((Transformation) chained, new int[] {0}, new int[] {2 * n + 1}, pass);
	}

	@Test
	public void roundTripPerCipher() throws Exception {
		HGridLabel l = new HGridLabel("");
		Transformation247 t = new Transformation247(new Fields("A", "A2", "S", "S2", "N", "N2", "D", "D2"),
				new byte[] {0}, new byte[] {0, 0, 0, 0, 0, 0, 0, 0}, "enc");
		add(t, 0, new EncryptAes256(l), new EncryptAes256(l), new DecryptAes256(l), "secret");
		// EncryptAscii is given an empty pass, and it must still round-trip.
		add(t, 1, new EncryptAscii(l), new EncryptAscii(l), new DecryptAscii(l), "");
		add(t, 2, new EncryptAlphanum(l), new EncryptAlphanum(l), new DecryptAlphanum(l), "secret");
		add(t, 3, new Encrypt3DesEbc(l), new Encrypt3DesEbc(l), new Decrypt3DesEbc(l), "secret");
		Fields in = new Fields("V");
		String plain = "Ab-123 x~";
		List<String> out = Flows.run(dir.getRoot(), new Each(new Pipe("p"), in, t, Fields.RESULTS), in, plain, plain);
		// Equal rows for equal input show that each cipher gives the same ciphertext for the same
		// plaintext and key.
		assertEquals(out.get(0), out.get(1));
		String[] v = out.get(0).split("\t", -1);
		for (int i = 0; i < v.length; i += 2) {
			assertNotEquals(plain, v[i]);
			assertEquals(plain, v[i + 1]);
		}
		// The AES ciphertext uses only the Base64 alphabet, with optional trailing '=' padding.
		assertTrue(v[0], v[0].matches("[A-Za-z0-9+/]+=*"));
		// The ASCII cipher keeps the length (9 here) and yields only printable ASCII.
		assertTrue(v[2], v[2].length() == plain.length() && v[2].matches("[ -~]+"));
		// The alphanumeric cipher keeps each character's class and position: "Ab-123 x~" becomes
		// upper, lower, '-', three digits, space, lower, '~'.
		assertTrue(v[4], v[4].matches("[A-Z][a-z]-[0-9]{3} [a-z]~"));
	}
}
