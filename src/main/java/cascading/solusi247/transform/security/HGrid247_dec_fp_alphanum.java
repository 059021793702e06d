/*
 * Marks the dec_fp_alphanum engine Serializable so a transform can hold it as a field.
 */
package cascading.solusi247.transform.security;

import com.iri.sandkey.dec_fp_alphanum;

import java.io.Serializable;

public class HGrid247_dec_fp_alphanum extends dec_fp_alphanum implements Serializable {
}
