/*
 * Marks the dec_fp_ascii engine Serializable so a transform can hold it as a field.
 */
package cascading.solusi247.transform.security;

import com.iri.sandkey.dec_fp_ascii;

import java.io.Serializable;

public class HGrid247_dec_fp_ascii extends dec_fp_ascii implements Serializable {
}
