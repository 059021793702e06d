/*
 * Thin Cascading CoGroup subclass whose two constructors pass the left and right pipes, key
 * fields, declared output fields and optional Joiner straight to CoGroup, adding no behaviour of
 * their own.
 */
package cascading.solusi247.matcher;

import cascading.pipe.CoGroup;
import cascading.pipe.Pipe;
import cascading.pipe.joiner.Joiner;
import cascading.tuple.Fields;

public class CoGroupMatcher extends CoGroup {

	public CoGroupMatcher(Pipe lhsPipe, Fields lhsKeyFields, Pipe rhsPipe, Fields rhsKeyFields, Fields declaredFields) {
		super(lhsPipe, lhsKeyFields, rhsPipe, rhsKeyFields, declaredFields);
	}

	public CoGroupMatcher(Pipe lhsPipe, Fields lhsKeyFields, Pipe rhsPipe, Fields rhsKeyFields, Fields declaredFields, Joiner joiner) {
		super(lhsPipe, lhsKeyFields, rhsPipe, rhsKeyFields, declaredFields, joiner);
	}

}
