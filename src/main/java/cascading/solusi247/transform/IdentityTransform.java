/*
 * Copies the value at the first input index to the first output position. It converts the value
 * through transformObject unless both flags for those positions are 0, and on a conversion error
 * it builds a rejection message and returns null.
 */
package cascading.solusi247.transform;

import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class IdentityTransform extends BaseTransform implements Transformation
{
	/**
	 * constructor for IdentityTransform
	 */
	public IdentityTransform(){
		
	}
	/**
	 * constructor for IdentityTransform
	 * @param label
	 */
	public IdentityTransform(HGridLabel label){	
		super(label);
	}
	
	@Override
	public Tuple transform( TupleEntry input, int[] inputIndexes, byte[] inputFlags, int[] outputIndexes, byte[] outputFlags, String parameter )
	{
		Tuple t = new Tuple();
		// Only the first entry of each index array is used; any further indexes are ignored.
		if(outputFlags[outputIndexes[0]]==0 && inputFlags[inputIndexes[0]]==0){
			t.add(input.getObject( inputIndexes[0] ));
		}
		else{
			try{
				Object val = transformObject(input.getObject( inputIndexes[0] ),outputIndexes[0],outputFlags);
				t.add(val);
				this.setSuccess(true);
			}
			catch(Exception e){
				this.setSuccess(false);
				String field = input.getFields().get(inputIndexes[0]).toString();
				String fieldDeclar = baseOperation.getFieldDeclaration().toString();
				fieldDeclar = fieldDeclar.replace("\"", "");
				fieldDeclar = fieldDeclar.replace("'", "");
				// The destination name is taken from the base operation's field declaration, with
				// quotes removed, split on commas and picked by the output index.
				String fieldDeclarSplits[]=fieldDeclar.split(",");
				String fieldDest=fieldDeclarSplits[outputIndexes[0]];
				String lbl = ((cascading.solusi247.operation.BaseOperation247) baseOperation).getLabel();
				setErrMessage("\nData rejected ,"+e.toString()+" at "+lbl+"("+field+"-->"+fieldDest+")");
				// A null result tells the parent operation that the record is rejected.
				return null;
			}
		}
		return t;
	}
}
