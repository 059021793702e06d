/*
 * Adds a field into the running output on every row through the base add(); complete() does
 * nothing, so the total is the result.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Sum extends BaseAggregation implements Aggregation{
    public void complete() {
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.setOutput(this.add(this.getOutput(), tupleEntry, argPos, testType));
        } catch (Exception ex) {
            String e = "";
            if(ex instanceof NumberFormatException) {
                e = "NumberFormatException :\"" + tupleEntry.getString(argPos) + "\"";
            } else {
                e = ex.getMessage() + " ";
            }

            // The stack trace is printed before the error is rethrown with the aggregation context
            // appended.
            ex.printStackTrace();
            e = e + this.getAggProc(tupleEntry);
            throw new RuntimeException(e);
        }
    }
}
