/*
 * Stand-in for the vendor's com.iri.sandkey.enc_fp_ascii: encrypts, format-preserving over
 * printable ASCII. It can't be had; the work is done by SandKey with javax.crypto.
 */
package com.iri.sandkey;

public class enc_fp_ascii extends SandKey {
	public enc_fp_ascii() {
	}

	@Override
	public String doTransform(long ptr, String input) {
		return fp(input, false, true);
	}
}
