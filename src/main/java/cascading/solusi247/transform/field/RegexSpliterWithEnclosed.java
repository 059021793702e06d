/*
 * Splits the first input text on commas that lie outside single-quoted sections, so a quoted value
 * may hold commas. Each part becomes one output value, and the split must give exactly one part
 * per output. Otherwise the record fails with a count message and null is returned. Neither method
 * calls nextTransform and prepare does nothing, so the delimiter and quote character are fixed.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class RegexSpliterWithEnclosed extends BaseTransform implements Transformation{

	public RegexSpliterWithEnclosed (HGridLabel gridLabel){
		super(gridLabel);
	}

	@Override
	public void prepare(FlowProcess process, OperationCall call, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes) {
		
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes,
			String constantaWords) {
		try
		{
			String source = entry.getString( inputs[ 0 ] );
			Tuple currentTuple = new  Tuple();
		    	
		    	// With (?x) the spaces in these pieces are ignored, so the regex reads
		    	// ",(?=([^']*'[^']*')*[^']*$)": a comma splits only when an even number of quotes
		    	// follows it up to the end. "a,'b,c',d" gives a, 'b,c' and d with the quotes kept;
		    	// in "a,'b" the comma is followed by one quote and does not split.
		    	String single_field = " [^'] ";
		    	String quoted_field  = String.format(" ' %s* ' ", single_field);

		    	String[] fields = source.split(String.format("(?x)" +
		    			" ,                         " + // Match a comma
		    			"(?=                         " + // Start positive look ahead
		    			"(                           " + //   Start group 1
		    			"%s*                       " + //     Match 'single_field' 0 or more times.
		    			"%s                      " + //     Match 'quoted_field'
		    			")*                        " + //   End group 1 and repeat it zero or more times.
		    			"%s*                       " + //   Finally match 'single_field'
		    			"$                       " + //   Ensure EOS is reached.
		    			")                         ", //   End look-ahead
		    			single_field, quoted_field, single_field), -1);
		    	
		    	// The -1 limit keeps trailing empty parts, so "a,b," gives three fields and fails
		    	// as too many with two outputs.
		    	if ( fields.length != outputs.length ) {
		    		setSuccess(false);
		    		String exceed = "few";
		    		if ( fields.length > outputs.length ) {
		    			exceed = "many";
		    		}
		    		setErrMessage(new StringBuilder().append("too ").append(exceed).append(" fields , got :").append(fields.length).append(" expected :").append(outputs.length).toString());
		    		return null;
		    	}
		    	
		    	for (String row : fields) {
		    		currentTuple.add(row);
				}
		    	
		    return currentTuple;
		 } 
	  	 catch (Exception e) {
	  		 setSuccess(false);
	       	 // With a reject stream the failure is recorded and null returned instead of throwing.
	       	 if (rejectStreamExists()) {
	       		 setErrMessage(e.getMessage());
	       		 return null;
	       	 }
	       	 throw new RuntimeException(getErrorMessage(e, entry));           
	        }
	}

	
	@Override
	public Tuple transform(Comparable value, TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes) {
		  
		// This runs before the try, so a null value throws NullPointerException to the caller
		// without the reject handling below.
		String source = value.toString();
		  try {
			  
			  Tuple currentTuple = new  Tuple();
			  
		    	String single_field = " [^'] ";
		    	String quoted_field  = String.format(" ' %s* ' ", single_field);
	
		    	String[] fields = source.split(String.format("(?x)" +
		    			" ,                         " + // Match a comma
		    			"(?=                         " + // Start positive look ahead
		    			"(                           " + //   Start group 1
		    			"%s*                       " + //     Match 'single_field' 0 or more times.
		    			"%s                      " + //     Match 'quoted_field'
		    			")*                        " + //   End group 1 and repeat it zero or more times.
		    			"%s*                       " + //   Finally match 'single_field'
		    			"$                       " + //   Ensure EOS is reached.
		    			")                         ", //   End look-ahead
		    			single_field, quoted_field, single_field), -1);
		    	
		    	if ( fields.length != outputs.length ) {
		    		setSuccess(false);
		    		String exceed = "few";
		    		if ( fields.length > outputs.length ) {
		    			exceed = "many";
		    		}
		    		setErrMessage(new StringBuilder().append("too ").append(exceed).append(" fields , got :").append(fields.length).append(" expected :").append(outputs.length).toString());
		    		return null;
		    	}
		    	for (String row : fields) {
		    		currentTuple.add(row);
				}
		    	
			    return currentTuple;
		  }
	      catch (Exception e) {
	      		setSuccess(false);
	        	if (rejectStreamExists()) {
	        		setErrMessage(e.getMessage());
	        		return null;
	        	}
	        	throw new RuntimeException(getErrorMessage(e));
	      }
	}

	
}
