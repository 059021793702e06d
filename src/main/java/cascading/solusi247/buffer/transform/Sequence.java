package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

/**
 * Buffer sequnce.
 * Buffer hanya menghitung jumlah tuple yang diemit lalu assign
 * nilai sesuai nilai perhitungan.
 * Contoh:
 * Input
 * pasal, idBaseCategory
 * "a pasal", Golongan 1
 * "b pasal", Golongan 2
 * "c pasal", Golongan 2
 * "d pasal", Golongan 3
 * <p/>
 * hasil
 * <p/>
 * pasal, idBaseCategory, seq_id
 * "a pasal", Golongan 1, 1
 * "b pasal", Golongan 2, 2
 * "c pasal", Golongan 2, 3
 * "d pasal", Golongan 3, 4 <p/>
 * <p/>
 */
public class Sequence extends BufferTransformation {
    private Comparable counter;

    @Override
    public void start() {
        // Restarted at 1 for every group, so numbering never continues from the previous group.
        counter = 1;
    }

    @Override
    public void onTuple(TupleEntry tupleEntry, int position, byte type) {

    }

	/**
	 * Every emit moves the counter on; within a group the emitted tuples get 1, 2, 3, and so on.
	 */
	@Override
	public void afterEmit() {
		 counter = (Integer) counter + 1;
	}

	@Override
	public void afterEmit(TupleEntry e) {
		 counter = (Integer) counter + 1;
	}

    
    public Comparable getValue() {
        return counter;
    }
}
