/*
 * Marks the enc_fp_ascii engine Serializable so a transform can hold it as a field.
 */
package cascading.solusi247.transform.security;

import com.iri.sandkey.enc_fp_ascii;

import java.io.Serializable;

public class HGrid247_enc_fp_ascii extends enc_fp_ascii implements Serializable {
}
