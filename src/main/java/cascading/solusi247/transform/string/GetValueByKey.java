/*
 * Looks up the values of one or more keys in a text of key-value pairs such as "a:1\tb:2", and
 * returns one field per key in key order. prepare reads the keys and the optional key-value and
 * pair separators from the parameter. Each transform call stores the output positions in
 * fieldPositions and then calls doTransform, which uses their count to pad the result with nulls.
 * When chained, only the first key's value is passed to nextTransform.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransformation247;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import com.solusi247.util.Helper;

public class GetValueByKey extends BaseTransformation247 {

	private String keys = "";
	private String keyValueSeparator = ":";
	private String pairSeparator = "\t";
	/**
	 * doTransform reads the length of this array, so it must be set before doTransform runs. Both
	 * transform overloads set it first.
	 */
	private int[] fieldPositions;
	
	public GetValueByKey(HGridLabel hgl) {
		super(hgl);
	}

	@Override
	public Tuple transform(TupleEntry tupleEntry, int[] paramPoses4All,
			byte[] paramTypes4All, int[] paramPoses4Out, byte[] paramTypes4Out,
			String position2Throw) {
		Tuple result = null;
		
		try {

			this.fieldPositions = paramPoses4Out;
			Tuple keyValues = doTransform(tupleEntry.getString(paramPoses4All[0]));
			if(nextTransform == null) {
				result = new Tuple();
				result.addAll(keyValues);
			} else {
				// Only the first key's value is chained; the other values are dropped here.
				result = nextTransform.transform(keyValues.getString(0), tupleEntry, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException(this.getErrorMessage(e,tupleEntry));
			}
		}
		
		return result;
	}



	@Override
	public Tuple transform(Comparable inValue, TupleEntry depTerm, int[] paramPoses4All,
			byte[] paramTypes4All, int[] paramPoses4Out, byte[] paramTypes4Out) {
		Tuple result = null;
		
		try {

			this.fieldPositions = paramPoses4Out;
			Tuple keyValues = doTransform(inValue.toString());
			if(nextTransform == null) {
				result = new Tuple();
				result.addAll(keyValues);
			} else {
				result = nextTransform.transform(keyValues.getString(0), depTerm, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
				if(result==null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			setSuccess(false);
			if(this.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
			} else {
				throw new RuntimeException(this.getErrorMessage(e));
			}
		}
		
		return result;
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {

		// Parameter order is the keys, then an optional key-value separator, then an optional pair
		// separator. The defaults are ":" and a tab.
		String[] paramSplitter =  parameter.split(",");
		
		this.keys = Constanta.decodeSymbool(paramSplitter[0]);
	
		if(paramSplitter.length > 1){  
			
			// A doubled bslash_sign token is collapsed to one before decoding, and once more after
			// decoding, before getDelimiter maps the result.
			String supplement =  paramSplitter[1].replace("bslash_signbslash_sign","bslash_sign");
			keyValueSeparator =  Constanta.decodeSymbool(supplement);
			keyValueSeparator = keyValueSeparator.replace("bslash_signbslash_sign","bslash_sign");
			keyValueSeparator = Constanta.getDelimiter(keyValueSeparator);

		}

		if(paramSplitter.length > 2){  // when has param Pair Separator
			String supplement =  paramSplitter[2].replace("bslash_signbslash_sign","bslash_sign");
			pairSeparator =  Constanta.decodeSymbool(supplement);
			pairSeparator = Constanta.getDelimiter(pairSeparator);
			
		}
		
	}
	
	public Tuple doTransform(String data){
		
		Tuple keyValues = new Tuple();
		// keys can contain multiple comma separated keys
		String[] keysExtracted = Helper.split(keys, ",");
		for(int i=0; i<keysExtracted.length; i++){
			String key = keysExtracted[i];
			int keyOffset = data.indexOf(key + keyValueSeparator);
			// A match counts only at offset 0 or right after a pair separator. For key "b" in
			// "ab:1\tb:2", the first hit at 1 follows "a" and is skipped; the next at 5 follows
			// the tab, so the value read is "2".
			while(keyOffset > 0 && !data.startsWith(pairSeparator, keyOffset - pairSeparator.length()))
				keyOffset = data.indexOf(key + keyValueSeparator, keyOffset + 1);
			// A key that is absent, or present only inside another key, yields a null field.
			if(keyOffset < 0) keyValues.add(null);
			else{
				// The value starts right after the separator. For "a:1\tb:2\tc:3" and key
				// "b": valOffset is 6, the next ":" is at 9, the value is "2\tc", and cutting at
				// its last tab leaves "2". Key "c" has no later ":", so its value runs to the end:
				// "3".
				int valOffset = data.indexOf(keyValueSeparator, keyOffset) + keyValueSeparator.length();
				int valEndIndex = data.indexOf(keyValueSeparator, valOffset);
				if(valEndIndex < 0) keyValues.add(data.substring(valOffset));
				else{
					String value = data.substring(valOffset, valEndIndex);
					int pairSeparatorOffset = value.lastIndexOf(pairSeparator);
					if(pairSeparatorOffset < 0) keyValues.add(value);
					else keyValues.add(value.substring(0,pairSeparatorOffset ));
				}	
			}
		}
		
		// Pads with nulls when there are fewer keys than output fields; two keys and four fields
		// add two nulls. Keys beyond the field count are kept, not trimmed.
		int missingNullFields = fieldPositions.length - keysExtracted.length;
		if(keysExtracted.length < fieldPositions.length){
			for(int mi=0; mi<missingNullFields; mi++)keyValues.add(null);
		}
		
		return keyValues;
	}

}
