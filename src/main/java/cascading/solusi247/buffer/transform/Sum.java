/*
 * Adds up the field at the given position as doubles from start onwards, and getValue returns the
 * running total.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

/**
 * Menjumlahkan nilai-nilai yang masuk sebagai double.
 */
public class Sum extends BufferTransformation {

    private Comparable total;

    @Override
    public void start() {
        total = (double) 0;
    }

    @Override
    public void onTuple(TupleEntry tupleEntry, int position, byte type) {
        Double temp = 0.0;
        try {
            // A null or unparsable field adds 0.0 to the total instead of failing the tuple.
            temp = Double.parseDouble(tupleEntry.getObject(position).toString());
        } catch (Exception e) {
            temp = 0.0;
            e.printStackTrace();
        }

        total = (Double) total + temp;
    }

    public Comparable getValue() {
        return total;
    }

}
