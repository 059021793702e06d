/*
 * Copies the string form of each input field to the output in order, stopping once the number of
 * output positions is reached and filling any outputs left over with "". For example, three inputs
 * into two outputs keep the first two, and one input into three outputs gives the value, "", "".
 */
package cascading.solusi247.transform.field;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Identity extends BaseTransform implements Transformation
{
    public Identity(HGridLabel manager)
    {
        super(manager);
    }

    public Tuple transform(TupleEntry arguments, int[] inputFieldPositions, byte[] inputFieldTypes, int[] fieldPositions,
            byte[] fieldTypes, String type)
    {
        Tuple result = new Tuple();

        arguments.getFields();
        for (int i = 0, size = inputFieldPositions.length; i < size; i++)
        {
            int k = inputFieldPositions[i];
            Object obj = arguments.getString(k);
                      
                result.add(obj);
            
            // With no output positions this never matches, so every input is copied.
            if (i + 1 == fieldPositions.length) {
            break;
            }

        }

        for (int i = inputFieldPositions.length; i < fieldPositions.length; i++)
        {
            result.add("");
        }
        
        return result;
    }
    
    
}
