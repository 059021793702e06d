/*
 * Picks the numerically largest of the selected input fields and emits that original object
 * unchanged, or hands it to the next transform in the chain.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class MaxValue extends BaseTransform implements Transformation
{
   public MaxValue(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields, String objKey)
   {

    Comparable max;
    Tuple result = new Tuple();

    try
    {
        max = null;

       // Values are compared as doubles parsed from their text, but the object itself is kept. So
       // "10" beats "9" although it sorts lower as a string. On a tie the earlier field wins,
       // because only a strictly greater value replaces it.
       for(int i=0; i<selectedInpos.length; i++)
    	{
           if(i==0) max=(Comparable) input.getObject(selectedInpos[i]);
           else
           {
               Comparable key2;
               key2 = (Comparable) input.getObject(selectedInpos[i]);
               if(Double.parseDouble(max.toString())<Double.parseDouble(key2.toString()))
               {
                   max = key2;
               }
           }

       }

       if(nextTransform == null)
        {
            // With no selected positions the loop never runs and the tuple holds a single null.
            result.add(max);
        }
        else
        {
            result = nextTransform.transform(max,input,selectedInpos,inFields,selectedOutpos,outFields);
            if(result == null)
            {
                setSuccess(false);
                setErrMessage(nextTransform.getErrMessage());
            }
        }
   }
   catch (Exception e)
        {
            setSuccess(false);

            // Non-numeric text throws NumberFormatException, which lands here: it is stored and
            // null is returned if an error stream exists, otherwise rethrown as RuntimeException.
            if (isErrorStreamExist())
            {
                setErrMessage(e.getMessage());
                return null;
            }
            else throw new RuntimeException(getErrorMessage(e, input));
        }
    return result;
}

}
