/*
 * Encrypts one tuple value through the enc_aes256 engine held in encryptEngine. The result becomes
 * the single field of a new tuple, or is handed to nextTransform along with the entry and index
 * arrays. prepare decodes and trims parameter, and encrypt reads that value on every call, so
 * prepare must come first. Each encrypt is a full begin, setPass, doTransform, destruct cycle, and
 * any exception becomes either a stored message with a null result or a RuntimeException.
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

public class EncryptAes256 extends BaseTransform implements Transformation {
	
	private HGrid247_enc_aes256 encryptEngine ;
	
	public EncryptAes256(HGridLabel label) {
		super(label);
		encryptEngine = new HGrid247_enc_aes256();
	}
		
	@Override
	public Tuple transform(TupleEntry entry, int[] listsource, byte[] listtype, int[] listtarget, byte[] listtototype, String Jenistranform) {
		try {
			// An empty listsource throws here and is handled by the catch below.
			String hasil = encrypt(entry.getString(listsource[0]));
			
			
			Tuple arTemp = null;
			
			if(nextTransform == null){
				arTemp =  new Tuple();
				arTemp.add(hasil);
			}else{
				arTemp = nextTransform.transform(hasil, entry, listsource, listtype, listtarget, listtototype);
				// A null from the next step is treated as failure, and that step's message is
				// copied so it is not lost.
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
			// toString lets any Comparable be encrypted, e.g. the Long 7 is encrypted as "7".
			String hasil = encrypt(input.toString());
			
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
				// This overload builds the message from the exception only, without the entry.
				throw new RuntimeException(getErrorMessage(e));
			}
			return null;
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] listsource, byte[] listtype, int[] listtarget, byte[] listtototype) {
		super.prepare(flowProcess, operationCall, listsource, listtype,listtarget, listtototype);
		parameter = Constanta.decodeSymbool(parameter).trim();
	}
	
	/**
	 * Engine state is rebuilt for each value, so encrypting n values performs n begin/destruct
	 * pairs.
	 */
	public String encrypt(String input) {
		encryptEngine.begin(encryptEngine.ptr);
		if(parameter.trim().equals("")) {
			encryptEngine.setPass(encryptEngine.ptr,"password");
		} else {
			encryptEngine.setPass(encryptEngine.ptr,parameter);
		}
    	String output = encryptEngine.doTransform(encryptEngine.getptr(), input); 
		encryptEngine.destruct(encryptEngine.ptr);
		return output ;
	}
}
