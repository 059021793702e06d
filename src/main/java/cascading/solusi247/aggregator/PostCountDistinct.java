/*
 * Counts distinct values in a group where a field may hold several values joined by a separator
 * character. Blank fields and blank parts are skipped, and values are compared as whole strings in
 * a map. complete() publishes the count and replaces the map with a new one for the next group.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

import java.util.HashMap;

public class PostCountDistinct extends BaseAggregation implements Aggregation{
    private HashMap seenHashes = new HashMap();

    public void complete() {
        this.setOutput(this.getRowCount());
        this.seenHashes.clear();
        this.seenHashes = null;
        this.resetRowCount();
        System.gc();
        this.seenHashes = new HashMap();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        String input = tupleEntry.getString(argPos);
        if(input != null && !input.trim().equals("")) {
            String[] parse = input.split("Ò");

            for(int i = 0; i < parse.length; ++i) {
                if(parse[i].trim().equals("")) {
                    continue;
                }
                if(this.getRowCount() == 0L) {
                    this.incRowCount();
                    this.seenHashes.put(parse[i], Byte.MIN_VALUE);
                } else if(this.seenHashes.put(parse[i], Byte.MIN_VALUE) == null) {
                    this.incRowCount();
                }
            }

        }
    }
}
