package cascading.solusi247.buffer;

import cascading.tuple.TupleEntry;

import java.io.Serializable;

/**
 * Rank rises only when the value differs from the previous tuple's. Input 5, 5, 7, 5 gives ranks
 * 1, 1, 2, 3, so equal ranks need the group to arrive sorted on this column.
 */
class Running$Rank implements RunningAble, Serializable {
   private long rank = 0L;
   private int columnIndex = 0;
   private Double lastValue = null;

   public Running$Rank(Running running, int columnIndex) {
      this.columnIndex = columnIndex;
   }

   @Override
   public Comparable getValue(TupleEntry entry) {
      double curVal = Double.parseDouble(entry.getObject(this.columnIndex).toString());
      if(this.lastValue == null) {
         this.lastValue = new Double(curVal);
         ++this.rank;
      } else if(this.lastValue.doubleValue() != curVal) {
         this.lastValue = new Double(curVal);
         ++this.rank;
      }

      return Long.valueOf(this.rank);
   }

   @Override
   public void reset() {
      this.rank = 0L;
      this.lastValue = null;
   }

   @Override
   public void cleanup() {}
}
