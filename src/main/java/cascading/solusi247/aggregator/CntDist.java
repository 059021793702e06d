/*
 * Counts distinct values in a group where one field may pack several values split by a separator
 * character; complete() publishes the count, then clears the seen set and the row counter for the
 * next group.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

import java.util.HashMap;

public class CntDist extends BaseAggregation implements Aggregation{
    private HashMap seenHashes = new HashMap();

    @Override
    public void complete() {
        this.setOutput(this.getRowCount());
        this.seenHashes.clear();
        this.resetRowCount();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        String input = tupleEntry.getString(argPos);
        String[] parse = input.split("Ò");

        for(int i = 0; i < parse.length; i++) {
            if (this.getRowCount() == 0L) {
                this.incRowCount();
                this.seenHashes.put(Integer.valueOf(parse[i].hashCode()), Byte.MIN_VALUE);
            } else if (this.seenHashes.put(Integer.valueOf(parse[i].hashCode()), Byte.MIN_VALUE) == null) {
                this.incRowCount();
            }
        }

    }
}
