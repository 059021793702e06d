package cascading.solusi247.transform;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The key values of one group, usable as a map key: equal when their contents are equal.
 */
public class KeyGroup implements Serializable {
	private final String[] content;

	public KeyGroup(String[] content) {
		this.content = content;
	}

	public String[] getContent() {
		return content;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof KeyGroup && Arrays.equals(content, ((KeyGroup) other).content);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content);
	}
}
