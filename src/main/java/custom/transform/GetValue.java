/*
 * Extracts from one input string the text that follows a configured marker, bounded by a start and
 * an end delimiter. It either returns that text as a one-field Tuple or hands it to the next
 * transformation in the chain. Both transform overloads share the marker and delimiter fields.
 * These are filled from a "#"-separated parameter by whichever overload is called first and then
 * reused for every later record. A failure marks the transform unsuccessful and either returns
 * null with a stored message, when a reject stream exists, or is rethrown.
 */
package custom.transform;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class GetValue extends BaseTransform implements Transformation{
    /**
     * Both delimiters default to a comma when the parameter gives only a marker.
     */
    private String startDelimiter = ",", endDelimiter = ",";
    private String startMarker;
    /**
     * Cleared by the first call of either overload so the parameter is parsed once; parameter
     * values on later calls are ignored.
     */
    private boolean firstCall = true;

    public GetValue(HGridLabel label){
        super(label);
    }

    @Override
    public Tuple transform(TupleEntry input, int[] inputHeadIndex, byte[] inputVirtualData, 
                           int[] outputHeadIndex, byte[] outputVirtualData, String parameter){
        // the first call
        if (firstCall) {
            /*
             * parameter only set in the first call,
             * the parameter is:
             * start_marker#start_delimiter#end_delimiter
             * example: str1#;#;
             * */
            firstCall = false;
            // For "str1#;#;" this gives marker "str1" and both delimiters ";"; a parameter with no
            // "#" sets only the marker.
            String[] parArr = parameter.split("#");
            startMarker = parArr[0];
            if( parArr.length > 1)
                startDelimiter = parArr[1];
            if( parArr.length > 2)
                endDelimiter = parArr[2];
        }
        try{
            // Only the first input column listed in inputHeadIndex is read.
            String inputStr = input.getString(inputHeadIndex[0]);

            int markerIndex = inputStr.indexOf(startMarker.trim());
            int startIndex = -1, endIndex = -1;
            String ret = "";
            if( markerIndex >= 0) { // marker has been set and marker is found
                // The start delimiter is searched for from the marker's position, so a delimiter
                // occurring before the marker is ignored.
                startIndex = inputStr.indexOf(startDelimiter,markerIndex);
                // Example: input "a,str1;val;x" with marker "str1" and delimiters ";" gives
                // markerIndex 2, startIndex 6, endIndex 10 and result "val"; with no closing
                // delimiter the result runs to the end of the string.
                endIndex = inputStr.indexOf(endDelimiter, startIndex + 1);
                if( endIndex < 0 )
                    endIndex = inputStr.length();
                // When no start delimiter follows the marker, startIndex is -1 and the result
                // stays empty. Because substring begins at startIndex + 1, the start delimiter is
                // taken as one character wide.
                if( startIndex >= 0 && endIndex >= 0 )
                    ret = inputStr.substring(startIndex + 1, endIndex);
            }


            Tuple resultTuple;
            // The extracted string is passed on as the Comparable input of the next
            // transformation, whose Tuple is returned unchanged.
            if (hasNextTransformation()){
                resultTuple = getNextTransformation().transform(
                        ret, input,
                        inputHeadIndex, inputVirtualData, outputHeadIndex, outputVirtualData);
                return resultTuple;
            }else{
                resultTuple = new Tuple();
                resultTuple.add(ret);
                return resultTuple;
            }
        }catch(Exception e){
            setSuccess(false);
            // With a reject stream the record is dropped by returning null and the message is kept
            // for that stream; otherwise the exception stops the caller.
            if(rejectStreamExists()){
                setErrMessage(e.getMessage());
                return null;
            }else
                throw new RuntimeException(getErrorMessage(e, input));
        }

    }

    /**
     * Same extraction as the other overload, but the source text is the value handed over by a
     * preceding transformation, and the parameter comes from the inherited parameter field instead
     * of an argument.
     */
    @Override
    public Tuple transform(Comparable inputCompare, TupleEntry input,
                           int[] inputHeadIndex, byte[] inputVirtualData, int[] outputHeadIndex, byte[] outputVirtualData){
        // the first call
        if (firstCall) {
            /*
             * parameter only set in the first call,
             * the parameter is:
             * start_marker#start_delimiter#end_delimiter
             * example: str1#;#;
             * */
            firstCall = false;
            String[] parArr = parameter.split("#");
            startMarker = parArr[0];
            if( parArr.length > 1)
                startDelimiter = parArr[1];
            if( parArr.length > 2)
                endDelimiter = parArr[2];
        }
        // Converted before the try block, so an exception from toString here bypasses the reject
        // handling below.
        String inputStr = inputCompare.toString();
        try{
            int markerIndex = inputStr.indexOf(startMarker.trim());
            int startIndex = -1, endIndex = -1;
            String ret = "";
            if( markerIndex >= 0) { // marker has been set and marker is found
                startIndex = inputStr.indexOf(startDelimiter,markerIndex);
                endIndex = inputStr.indexOf(endDelimiter, startIndex + 1);
                if( endIndex < 0 )
                    endIndex = inputStr.length();
                if( startIndex >= 0 && endIndex >= 0 )
                    ret = inputStr.substring(startIndex + 1, endIndex);
            }

            Tuple resultTuple;
            if (hasNextTransformation()){
                resultTuple = getNextTransformation().transform(
                        ret, input,
                        inputHeadIndex, inputVirtualData, outputHeadIndex, outputVirtualData);
                return resultTuple;
            }else{
                resultTuple = new Tuple();
                resultTuple.add(ret);
                return resultTuple;
            }
        }catch(Exception e){
            setSuccess(false);
            if(rejectStreamExists()){
                setErrMessage(e.getMessage());
                return null;
            }else
                throw new RuntimeException(getErrorMessage(e));
        }
    }
}
