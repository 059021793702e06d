package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;

/**
 * This is transformation class for FieldJoiner with a fixed Position and Size. The format of parameter is
 * Start position - field size - align
 *
 * align 0 is left align (add blank at the end of string), 1 is right align
 */
public class FieldJoinerPositionSize extends BaseTransform implements Transformation
{
    /**
     * One int[]{startPos, fieldSize, align} per comma-separated spec, in parameter order; the i-th
     * spec applies to the i-th input field.
     */
    private ArrayList positionSpecs = new ArrayList();

    public FieldJoinerPositionSize(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions, byte[] fieldTypes, String type)
    {
        StringBuilder newArgs=new StringBuilder();
        for (int i = 0 ; i < inputFieldPositions.length; i++)
        {
            // set the value first
            int startPos = 0;
            int fieldSize = 0;
            int align = 0; //left alignment
            int[] spec = new int[] { startPos, fieldSize, align} ;
            // Input fields beyond the number of specs use {0,0,0}, so they are appended directly
            // with no padding.
            if ( i < positionSpecs.size() )
                spec = (int[] ) positionSpecs.get(i);
            startPos = spec[0];
            fieldSize = spec[1];
            align = spec[2];
            // startPos is an absolute column in the output line. With a current length of 3 and
            // startPos 10, seven spaces are added. If the text is already past the column, nothing
            // is added and nothing is cut.
            int startSpaces = startPos - newArgs.toString().length();
            for (int j=0; j < startSpaces; j++)
                newArgs.append(" "); // add a space

            //get the value, always get string
            String value = "";
            Object oValue = arguments.getObject(inputFieldPositions[i]);
            if (oValue == null)
                value = "";
            else
                value = oValue.toString();
            // no paddings
            if (fieldSize == 0)
            {
                newArgs.append(value);
            }
            else
            {
                // add padding
                value = value.trim();
                // Trimming happens only for padded fields; unpadded values keep their blanks.
                int valueLength = value.length();
                // left align, add a space to the end
                if (align ==0)
                {
                    // Values longer than fieldSize are not cut. With size 5, "ab" becomes "ab   "
                    // for align 0 and "   ab" for any other align.
                    for ( int x=0; x<fieldSize-valueLength; x++)
                        value = value + " ";
                }
                // right align, add a space to the beginning
                else
                    for ( int k=0; k < fieldSize - valueLength; k ++)
                        value = " " + value;
                //now we add the value, padded
                newArgs.append(value);
            }
        }

        Tuple result = null;
        if (nextTransform==null)
        {
            result = new Tuple(newArgs.toString());
        }
        else
        {
            result = nextTransform.transform(newArgs.toString(), arguments, inputFieldPositions, inputFieldTypes, fieldPositions, fieldTypes);
            if (result==null)
            {
                setSuccess(false);
                setErrMessage(nextTransform.getErrMessage());
            }
        }
        return result;
    }

    public void prepare(FlowProcess flowProcess, OperationCall operationCall,
            int[] inputFieldPositions, byte[] inputFieldTypes,
            int[] fieldPositions, byte[] fieldTypes)
    {
        // get parameters
        parameter = Constanta.decodeSymbool(parameter);
        //the format is pos - size - align, separated by ','
        String[] specs = parameter.split(",");
        // Each spec is "pos-size-align". A missing or non-numeric part defaults to 0, so "10"
        // means column 10 with no padding and left align.
        for (int i=0; i < specs.length; i++ )
        {
            String spec = specs[i];
            String[] specElement = spec.split("-");
            int startPos = 0;
            int fieldSize = 0;
            int align = 0; //left alignment
            try
            {
                startPos = Integer.parseInt(specElement[0]);
            }
            catch(Exception e)
            {
            }
            try
            {
                fieldSize = Integer.parseInt(specElement[1]);
            }
            catch(Exception e)
            {
                // nothing to do
            }
            try
            {
                align = Integer.parseInt(specElement[2]);
            }
            catch(Exception e)
            {
                // do Nothing
            }

            // now add all the specs into positionSpecs array
            int[] positionSpec = new int[] { startPos, fieldSize, align};
            positionSpecs.add(positionSpec);
        }

    }

}
