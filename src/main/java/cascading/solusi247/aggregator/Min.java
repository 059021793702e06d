package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

public class Min extends BaseAggregation implements Aggregation{
    public void complete() {
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            Comparable e = null;
            // The first row sets the result, even if its value is null.
            if(this.getRowCount() == 0L) {
                e = this.getFromTupleEntry(tupleEntry, argPos, testType);
            } else {
                e = this.getOutput();
                Comparable objInput = this.getFromTupleEntry(tupleEntry, argPos, testType);
                // A held null is replaced by the next value, and null inputs never displace a
                // non-null minimum.
                if(e == null) {
                    e = objInput;
                } else if(objInput != null && e.compareTo(objInput) > 0) {
                    e = objInput;
                }
            }

            this.setOutput(e);
            this.incRowCount();
        } catch (Exception ex) {
            String e1 = "";
            if(ex instanceof NumberFormatException) {
                e1 = "NumberFormatException :\"" + tupleEntry.getString(argPos) + "\"";
            } else {
                e1 = ex.getMessage() + " ";
            }

            e1 = e1 + this.getAggProc(tupleEntry);
            throw new RuntimeException(e1);
        }
    }
}
