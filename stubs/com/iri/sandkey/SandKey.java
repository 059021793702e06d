/*
 * Shared part of the stand-ins for the vendor's com.iri.sandkey encryption engine (enc_aes256,
 * dec_aes256, enc_fp_ascii, dec_fp_ascii, enc_fp_alphanum, dec_fp_alphanum), which can't be had.
 * The engine's native context becomes this object; it is keyed from the password (SHA-256) and
 * encrypts with the JDK's javax.crypto: AES-256 with Base64 text, or format-preserving.
 */
package com.iri.sandkey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

abstract class SandKey {
	public long ptr;
	private byte[] key;

	public void begin(long ptr) {
		key = null;
	}

	public void setPass(long ptr, String pass) {
		try {
			key = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract String doTransform(long ptr, String input);

	public void destruct(long ptr) {
		key = null;
	}

	public long getptr() {
		return ptr;
	}

	/** AES-256 (ECB, so equal inputs give equal outputs), ciphertext as Base64. */
	String aes(String input, boolean encrypt) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			if (encrypt) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(input)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Format-preserving: each character in a class (printable ASCII, or with alphanum digits, upper
	 * and lower case letters) stays in its class, others keep their place. Two passes in opposite
	 * directions each shift a character by an HMAC chained over the characters before it in that
	 * pass, so every output character depends on the whole input.
	 */
	String fp(String input, boolean alphanum, boolean encrypt) {
		char[] chars = input.toCharArray();
		try {
			for (int round : encrypt ? new int[] {1, 2} : new int[] {2, 1}) {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key, "HmacSHA256"));
				byte[] state = mac.doFinal(ByteBuffer.allocate(8).putInt(round).putInt(chars.length).array());
				for (int n = 0; n < chars.length; n++) {
					int i = round == 1 ? n : chars.length - 1 - n;
					char c = chars[i];
					char base = alphanum ? (c >= '0' && c <= '9' ? '0' : c >= 'A' && c <= 'Z' ? 'A' : 'a') : ' ';
					int radix = alphanum ? (base == '0' ? 10 : c >= base && c <= 'z' ? 26 : 0) : (c >= ' ' && c <= '~' ? 95 : 0);
					if (radix == 0) {
						continue;
					}
					int shift = (ByteBuffer.wrap(state).getInt() & 0x7fffffff) % radix;
					int plain = encrypt ? c - base : Math.floorMod(c - base - shift, radix);
					chars[i] = (char) (base + (encrypt ? (plain + shift) % radix : plain));
					mac.update(state);
					state = mac.doFinal(new byte[] {(byte) plain});
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
		return new String(chars);
	}
}
