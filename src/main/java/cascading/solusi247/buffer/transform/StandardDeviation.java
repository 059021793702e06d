/*
 * Keeps every value fed by onTuple and, after each one, recomputes the sample standard deviation
 * of all values since start. The tuple is counted even when its field cannot be parsed, in which
 * case it adds 0. start and cleanup empty the stored list.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

import java.util.ArrayList;

/**
 * Buffer StandardDeviation.
 * Menghitung standar deviasi sampel secara berjalan dari semua nilai yang
 * sudah masuk sejak start().
 */
public class StandardDeviation extends BufferTransformation {

    public StandardDeviation() {

    }

    @Override
    public void cleanup() {
        values.clear();
    }

    @Override
    public void start() {
        values.clear();
        count = 0;
        sum = 0;
    }

    @Override
    public void onTuple(TupleEntry tupleEntry, int position, byte type) {
        count++;
        double tempvalue = 0;
        try {
            tempvalue = Double.parseDouble(tupleEntry.getObject(position).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sum += tempvalue;
        values.add(new Double(tempvalue));
        stdDev = calculate(sum);
        value = stdDev;
    }

    /**
     * Uses the mean sum / count and divides the squared deviations by count minus one. For
     * example, values 2 and 4 give mean 3, squares summing to 2 and sqrt(2 / 1) ≈ 1.414. A single
     * value gives 0.0.
     */
    public Comparable calculate(double value) {
        double net = (new Double(value)).doubleValue();
        Double meanVal = new Double(sum / count);
        double mean = meanVal.doubleValue();
        double temp = 0;
        for (int i = 0; i < values.size(); i++) {
            double val = Double.parseDouble(values.get(i).toString());
            temp += (val - mean) * (val - mean);
        }
        if (count > 1) {
            net = Math.sqrt(temp / ((count) - 1));
        } else {
            net = 0.0;
        }

        return net;
    }

    @Override
    public Comparable getValue() {
        return value;
    }

    private ArrayList values = new ArrayList();
    private long count = 0;
    private double sum = 0;
    private Comparable stdDev;
    private Comparable value;
}
