/*
 * Counts every row in a group, whatever its value, and publishes the count as a Long when
 * complete() runs.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Count extends BaseAggregation implements Aggregation{

    @Override
    public void complete() {
        this.setOutput(Long.valueOf(this.getRowCount()));
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        this.incRowCount();
    }
}
