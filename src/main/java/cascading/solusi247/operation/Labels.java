package cascading.solusi247.operation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Labels of taps and pipes, which have no label of their own: set where the flow is built, read
 * back by the flow listener.
 */
public class Labels {
	private static final Map<Object, String> labels = Collections.synchronizedMap(new IdentityHashMap<Object, String>());

	public static void set(Object element, String label) {
		labels.put(element, label);
	}

	public static String get(Object element) {
		return labels.get(element);
	}
}
