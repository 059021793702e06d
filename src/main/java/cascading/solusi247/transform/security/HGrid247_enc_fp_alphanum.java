/*
 * Marks the enc_fp_alphanum engine Serializable so a transform can hold it as a field.
 */
package cascading.solusi247.transform.security;

import com.iri.sandkey.enc_fp_alphanum;

import java.io.Serializable;

public class HGrid247_enc_fp_alphanum extends enc_fp_alphanum implements Serializable {
}
