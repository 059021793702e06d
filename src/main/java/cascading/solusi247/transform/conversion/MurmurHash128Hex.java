/*
 * Hashes field text with 128-bit MurmurHash3 (x64 variant) and emits the two 64-bit halves as a
 * 32-character lowercase hex string. prepare decides once whether the seed is a fixed integer from
 * the parameter or, in "[n]" form, read from field n of each record. Each transform call builds
 * the message, refreshes seed when it comes per record, and hashes through doTransform. The result
 * is wrapped in a Tuple or handed to nextTransform. seed is instance state written per record in
 * field mode and then read by doTransform, so both steps must run in this order on the same
 * instance.
 */
package cascading.solusi247.transform.conversion;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.hash.murmur.MurmurHash3;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class MurmurHash128Hex extends BaseTransform implements Transformation{
	
	/**
	 * Seed passed to MurmurHash3. It is 0 unless prepare parses one, and in field mode it is
	 * overwritten for every record.
	 */
	private int seed = 0;
	/**
	 * True when the seed comes from the parameter, false when it comes from a record field.
	 */
	private boolean useFixedSeed = true;
	/**
	 * Record field that holds the seed in field mode. It stays -1 if the bracketed index cannot be
	 * parsed.
	 */
	private int seedFieldIndex = -1;

	public MurmurHash128Hex(HGridLabel transformOptions) {
		super(transformOptions);
	}
	
	@Override
	public Tuple transform(TupleEntry incomingRecord,
			int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField, String sourceHeader) {
		
		try {
			
			Object obj = null;
			
			StringBuilder transportString = new StringBuilder();
			
			//Generate String
			for(int i = 0; i < inputField.length; i++) {
				// Field values are joined with no separator, so the inputs ("ab", "c") and ("a",
				// "bc") produce the same hash.
				transportString.append(incomingRecord.getObject(inputField[i]).toString());
			}
			
			
			// Per-record seed; if the seed field can't be read or parsed, the seed is 0.
			if (!useFixedSeed) {
				try {
					Object seedField = incomingRecord.getObject(seedFieldIndex);
					seed = Integer.parseInt(seedField.toString());
				} catch (Exception e) {
					seed = 0;
				}
			}
			
			String hasilHash = doTransform(transportString.toString());
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(hasilHash);
			} else {
				obj = nextTransform.transform(hasilHash, incomingRecord, inputField,
						typeField, parameterField, paramTypeField);
				if (obj == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return (Tuple) obj;
		} catch (Exception e) {
			// Catch exception
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e,
						incomingRecord));
			}
		}	
	}
		
	@Override
	public Tuple transform(Comparable incomingValue,
			TupleEntry incomingRecord, int[] inputField, byte[] typeField,
			int[] parameterField, byte[] paramTypeField) {
		
		try {
			
			Object obj = null;
			 
			// In the chained path only the handed value is hashed, but in field mode the seed is
			// still read from incomingRecord.
			String incomingString = incomingValue.toString();
			
			if (!useFixedSeed) {
				try {
					Object seedField = incomingRecord.getObject(seedFieldIndex);
					seed = Integer.parseInt(seedField.toString());
				} catch (Exception e) {
					seed = 0;
				}
			}
			
			String hasilHash = doTransform(incomingString);
			
			if (nextTransform == null) {
				obj = new Tuple();
				((Tuple) obj).add(hasilHash);
			} else {
				obj = nextTransform.transform(hasilHash, incomingRecord, inputField,
						typeField, parameterField, paramTypeField);
				if (obj == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return (Tuple) obj;

		} catch (Exception e) {
			// Catch exception
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}	
		
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall OperationCall,
			int[] inputFields, byte[] inputFieldType, int[] parameterFields,
			byte[] parameterFieldType) {
		//Decode symbool
		parameter = Constanta.decodeSymbool(parameter);
		
		// A parameter such as "[2]" selects field 2 as the per-record seed source; any other text
		// is treated as a literal seed.
		if (parameter.startsWith("[") && parameter.endsWith("]")) {
			useFixedSeed = false;
			//Is a field index, the value of that field is used as seed
			try {
				seedFieldIndex = Integer.parseInt(parameter.substring(
					1, parameter.length()-1));	
			} catch(Exception e) {};	
		} else {
			useFixedSeed = true;
		}
		
		if (useFixedSeed) {
			try {
				// A non-numeric literal seed is ignored, which leaves seed at its previous value,
				// initially 0.
				seed = Integer.parseInt(parameter.trim());	
			} catch(Exception e) {};	
		}
		
	}

	public String doTransform (String message) {
		
		StringBuilder output = new StringBuilder();
		
		// getBytes uses the platform default charset, so non-ASCII text can hash differently on
		// machines with different defaults.
		byte[] data = message.getBytes();
		int length = data.length;
		MurmurHash3.LongPair out = new MurmurHash3.LongPair();

		MurmurHash3.murmurhash3_x64_128(data, 0,
				length, seed, out);
		
		// val1 comes first, then val2, each as exactly 16 hex digits, for 32 characters in total.
		output.append(longToHex(out.val1)).append(longToHex(out.val2));
		
		return output.toString();
	}
	
	/**
	 * Renders a long as 16 lowercase hex digits, most significant byte first, zeros included. For
	 * example 0x1A becomes "000000000000001a".
	 */
	private static String longToHex (long longValue) {
		
		StringBuilder hexString = new StringBuilder();
		
		byte b	= 0;
		long temp = longValue;
		
		for (int i = 0; i < 8; i++) {
		
			b = (byte)temp;
			byte lowNibble;
			byte highNibble;

			// The byte cast keeps the sign, so for 0xF3 this shift gives -1. Masking it with 0x0f
			// two lines down turns it into 15, which prints as "f".
			highNibble = (byte) ((byte) (b & 0xf0) >> 4);
					
			lowNibble = (byte) (b & 0x0f);
			highNibble = (byte) (highNibble & 0x0f);
			
			// Each pass takes the lowest remaining byte and inserts it at the front, so the last
			// byte processed ends up leftmost.
			hexString.insert(0, Integer.toHexString(highNibble) + Integer.toHexString(lowNibble));			
			
			// After eight arithmetic shifts all 64 bits have been read, so the sign bits shifted
			// in are never printed.
			temp = temp >> 8;
		}
		
		return hexString.toString();
		
	}
	
}
