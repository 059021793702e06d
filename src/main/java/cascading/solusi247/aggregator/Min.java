/*
 * Keeps the smallest value of a field across a group, comparing with compareTo the values read by
 * getFromTupleEntry(). The row count tells the first row apart, and complete() leaves the result
 * untouched.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Min extends BaseAggregation implements Aggregation{
    public void complete() {
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            Comparable output = null;
            if(this.getRowCount() == 0L) {
                output = this.getFromTupleEntry(tupleEntry, argPos, testType);
            } else {
                output = this.getOutput();
                Comparable objInput = this.getFromTupleEntry(tupleEntry, argPos, testType);
                // A null running minimum takes the input, and a null input is ignored. For
                // example, with 7 then 4, 7.compareTo(4) is positive, so 4 wins.
                if(output == null) {
                    output = objInput;
                } else if(objInput != null && output.compareTo(objInput) > 0) {
                    output = objInput;
                }
            }

            this.setOutput(output);
            this.incRowCount();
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
}
