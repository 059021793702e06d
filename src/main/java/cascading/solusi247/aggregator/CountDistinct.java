/*
 * Counts changes between consecutive values: a row raises the count only when its string differs
 * from the previous row's, and complete() publishes the count and resets it.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class CountDistinct extends BaseAggregation implements Aggregation {
    private String lastValue = null;

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        String sData = tupleEntry.getString(argPos);
        long rowCount = this.getRowCount();
        if(rowCount == 0) {
            this.incRowCount();
            this.lastValue = sData;
        } else if(sData == null ? this.lastValue != null : !sData.equals(this.lastValue)) {
            this.lastValue = sData;
            this.incRowCount();
        }

    }

    public void complete() {
        this.setOutput(this.getRowCount());
        this.resetRowCount();
    }
}
