/*
 * Stand-in for the vendor's com.iri.sandkey.enc_aes256: encrypts, AES-256, Base64 text. It can't
 * be had; the work is done by SandKey with javax.crypto.
 */
package com.iri.sandkey;

public class enc_aes256 extends SandKey {
	public enc_aes256() {
	}

	@Override
	public String doTransform(long ptr, String input) {
		return aes(input, true);
	}
}
