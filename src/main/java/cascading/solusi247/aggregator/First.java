/*
 * Keeps the value of the first row seen. aggregate() reads the field only while enabled is set and
 * then clears the flag, and resetRowCount() sets it again so the next group captures its own first
 * row.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class First extends BaseAggregation implements Aggregation{
    public void complete() {
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            if(this.enabled) {
                this.enabled = false;
                this.setOutput(this.getFromTupleEntry(tupleEntry, argPos, testType));
            }
        } catch (Exception ex) {
            String e = "";
            if(ex instanceof NumberFormatException) {
                e = "NumberFormatException :\"" + tupleEntry.getString(argPos) + "\"";
            } else {
                e = ex.getMessage() + " ";
            }

            e = e + this.getAggProc(tupleEntry);
            throw new RuntimeException(e);
        }
    }

    /**
     * The override sets enabled again instead of resetting a counter.
     */
    public void resetRowCount() {
        this.enabled = true;
    }
}
