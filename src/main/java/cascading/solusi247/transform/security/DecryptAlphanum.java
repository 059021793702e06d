/*
 * Decrypts a string value with the dec_fp_alphanum engine. The plaintext either becomes the only
 * field of a new tuple or goes to the next chained transform together with the original entry and
 * index arrays. prepare decodes parameter once. After that, every decrypt opens the engine, sets
 * that pass, or "password" when it is blank, transforms the value and destructs the handle. Any
 * exception clears success and is then either recorded for the error stream or rethrown.
 */
package cascading.solusi247.transform.security;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DecryptAlphanum extends BaseTransform implements Transformation {
	
	/**
	 * Built in the constructor, so every row this transform processes uses the same engine object.
	 */
	private HGrid247_dec_fp_alphanum decryptEngine ;
	
	public DecryptAlphanum(HGridLabel label) {
		super(label);
		decryptEngine = new HGrid247_dec_fp_alphanum();
	}
	
	@Override
	public Tuple transform(TupleEntry entry, int[] listsource, byte[] listtype, int[] listtarget, byte[] listtototype, String Jenistranform) {
		try {
			// An empty listsource makes this index throw, and the catch below turns that into a
			// recorded or thrown failure.
			String hasil = decrypt(entry.getString(listsource[0]));
			
			Tuple arTemp = null;
			
			// With no chained step the output holds exactly one field, the decrypted text; with
			// one, the chained step decides the shape of the tuple.
			if(nextTransform == null){
				arTemp =  new Tuple();
				arTemp.add(hasil);
			}else{
				arTemp = nextTransform.transform(hasil, entry, listsource, listtype, listtarget, listtototype);
				if(arTemp==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());				
				}
			}
			
			return arTemp;
			
		} catch (Exception e) {
			setSuccess(false);
			if(isErrorStreamExist()){
				setErrMessage(e.getMessage());
			}else{
				throw new RuntimeException(getErrorMessage(e, entry));
			}
			return null;
		}
	}

	@Override
	public Tuple transform(Comparable input, TupleEntry entry, int[] listsource, byte[] listtype, int[] listtarget, byte[] listtototype) {
		try {
			// Any Comparable is accepted through toString, e.g. an Integer 42 is decrypted as the
			// text "42"; a null input throws into the catch.
			String hasil = decrypt(input.toString());
			
			Tuple arTemp = null;
			
			if(nextTransform == null){
				arTemp =  new Tuple();
				arTemp.add(hasil);
			}else{
				arTemp = nextTransform.transform(hasil, entry, listsource, listtype, listtarget, listtototype);
				if(arTemp==null){
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());				
				}
			}
			
			return arTemp;
			
		} catch (Exception e) {
			setSuccess(false);
			if(isErrorStreamExist()){
				setErrMessage(e.getMessage());
			}else{
				throw new RuntimeException(getErrorMessage(e));
			}
			return null;
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] listsource, byte[] listtype, int[] listtarget, byte[] listtototype) {
		super.prepare(flowProcess, operationCall, listsource, listtype,listtarget, listtototype);
		// Decoding happens once here, so decrypt does not repeat it for each value.
		parameter = Constanta.decodeSymbool(parameter).trim();
	}
	
	public String decrypt(String input) {
		decryptEngine.begin(decryptEngine.ptr);
		if(parameter.trim().equals("")) {
			decryptEngine.setPass(decryptEngine.ptr,"password");
		} else {
			decryptEngine.setPass(decryptEngine.ptr,parameter);
		}
    	String output = decryptEngine.doTransform(decryptEngine.getptr(), input); 
		decryptEngine.destruct(decryptEngine.ptr);
		return output ;
	}
}
