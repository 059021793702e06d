/*
 * Builds one identifier per record from the selected input values, each followed by "_", and a
 * running count; the same string fills every output position.
 */
package cascading.solusi247.transform.field;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

/**
 * called "record counter" but in fact work as "record identifier"
 *
 */
public class RecordCounter extends BaseTransform implements Transformation{

	public RecordCounter (HGridLabel gridLabel){
		super(gridLabel);
	}

	/**
	 * Held by this object and incremented before use, so the first record gets 1; input values "a"
	 * and "b" on the third call give "a_b_3".
	 */
	private long count = 0;
	
	/**
	 * called "record counter" but in fact work as "record identifier"
	 */
	@Override
	public Tuple transform(TupleEntry input, int[] intInx,
			byte[] bytesTypes, int[] outInx, byte[] outByteTypes,
			String strAvro) {
		count++;
		Tuple currentTuple = new  Tuple();
		
		int inx[] = intInx;
		StringBuilder out = new StringBuilder();
		
		for (int i = 0; i < inx.length; i++) {
			out.append(input.getString( Integer.valueOf( inx[ i ] ) ) );
			out.append('_');
		}
		
		out.append(count);
		
		for (int i = 0; i < outInx.length; i++) {
			currentTuple.add(out.toString());
		}
		
		
		return currentTuple;
	}
	

}
