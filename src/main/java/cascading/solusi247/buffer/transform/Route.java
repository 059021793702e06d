/*
 * Builds the Route value by joining the value read at each sub group change, with parameter as the
 * separator, while tuples passed to onTuple are ignored. start and both afterEmit forms clear the
 * text, so each emitted row starts fresh.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

/**
 * Transformation Route.
 * <p>
 * Menggabungkan nilai setiap sub grup yang berubah, dipisahkan oleh parameter.
 */
public class Route extends BufferTransformation {

    private boolean isFirst = true;
    private Comparable accumulated;


    public Route() {

    }

    public void start() {
        accumulated = null;
        isFirst = true;
    }

    public void onTuple(TupleEntry tupleEntry, int position, byte type) {

    }

    public void onChangeSubGroup(TupleEntry tupleEntry, int position, byte type) {
        Comparable value;
        try {
            value = getFromTupleEntry(tupleEntry, position, type);
        } catch (Exception e) {
            value = null;
        }
        // A value that cannot be read becomes null and is written as "null". For example, values A
        // then B with parameter "-" give "A-B".
        if (isFirst) {
            accumulated = String.valueOf(value);
            isFirst = false;
        } else {
            accumulated = accumulated.toString() + parameter + String.valueOf(value);
        }
    }

    public void afterEmit() {
        isFirst = true;
        accumulated = null;
    }

    public Comparable getValue() {
        return accumulated;
    }

	@Override
	public void afterEmit(TupleEntry e) {
		 isFirst = true;
	     accumulated = null;
		
	}
}
