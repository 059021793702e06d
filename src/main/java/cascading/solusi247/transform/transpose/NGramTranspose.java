/*
 * Splits a text into word tokens and builds every run of gramSize consecutive tokens, joined by
 * single spaces, as the rows of a transposed output. prepare reads gramSize from the parameter
 * after the base class prepare has run. Both overloads use the same algorithm: one reads the first
 * lookup field, the other a value from an earlier step. The grams are emitted as one array, or
 * joined into a string for the next chained transform.
 */
package cascading.solusi247.transform.transpose;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;

public class NGramTranspose extends BaseTransform implements Transformation {
	/**
	 * Always at least 1 after prepare; zero, negative or non-numeric parameters leave or reset it
	 * to 1.
	 */
	private int gramSize = 1;
	
	public NGramTranspose(HGridLabel parent) {
		super(parent);
	}

	@Override
	public Tuple transform(TupleEntry currentTuple,int[] lookupArray, 
			byte[] requiresArray, 
			int[] lookups, 
			byte[] requires,String cursor) {
		try{
			Object[] values = null;			
			String value = currentTuple.getObject(lookupArray[0]).toString().trim();
			// Splitting on runs of non-word characters can leave an empty first token when the
			// text starts with punctuation; the loop below drops such empty tokens.
			String[] tks = value.split("\\W+");
			
			ArrayList<String> tokens = new ArrayList<String>();
			for(int i=0;i<tks.length;i++) {
				if((!tks[i].trim().equals(""))) {
					tokens.add(tks[i]);
				}
			}
			
			ArrayList<String> grams = new ArrayList<String>();
			int tail = gramSize - 1;
			// The loop yields tokens.size() - gramSize + 1 grams: "the quick, brown fox" with
			// gramSize 2 gives "the quick", "quick brown" and "brown fox". Fewer tokens than
			// gramSize gives no grams and an empty array.
			for(int i=0;i<tokens.size() - tail;i++) {
				String g = "";
				g = tokens.get(i).trim();
				
				for(int j=1;j<gramSize; j++) {
					g += " " + tokens.get(i+j);
				}

				grams.add(g);
			}			

			values = new Object[grams.size()];

			for(int i=0;i<values.length;i++) {
				values[i] = grams.get(i);				
			}
			
			Tuple result;
			if(nextTransform == null){
				result = new Tuple();
				result.add(values);
			}else{
				// The next step gets the grams joined as one string; a null result from it is
				// returned without marking this step failed.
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
			String v = value.toString().trim();
			String[] tks = v.split("\\W+");
			
			ArrayList<String> tokens = new ArrayList<String>();
			for(int i=0;i<tks.length;i++) {
				if((!tks[i].trim().equals(""))) {
					tokens.add(tks[i]);
				}
			}

			ArrayList<String> grams = new ArrayList<String>();
			int tail = this.gramSize - 1;
			for(int i=0;i<tokens.size() - tail;i++) {
				String g = "";
				g = tokens.get(i).trim();
				
				for(int j=1;j<gramSize; j++) {
					g += " " + tokens.get(i+j);
				}

				grams.add(g);
			}			
			values = new Object[grams.size()];
			for(int i=0;i<values.length;i++) {
				values[i] = grams.get(i);				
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
		// The base class prepare runs first, so parameter is read only after it has had its turn.
		super.prepare(process,call,lookupArray,requiresArray,lookups,requires);
		
		try{
			// A parse error is swallowed and gramSize keeps its previous value.
			this.gramSize = Integer.parseInt(this.parameter);
			if(gramSize <= 0) {
				gramSize = 1;
			}
		}catch(Exception ex){}
	}
}
