/*
 * Collects every value of a field over a group and finds the median in complete(): nulls are
 * dropped, the values are sorted, and the middle one is taken. For an even count, the output is
 * instead the mean of the two middle values as a Double.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Collections;

public class Median extends BaseAggregation implements Aggregation{
    private boolean firstRow = true;
    private ArrayList values = new ArrayList();

    public void complete() {
        this.values.removeAll(Collections.singleton(null));
        int size = this.values.size();
        // With only nulls or no rows the output is null and the method returns early.
        if(size == 0) {
            this.setOutput(null);
            this.resetRowCount();
            return;
        }
        if(size == 1) {
            this.setOutput((Comparable)this.values.get(0));
        }

        Collections.sort(this.values);
        int index;
        // For example, the sorted values 1, 3, 5, 8 give size 4 and index 2, so the output is (3 +
        // 5) / 2 = 4.0; for 1, 3, 5 the output is 3.
        if(size % 2 == 0) {
            index = size / 2;
            this.setOutput((Double)((Double.parseDouble(((Comparable)this.values.get(index - 1)).toString()) + Double.parseDouble(((Comparable)this.values.get(index)).toString())) / 2.0D));
        } else {
            index = size / 2;
            this.setOutput((Comparable)this.values.get(index));
        }

        this.resetRowCount();
        this.values.clear();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        if(this.firstRow) {
            this.firstRow = false;
        }

        this.values.add((Comparable)tupleEntry.getObject(argPos));
        this.incRowCount();
    }
}
