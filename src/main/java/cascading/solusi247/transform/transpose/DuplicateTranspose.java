/*
 * Repeats one value a configured number of times, optionally numbering each copy, and emits the
 * copies as one array or hands them, joined into a string, to the next chained transform. prepare
 * reads copies, the numbered flag and the separator from the comma-separated parameter, and both
 * overloads depend on those fields. Numbered copies differ by overload: the tuple overload builds
 * two-field tuples, while the value overload builds strings joined with the separator.
 */
package cascading.solusi247.transform.transpose;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DuplicateTranspose extends BaseTransform implements Transformation {
	private boolean numbered = false;
	/**
	 * A tab character, used unless prepare sets a third parameter.
	 */
	private String separator = Character.toString((char)9);
	private int copies = 1;
	
	public DuplicateTranspose(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		
		try{
			Object[] values = null;			
			String value = currentTuple.getString(lookupArray[0]);
			// Zero copies gives an empty array; a negative count throws and is handled by the
			// catch below.
			values = new Object[copies];
			if(numbered){
				// Each copy is a two-field tuple of its 1-based number and the value; the
				// separator is not used here.
				for(int i=0;i<copies;i++){
					Tuple tuple = new Tuple(); 
					tuple.add(Integer.toString(i+1));
					tuple.add(value);
					values[i] = tuple;
				}
			}else{
				for(int i=0;i<copies;i++)
					values[i] = value;
			}
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				result.add(values);
			}else{
				result= nextTransform.transform(new Tuple(values).toString(), currentTuple,
						lookupArray, requiresArray, lookups, requires);				
			}
			return result;
		}catch(Exception ex){
			setSuccess(false);
			
			if(this.isErrorStreamExist())
			{
				this.setErrMessage(ex.getMessage());
				return null;
			}else{
				throw new RuntimeException(getErrorMessage(ex, currentTuple));
			}
		}
	}

	@Override
	public Tuple transform(Comparable value, TupleEntry currentTuple,
			int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, byte[] requires) {
		try{
			Object[] values = null;			
			String v = value.toString();			

			values = new Object[copies];
			if(numbered){
				for(int i=0;i<copies;i++){
					// For "x" with 3 copies and separator "-" this builds "1-x", "2-x" and "3-x".
					if(separator.equals("\t")) {
						values[i] = (i+1) + "\t" + v;
					} else {
						values[i] = (i+1) + separator + v;						
					}
				}
			} else {
				for(int i=0;i<copies;i++){
					values[i] = v;
				}
			}
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				result.add(values);
			}else{
				result= nextTransform.transform(new Tuple(values).toString(), currentTuple,
						lookupArray, requiresArray, lookups, requires);				
			}
			return result;
		}catch(Exception ex){
			setSuccess(false);
			
			if(this.isErrorStreamExist())
			{
				this.setErrMessage(ex.getMessage());
				return null;
			}else{
				throw new RuntimeException(getErrorMessage(ex, currentTuple));
			}
		}
	}
	
	@Override
	public void prepare(FlowProcess process, 
			OperationCall call, int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires) {
		// params[0] is the copy count, params[1] the numbered flag and params[2] the separator;
		// split always returns at least one element.
		String[] params = parameter.split(",");

		if (params.length > 0) {
			try {
				// A non-numeric count is ignored and copies keeps its previous value, initially 1.
				copies = Integer.parseInt(params[0]);
			} catch (Exception e) {
			}
		}
		if (params.length >= 2) {
			// Any text other than "true", in any letter case, turns numbering off.
			if(params[1].equalsIgnoreCase("true"))
				numbered = true;
			else
				numbered = false;
		}
		if (params.length >= 3) {
			// The separator is decoded and then mapped through Constanta.getDelimiter before use.
			this.separator = Constanta.decodeSymbool(params[2]);
			this.separator = Constanta.getDelimiter(this.separator);			
		}
	}
}
