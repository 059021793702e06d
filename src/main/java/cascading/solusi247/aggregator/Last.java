/*
 * Keeps the value of the last row in a group by overwriting the output on every aggregate() call;
 * complete() leaves it unchanged.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Last extends BaseAggregation implements Aggregation{
    public void complete() {
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.setOutput(this.getFromTupleEntry(tupleEntry, argPos, testType));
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
     * Only sets enabled; the output is left for the next group's rows to overwrite.
     */
    public void resetRowCount() {
        this.enabled = true;
    }
}
