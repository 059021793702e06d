/*
 * Computes the sample standard deviation of a field over a group. aggregate() keeps each raw value
 * in a list and adds it to a running sum through add(). complete() divides the sum by the row
 * count to get the mean and sums the squared deviations from it. It then divides by the count
 * minus one and takes the square root, and clears the list and count.
 */
package cascading.solusi247.aggregator;

import cascading.tuple.TupleEntry;

import java.util.ArrayList;

public class StandardDeviation extends BaseAggregation implements Aggregation{
    private ArrayList values = new ArrayList();

    public void complete() {
        Object sum = this.getOutput();
        Object mean = sum;
        if(sum instanceof Double) {
            mean = Double.valueOf(((Double)sum).doubleValue() / this.getRowCount());
        } else if(sum instanceof Float) {
            mean = Float.valueOf(((Float)sum).floatValue() / this.getRowCount());
        } else if(sum instanceof Integer) {
            // Integer and Long sums give a double mean, which then feeds the
            // deviations.
            mean = Double.valueOf((double)((Integer)sum).intValue() / this.getRowCount());
        } else if(sum instanceof Long) {
            mean = Double.valueOf((double)((Long)sum).longValue() / this.getRowCount());
        }

        // The mean goes through toString() so that one double path serves every numeric type.
        double avg = Double.parseDouble(mean.toString());
        double stdev = 0.0D;

        for(int a = 0; a < this.values.size(); ++a) {
            double inputDouble = Double.parseDouble(this.values.get(a).toString());
            stdev += (inputDouble - avg) * (inputDouble - avg);
        }

        // For example, values 2, 4, 6 give mean 4 and squares 4 + 0 + 4 = 8, so 8 / 2 = 4 and the
        // result is 2.0; a single row gives 0.0.
        if(this.getRowCount() > 1L) {
            this.setOutput(Double.valueOf(Math.sqrt(stdev / (this.getRowCount() - 1L))));
        } else {
            this.setOutput(Double.valueOf(0.0D));
        }

        this.values.clear();
        this.resetRowCount();
    }

    public void aggregate(TupleEntry tupleEntry, int argPos, int type, int testPos, int testType) {
        try {
            this.getOutput();
            this.values.add(tupleEntry.getObject(argPos));
            this.setOutput(this.add(this.output, tupleEntry, argPos, testType));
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
