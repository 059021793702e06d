/*
 * Gathers the values of every lookup field of the current tuple into one array, so that several
 * columns become the rows of a single transposed output.
 */
package cascading.solusi247.transform.transpose;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class CRTranspose extends BaseTransform implements Transformation {

	public CRTranspose(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		
		try{
			// One slot per lookup index, kept in lookup order.
			Object[] values = new Object[lookupArray.length];

			for(int i=0;i<lookupArray.length;i++)
				values[i] = currentTuple.getObject(lookupArray[i]);
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				// As the last step, the whole array is added as a single element of the result
				// tuple.
				result.add(values);
			}else{
				// The next step receives the gathered values, joined with tabs, as its value. A null
				// result from it is returned without marking failure.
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
}
