/*
 * Per-group running statistic: getValue folds in a tuple and returns the result so far.
 */
package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

public interface RunningAble {
   Comparable getValue(TupleEntry entry);

   void reset();

   void cleanup();
}
