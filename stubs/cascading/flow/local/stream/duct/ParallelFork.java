/*
 * Stand-in for cascading-local's ParallelFork, which the local planner puts where a pipe feeds two
 * or more pipes and which gives each branch a thread of its own. Here, as in one MapReduce map
 * task, the branches take each tuple one after the other on the reading thread: the project's
 * operations may be shared by branches (SplitFilter's filter runs in both tails) and keep state
 * that they read on one thread. This copy comes before cascading-local's on the classpath; the
 * work is cascading-core's Fork.
 */
package cascading.flow.local.stream.duct;

import cascading.flow.stream.duct.Duct;
import cascading.flow.stream.duct.Fork;
import cascading.tuple.TupleEntry;

public class ParallelFork<Outgoing> extends Fork<TupleEntry, Outgoing> {
	public ParallelFork(Duct[] allNext) {
		super(allNext);
	}
}
