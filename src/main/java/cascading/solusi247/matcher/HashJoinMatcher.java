/*
 * Thin Cascading HashJoin subclass whose three constructors hand HashJoin the left and right pipes
 * with their key fields, together with declared fields, a Joiner or both, adding no behaviour of
 * their own.
 */
package cascading.solusi247.matcher;

import cascading.pipe.HashJoin;
import cascading.pipe.Pipe;
import cascading.pipe.joiner.Joiner;
import cascading.tuple.Fields;

public class HashJoinMatcher extends HashJoin {

	public HashJoinMatcher(Pipe keyLHS, Fields lhsKeyFields, Pipe rhs, Fields rhsKeyFields, Joiner joiner) {
		super(keyLHS, lhsKeyFields, rhs, rhsKeyFields, joiner);
	
	}

	public HashJoinMatcher(Pipe keyLHS, Fields lhsKeyFields, Pipe rhs, Fields rhsKeyFields, Fields declaredFields) {
		super(keyLHS, lhsKeyFields, rhs, rhsKeyFields, declaredFields);
		
	}

	public HashJoinMatcher(Pipe keyLHS, Fields lhsKeyFields, Pipe rhs, Fields rhsKeyFields, Fields declaredFields,
			Joiner joiner) {
		super(keyLHS, lhsKeyFields, rhs, rhsKeyFields, declaredFields, joiner);
		
	}

}
