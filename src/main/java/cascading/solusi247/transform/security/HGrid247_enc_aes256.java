/*
 * Marks the enc_aes256 engine Serializable so a transform can hold it as a field.
 */
package cascading.solusi247.transform.security;

import com.iri.sandkey.enc_aes256;

import java.io.Serializable;

public class HGrid247_enc_aes256 extends enc_aes256 implements Serializable {
}
