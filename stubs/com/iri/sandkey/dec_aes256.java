/*
 * Stand-in for the vendor's com.iri.sandkey.dec_aes256: decrypts, AES-256, Base64 text. It can't
 * be had; the work is done by SandKey with javax.crypto.
 */
package com.iri.sandkey;

public class dec_aes256 extends SandKey {
	public dec_aes256() {
	}

	@Override
	public String doTransform(long ptr, String input) {
		return aes(input, false);
	}
}
