/*
 * Cuts a substring out of one input column, between a start marker and an end marker that are
 * searched from a start position. Each of these three bounds is either given literally or read
 * from a column of the current tuple. prepare splits the comma-separated parameter once and sets
 * the literal flags, the column indexes and the marker lengths. Each transform call then refreshes
 * the column-based values from its tuple, runs extractText, and either wraps the text in a
 * one-field Tuple or hands it to nextTransform. The resolved values live in shared fields, so each
 * call overwrites what the previous tuple set, and prepare must run before any transform.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class GetText extends BaseTransform implements Transformation {

    // member untuk menyimpan parameter.
    // kalau startPos, startMarker dan endMarker berbentuk [BLA] maka artinya pakai nilai kolom daripada literal.
    // nilai kolom startColumn bisa integer positif/negatif, dipakai sebagai startPos sebagaimana inputnya literal
	private int startPos = 0;
	private int  startColumn = 0; 
	  	
	private String startMarker = "";
	private int startMarkerColumn;
	
	private String endMarker = "";
	private int endMarkerColumn;
	
	private boolean includeMarkers = false;
	
	/**
	 * Lengths used to step over the markers. prepare sets them from the configured text, and
	 * extractText recomputes them on each call for column-based markers, because the column
	 * content differs from the bracket text stored here.
	 */
	private int startMarkerLength;
    private int endMarkerLength;
    
    private boolean startPosIsLiteral = true;
    private boolean startMarkerIsLiteral = true;
    private boolean endMarkerIsLiteral = true;
        
    public GetText(HGridLabel hgl){
    	super(hgl);    	
    }
    
    /**
     * untuk dipanggil langsung secara manual bukan dari hgrid
     */
    public GetText(){
    	
    }

	/**
	 * Entry point that reads the text from the first input position. On any exception, such as a
	 * non-numeric start-position column or an out-of-range substring, it records failure and
	 * returns null when an error stream exists. Otherwise it prints the trace and rethrows,
	 * wrapped with the tuple in the message.
	 */
	@Override
	public Tuple transform(TupleEntry tupleEntry, int[] inputPositions, byte[] inputTypes, 
			int[] outputPositions, byte[] outputTypes, String position) {
		Tuple result = null;  
		
        String strAwal = tupleEntry.getString(inputPositions[0]);
       
		try {
			// putusin nilai parameter sebelum masuk transform string
			
			
			if(!startPosIsLiteral) startPos = Integer.parseInt(tupleEntry.getString(Integer.valueOf(startColumn)));
			if(!startMarkerIsLiteral) startMarker = tupleEntry.getString(startMarkerColumn);
			if(!endMarkerIsLiteral) endMarker = tupleEntry.getString(endMarkerColumn);
			
			// The column-based values must be resolved before this call, since extractText reads
			// only the fields.
			String strAkhir = extractText(strAwal);
			if(nextTransform == null) {
				result = new Tuple();
				result.add(strAkhir);
			} else {
				// When chained, the extracted text goes to the next transform's value overload. A
				// null from that step marks this one failed and copies its message.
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
	 * Overload reached when a preceding transform passes its output in as inValue. Column-based
	 * parameters are still read from depTerm. Unlike the other overload, it prints no stack trace
	 * and builds the error message without the tuple.
	 */
	@Override
	public Tuple transform(Comparable inValue, TupleEntry depTerm,
			int[] paramPoses4All, byte[] paramTypes4All, int[] paramPoses4Out,
			byte[] paramTypes4Out) {
		Tuple result = null;  
		
		try {
			
			String strAwal = inValue.toString();
	       
							
			if(!startPosIsLiteral) startPos = Integer.parseInt(depTerm.getString(Integer.valueOf(startColumn)));
			if(!startMarkerIsLiteral) startMarker = depTerm.getString(startMarkerColumn);
			if(!endMarkerIsLiteral) endMarker = depTerm.getString(endMarkerColumn);
			
			String strAkhir = extractText(strAwal);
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
				
		// Up to four values in order: start position, start marker, end marker and include-markers
		// flag. Because the text is split on commas, none of the four can hold a plain comma.
		String[] sParams = parameter.split(",");

        if (sParams[0].startsWith("[") && sParams[0].endsWith("]")) {
        	startPosIsLiteral = false;
        	// The brackets are stripped, so "[3]" gives column 3. Non-numeric content gives column
        	// 0 through parseIntOrZero.
        	startColumn = parseIntOrZero( sParams[0].substring(1, sParams[0].length()-1) );
        }
        else {
                startPos = parseIntOrZero(sParams[0] );
        }

        if (sParams.length >= 2) {
                sParams[1] = Constanta.decodeSymbool(sParams[1]).trim();
                if (sParams[1].startsWith("[") && sParams[1].endsWith("]"))  {
                	startMarkerIsLiteral = false;
                	startMarker = sParams[1].substring(1, sParams[1].length()-1);
                	// startMarker holds the bracket text only until the first transform replaces
                	// it with the column value. startMarkerColumn is the parsed index, or 0 when
                	// the text is not a number.
                	startMarkerColumn = parseIntOrZero(sParams[1].substring(1, sParams[1].length()-1));
                }
                else {
                	startMarker = Constanta.decodeSymbool(sParams[1]).trim();
                	// String.replace is literal, so this turns the two characters backslash and s
                	// into a space. It is not a regex whitespace class.
                	startMarker = startMarker.replace("\\s", " ");
                }                
        }

        if (sParams.length >= 3) {
                sParams[2] = Constanta.decodeSymbool(sParams[2]).trim();
                // artinya akan diputusin nanti, setiap kali mau melakukan transform berdasarkan isi kolom yang sedang diproses
                if (sParams[2].startsWith("[") && sParams[2].endsWith("]")) {
                	endMarkerIsLiteral = false;
                	endMarker = sParams[2].substring(1, sParams[2].length()-1);
                	endMarkerColumn = parseIntOrZero(sParams[2].substring(1, sParams[2].length()-1));
                }
                else {
                	endMarker = Constanta.decodeSymbool(sParams[2]).trim();
                	endMarker = endMarker.replace("\\s", " ");
                }
        }

        if (sParams.length >= 4) {
                // Boolean.valueOf gives true only for "true" in any letter case. Any other text
                // leaves the markers out of the result.
                includeMarkers = Boolean.valueOf(sParams[3]);
        }
        // ini ga tergantung dari bentuk amrkernya literal apa bukan,
        // tapi dari isi markernya saja, makanya taro sini aja
        startMarkerLength = startMarker.length();
        endMarkerLength = endMarker.length();
		
	}// prepare
	
	/**
	 * Returns "" when either marker is not found. startPos is changed for negative offsets and
	 * restored from savedStartPos before every return, so the configured value carries over to the next
	 * tuple.
	 */
	private String extractText(String s) {
		
		int idexAkhir;
        int idexAwal;                        
        String result = "";
        int savedStartPos = startPos;
        int beginIndex;
        int endIndex;
        
            // Adjust marker lengths if the markers come from columns
            
            if (! startMarkerIsLiteral) {
                    startMarkerLength = startMarker.length();
                    
            }

            if (! endMarkerIsLiteral) {
            		endMarkerLength = endMarker.length();                
            }

            if (startPos < 0) {
                    // A negative start counts back from the end, with one extra step: for a length
                    // of 10, a start of -3 gives 6.
                    startPos = s.length() + startPos - 1;
            }

            if  (startMarker.equals("")) {
                    // With no start marker the text begins at startPos itself. If startPos is
                    // still negative, the check below returns the empty result.
                    idexAwal = startPos;
            }
            else {
                    idexAwal = s.indexOf(startMarker, startPos );
            }                      

            if (idexAwal < 0) {
                    startPos = savedStartPos;
                    return result;
            }

            if (endMarkerLength == 0) {
                    idexAkhir = s.length();
            }
            else {
                    // The search begins just past the start marker (at least one past its index),
                    // so an end marker equal to the start marker finds the next occurrence.
                    idexAkhir = s.indexOf(endMarker, idexAwal + Math.max(1, startMarkerLength) );                
            }

            if  (idexAkhir < 0) {
                    startPos = savedStartPos;
                    return result;
            }

            // Without markers, the text runs from just past the start marker up to the end
            // marker's index. With markers, it runs from the start marker's index to just past the
            // end marker. In main's example, "GET" sits at 0 and "HTTP/1.0" at 33, giving 3..33
            // (the path with a space on each side) or 0..41 (the whole string).
            if (idexAwal == startPos) {
            		if(includeMarkers) {
        				beginIndex = idexAwal;
        				endIndex = idexAkhir + 1 + (endMarkerLength - 1);
        			} else {
        				beginIndex = idexAwal + 1 + (startMarkerLength - 1) ;
        				endIndex = idexAkhir;
        			}
                	// substring throws when an empty start marker leaves startPos past the string
                	// length. The transform methods catch that.
                	result = s.substring( beginIndex, endIndex);
            }
            else {
                	if (includeMarkers) {
        				beginIndex = idexAwal;
        				endIndex = idexAkhir + 1 + (endMarkerLength - 1);
        			} else {
        				beginIndex = idexAwal + 1 + (startMarkerLength - 1) ;
        				endIndex = idexAkhir;
        			}
                	result = s.substring(beginIndex, endIndex);
                	
            }

            // Normal End
            startPos = savedStartPos;
            return result;
	}
    
    /**
     * Returns 0 for null, blank or non-numeric input instead of failing, so a malformed parameter
     * silently means position or column 0.
     */
    private static int parseIntOrZero(String number){
        int retVal = 0;
        try{
            retVal = Integer.parseInt(number.trim());
        }
        catch(Exception ex){
        }

        return retVal;
    }

    /**
     * Demo of extractText without prepare, which is why the marker lengths are set by hand. It
     * prints the path between "GET" and "HTTP/1.0", including the spaces around it.
     */
    public static void main(String[] args) {
    	
		String s = "GET /images/MOSAIC-logosmall.gif HTTP/1.0";
		GetText gt = new GetText();
        gt.startPos     =  0;
        gt.startMarker  =  "GET";
        gt.endMarker    =  "HTTP/1.0";
        gt.includeMarkers   =  false;
        gt.startMarkerLength = gt.startMarker.length();
        gt.endMarkerLength = gt.endMarker.length();
		System.out.println(gt.extractText(s));
		
    }
}
