package cascading.solusi247.hash.murmur;

/**
 * The x64 128-bit MurmurHash3, handing on to commons-codec's MurmurHash3.hash128x64.
 */
public class MurmurHash3 {

	/** The two 64-bit halves of a 128-bit hash. */
	public static class LongPair {
		public long val1;
		public long val2;
	}

	/** Hashes len bytes of key from off with the seed and puts the two halves into out. */
	public static void murmurhash3_x64_128(byte[] key, int off, int len, int seed, LongPair out) {
		long[] hash = org.apache.commons.codec.digest.MurmurHash3.hash128x64(key, off, len, seed);
		out.val1 = hash[0];
		out.val2 = hash[1];
	}
}
