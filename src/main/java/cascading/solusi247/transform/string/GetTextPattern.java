/*
 * Returns every match of a regular expression in one input column, joined with commas, either as a
 * one-field Tuple or passed on to nextTransform. prepare compiles the pattern once from the
 * parameter, so it must run before any transform call, and every call reuses that compiled
 * pattern.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetTextPattern extends BaseTransform implements Transformation {

    private Pattern pattern;
    private String patternString;
   

	public GetTextPattern(HGridLabel hgl){
    	super(hgl);
    }
    
    /**
     * untuk dipanggil langsung secara manual bukan dari hgrid
     */
    public GetTextPattern() {
    	
    }

	/**
	 * Reads the text from the first input position. Exceptions mark failure and return null when
	 * an error stream exists; otherwise they are rethrown with the tuple in the message.
	 */
	@Override
	public Tuple transform(TupleEntry tupleEntry, int[] inputPositions, byte[] inputTypes, 
			int[] outputPositions, byte[] outputTypes, String position) {

		Tuple result = null;


        String strAwal = tupleEntry.getString(inputPositions[0]);

		try {
			String strAkhir = findAllMatches(strAwal);
			if(nextTransform == null) {
				result = new Tuple();
				result.add(strAkhir);
			} else {
				result = nextTransform.transform(strAkhir, tupleEntry, inputPositions, inputTypes, outputPositions, outputTypes);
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
				e.printStackTrace();
				throw new RuntimeException(this.getErrorMessage(e,tupleEntry));
			}
		}

		return result;

	}


	/**
	 * Same steps for a value handed in by a preceding transform. depTerm is only forwarded to the
	 * next step.
	 */
	@Override
	public Tuple transform(Comparable inValue, TupleEntry depTerm,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {

		Tuple result = null;

		try {

			String strAwal = inValue.toString();

			String strAkhir = findAllMatches(strAwal);
			if(nextTransform == null) {
				result = new Tuple();
				result.add(strAkhir);
			} else {
				result = nextTransform.transform(strAkhir, depTerm, paramPoses4All, paramTypes4All, paramPoses4Out, paramTypes4Out);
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
	public void prepare(FlowProcess process, OperationCall call,
			int[] inputPoses, byte[] inputTypes,
			int[] outputPoses, byte[] outputTypes) {

        // Only the first comma-separated value becomes the regex, so a pattern such as a{1,3}
        // would be cut to a{1 and fail to compile.
        String[] sParams = parameter.split(",");
        patternString = sParams[0];
        pattern = Pattern.compile(patternString);
	 
	}

	
	// semua match digabung pakai koma, jika gak ada match return string kosong
	private String findAllMatches(String string) {
		StringBuilder result = new StringBuilder();
		
		Matcher m = pattern.matcher(string);
		// i counts matches so that a comma goes only between them. For example, pattern \d+ on
		// "a1b22c" gives "1,22".
		int i =0;
		
		while(m.find()) {
			if(i==0) {
				result.append(m.group());
			} else {
				result.append(",").append(m.group());
			}			
			i++;
		}
		
		return result.toString();
	}
}
