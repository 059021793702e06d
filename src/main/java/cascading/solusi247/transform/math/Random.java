/*
 * Builds a text key from every input field, each followed by '_', and appends a random whole
 * number in [0, max). The bound max is parsed from params and defaults to 10. For example, fields
 * "a" and "b" with params "5" could produce "a_b_3". There is no catch here, so errors from
 * reading fields or from nextTransform reach the caller.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Random extends BaseTransform implements
		Transformation {

	public Random(HGridLabel lg) {
		super(lg);
	}

	@Override
	public Tuple transform(TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType, String params) {
		StringBuilder k = new StringBuilder();
		for (int i = 0; i < inputFieldIndex.length; i++) {
			k.append(te.getString((Integer) inputFieldIndex[i]));
			k.append('_');

		}

		long max = 10;
		
		// A null, blank or non-numeric params keeps the bound at 10.
		max = parseLongOrDefault(params, max);

		// Math.random() times max is truncated toward zero by longValue. A max of 0 always appends
		// 0, and a negative max gives values from max+1 up to 0.
		k.append((new Double(Math
				.random() * max)).longValue());
		
		Tuple result = null;
		
		if (nextTransform == null) {
			result = new Tuple();
			result.add(k.toString());
		} else {
			result = nextTransform.transform(k.toString(), te, inputFieldIndex, inputFieldType, outputFieldIndex, outputFieldType);
			if(result==null){
				setSuccess(false);
				setErrMessage(nextTransform.getErrMessage());
			}

		}

		return result;
	}

	/**
	 * Parses params as a long; falls back to 10 when it cannot be parsed.
	 */
	private static long parseLongOrDefault(String params, long max) {
		
		try{
			
			// Trimming lets " 20 " parse. A null params throws here and is caught, so it falls
			// back to 10 as well.
			max = Long.parseLong(params.trim());
		} catch(Exception e){
			max = 10;
		}
		return max;
	}

}
