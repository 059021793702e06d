package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Running row number within the group: 1, 2, 3, and so on. The tuple's content is never read.
 */
class Running$Count implements RunningAble, Serializable {
   private long count = 0L;

   public Running$Count(Running running) {}

   @Override
   public Comparable getValue(TupleEntry entry) {
      ++this.count;
      return Long.valueOf(this.count);
   }

   @Override
   public void reset() {
      this.count = 0L;
   }

   @Override
   public void cleanup() {}
}
