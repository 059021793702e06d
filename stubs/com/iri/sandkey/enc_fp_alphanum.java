/*
 * Stand-in for the vendor's com.iri.sandkey.enc_fp_alphanum: encrypts, format-preserving over
 * digits, upper and lower case letters. It can't be had; the work is done by SandKey with
 * javax.crypto.
 */
package com.iri.sandkey;

public class enc_fp_alphanum extends SandKey {
	public enc_fp_alphanum() {
	}

	@Override
	public String doTransform(long ptr, String input) {
		return fp(input, true, true);
	}
}
