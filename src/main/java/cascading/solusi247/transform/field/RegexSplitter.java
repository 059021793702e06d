/*
 * Splits one text value into typed output values with a configurable regex. prepare parses the
 * parameter into the pattern and a lenient flag and compiles the pattern. Both transform methods
 * split the input with a limit of the output count, convert each piece with transformObject for
 * its output type and check the count. Too few pieces fail in strict mode and are padded with
 * nullObject in lenient mode. Leftover text in the last piece fails in strict mode and is dropped
 * in lenient mode. A failed record returns null with a message set.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.regex.Pattern;

public class RegexSplitter extends BaseTransform implements Transformation {

    /**
     * Used directly by both transform methods, so prepare must run before them.
     */
    private Pattern pattern;

    protected String patternString = ",";

    /**
     * When true, missing pieces are padded and leftover text in the last piece is ignored instead
     * of failing the record.
     */
    private boolean lenientSplit = false;

    public RegexSplitter(HGridLabel gridLabel){
		super(gridLabel);
	}
    
    @Override
    public Tuple transform(TupleEntry entry, int[] inputs, byte[] inputsTypes, int[] outputs, byte[] outputsTypes, String constantaWords) {
        // Reset at each call so a failure from an earlier record does not carry over.
        this.setSuccess(true);

        String NWString = null;
        Tuple currentTuple = new  Tuple();
        		
       	NWString = entry.getString( inputs[ 0 ] );
        
        // A null input is split as "", which yields one empty piece.
        if (NWString == null) NWString = "";
        
        int totalField = outputs.length;
         // With no outputs the limit is -1, which keeps every piece including trailing empties.
         // Otherwise the limit caps the count and the last piece holds the rest: pattern "," and
         // three outputs turn "a,b,c,d" into a, b and "c,d".
         if (totalField == 0) {
             totalField = -1;
         } else {
             totalField = outputs.length;
         }

         String[] fields = this.pattern.split(NWString, totalField);

         if (fields.length < outputs.length) {
             if(!lenientSplit){
	 			 this.setSuccess(false);
	             this.setErrMessage(new StringBuilder().append("too few fields , got :").append(fields.length).append(" expected :").append(outputs.length).toString());
	             return null;
             }else {
	 			 for(int j=0; j < fields.length; j++) {
	 				Object converted = null;
					try {
						// transformObject gets the output position j and that output's type;
						// outputsTypes is indexed by the output field number, not by j.
						converted = transformObject(fields[j], j, outputsTypes[(outputs[j])]);
					} catch (Exception e2) {
						// The message is the exception text with colons removed, double quotes
						// made single and a leading "java.lang." cut:
						// "java.lang.NumberFormatException: For input string: \"x\"" becomes
						// "NumberFormatException For input string 'x'".
						final String e = e2.toString().replace(":","");
						String exception = e.replace("\"", "'");
						if (exception.startsWith("java.lang.")) {
							exception = exception.substring(10);
						}
						this.setErrMessage(exception);
					}
					
		 			// A null result, from a failed conversion or from transformObject itself, ends
		 			// the record with null.
		 			if(converted == null){
		 				return null;
		 			}
					currentTuple.add((Comparable) converted);
				}
	 			for (int j = fields.length; j < outputs.length; j++) {
					currentTuple.add((Comparable) nullObject(j, outputsTypes[(outputs[j])]));
				}
             }
         } else {

            for (int j=0; j < fields.length; j++) {
                // Pieces before the last output are taken as split; the last one is checked for
                // leftover delimiters.
                if(j < (outputs.length - 1)){
	               	 Object converted = null;
						try {
							converted = transformObject(fields[j], j, outputsTypes[(outputs[j])]);
						} catch (Exception e2) {
							final String e = e2.toString().replace(":","");
							String exception = e.replace("\"", "'");
							if (exception.startsWith("java.lang.")) {
								exception = exception.substring(10);
							}
							this.setErrMessage(exception);
						}
	                    
                    if(converted == null){
       				 return null;
                    }else{
                    	currentTuple.add((Comparable) converted);
                    }
                }else{
                    // Splitting with limit 2 shows whether the last piece still holds the
                    // delimiter; only last[0] is kept, so in lenient mode "c,d" yields c and d is
                    // dropped.
                    String[] last = this.pattern.split(fields[j], 2);
                    if(last.length >  1 && !lenientSplit){
                    	String[] last2 = this.pattern.split(fields[j]);
    		 			this.setSuccess(false);
    		 			// Splitting without a limit drops trailing empties, which this branch
    		 			// counts back in. With three outputs, "a,b,c," leaves "c,", last2 is just
    		 			// [c] and the message says 4; "a,b,c,d" gives 3+2-1, also 4.
    		 			if((fields.length + last2.length - 1) == outputs.length){
    		 				this.setErrMessage(new StringBuilder().append("too many fields, got :").append(fields.length +last2.length).append(" expected :").append(outputs.length).toString());
    		 			}else{
    		 				this.setErrMessage(new StringBuilder().append("too many fields, got :").append(fields.length +last2.length - 1).append(" expected :").append(outputs.length).toString());
    		 			}
        				return null;
                    }else{
	               	 Object converted = null;
						try {
							converted  = transformObject(last[0], j, outputsTypes[(outputs[j])]);
						} catch (Exception e) {
							final String sx = e.toString().replace(":","");
							String exception = sx.replace("\"", "'");
							if (exception.startsWith("java.lang.")) {
								exception = exception.substring(10);
							}
							this.setErrMessage(exception);
						}

                        if(converted == null){
         				 return null;
                        }else{
	                    	currentTuple.add((Comparable) converted);
	                    }
                    }
                }
            }
         }

		 	Tuple newTuple = new Tuple();
		 	newTuple.addAll(currentTuple);

         return newTuple;
    }

    @Override
    public Tuple transform(Comparable NWS, TupleEntry entry, int[] inputs, byte[] inputsTypes, int[] outputs, byte[] outputsTypes) {
        // Same steps as the entry-based transform on the chained value; a non-String value fails
        // the cast with ClassCastException, which is not caught here.
        this.setSuccess(true);

        String NWString = (String)NWS;
        Tuple currentTuple = new  Tuple();
        		
        
        if (NWString == null) NWString = "";
        
        int totalField = outputs.length;
         if (totalField == 0) {
             totalField = -1;
         } else {
             totalField = outputs.length;
         }

         String[] fields = this.pattern.split(NWString, totalField);

         if (fields.length < outputs.length) {
             if(!lenientSplit){
	 			 this.setSuccess(false);
	             this.setErrMessage(new StringBuilder().append("too few fields , got :").append(fields.length).append(" expected :").append(outputs.length).toString());
	             return null;
             }else {
	 			 for(int j=0; j < fields.length; j++) {
	 				Object converted = null;
					try {
						converted = transformObject(fields[j], j, outputsTypes[(outputs[j])]);
					} catch (Exception e2) {
						final String e = e2.toString().replace(":","");
						String exception = e.replace("\"", "'");
						if (exception.startsWith("java.lang.")) {
							exception = exception.substring(10);
						}
						this.setErrMessage(exception);
					}
					
		 			if(converted == null){
		 				return null;
		 			}
					currentTuple.add((Comparable) converted);
				}
	 			for (int j = fields.length; j < outputs.length; j++) {
					currentTuple.add((Comparable) nullObject(j, outputsTypes[(outputs[j])]));
				}
             }
         } else {
        	 
            for (int j=0; j < fields.length; j++) {
                if(j < (outputs.length - 1)){
	               	 Object converted = null;
						try {
							converted = transformObject(fields[j], j, outputsTypes[(outputs[j])]);
						} catch (Exception e2) {
							final String e = e2.toString().replace(":","");
							String exception = e.replace("\"", "'");
							if (exception.startsWith("java.lang.")) {
								exception = exception.substring(10);
							}
							this.setErrMessage(exception);
						}
	                    
                    if(converted == null){
         				 return null;
                    }else{
                    	currentTuple.add((Comparable) converted);
                    }
                }else{
                    String[] last = this.pattern.split(fields[j], 2);
                    if(last.length >  1 && !lenientSplit){
                    	String[] last2 = this.pattern.split(fields[j]);
    		 			this.setSuccess(false);
    		 			if((fields.length + last2.length - 1) == outputs.length){
    		 				this.setErrMessage(new StringBuilder().append("too many fields, got :").append(fields.length +last2.length).append(" expected :").append(outputs.length).toString());
    		 			}else{
    		 				this.setErrMessage(new StringBuilder().append("too many fields, got :").append(fields.length +last2.length - 1).append(" expected :").append(outputs.length).toString());
    		 			}
        				return null;
                    }else{
	               	 Object converted = null;
						try {
							converted  = transformObject(last[0], j, outputsTypes[(outputs[j])]);
						} catch (Exception e) {
							final String sx = e.toString().replace(":","");
							String exception = sx.replace("\"", "'");
							if (exception.startsWith("java.lang.")) {
								exception = exception.substring(10);
							}
							this.setErrMessage(exception);
						}

                        if(converted == null){
         				 return null;
                        }else{
	                    	currentTuple.add((Comparable) converted);
	                    }
                    }
                }
            }
         }
         
		 	Tuple newTuple = new Tuple();
		 	newTuple.addAll(currentTuple);

         return newTuple;
    }

    /**
     * Compiles patternString on first use and caches it; after prepare the compiled pattern is
     * returned unchanged.
     */
    protected Pattern getPattern() {
        if (this.pattern != null) return this.pattern;
        this.pattern = Pattern.compile(this.patternString);
        return this.pattern;
    }

	@Override
    public void prepare(FlowProcess fd, OperationCall oc, int[] inputs, byte[] inputsTypes,int[] outputs, byte[] outputsTypes ){
        // The text after the last comma is a flag. "\\|,true" gives pattern "\\|" in lenient mode,
        // "\\|,false" the same pattern in strict mode, and "a,b" gives pattern "a" with "b"
        // dropped. When only blanks follow the last comma the whole parameter is the pattern, so
        // "," splits on commas.
        int i = this.parameter.lastIndexOf(",");
        if (i < 0){ 
        	this.patternString = this.parameter;
        }else{
        	this.patternString = this.parameter.substring(0, i);
        	String tk = this.parameter.substring(i+1);
        	if (tk.equals("true")) {
        		this.lenientSplit = true;
        		this.patternString = this.parameter.substring(0, i);
        	}else{
        		this.lenientSplit = false;
        		if (tk.trim().equals("")) {
        			this.patternString = this.parameter;
        		}
        	}
        }
        // A lone backslash is not a valid regex, so it becomes an escaped backslash matching
        // itself.
        if (this.patternString.equals("\\")) {
        	this.patternString = "\\\\";
        }
        this.patternString = this.patternString.replace("bslash_signbslash_sign", "bslash_sign");
        this.patternString = Constanta.decodeSymbool(this.patternString);
        this.patternString = Constanta.getSplitter(this.patternString);
        
        // "char(n)" becomes the single character with code n, compiled as a regex unchanged; a
        // non-numeric n makes parseInt throw out of prepare.
        if (this.patternString.startsWith("char(") && this.patternString.endsWith(")")) {
        	int chnum = Integer.parseInt(this.patternString.substring(5, this.patternString.length()-1));
        	char chr = (char)chnum;
        	this.patternString = new Character(chr).toString();
        }
        this.pattern = Pattern.compile( this.patternString );
    }
 
	
	
	
}
