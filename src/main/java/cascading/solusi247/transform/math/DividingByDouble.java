/*
 * Divides one numeric field by a fixed double read from the parameter string. The result is either
 * a one-field string tuple or text handed to the next transform in the chain. prepare turns
 * parameter into divisor and must run first; until then divisor stays 0.0, so finite non-zero
 * input gives Infinity and zero gives NaN. Both overloads parse, divide, then build or delegate,
 * and report failures through the success flag and error message held by BaseTransform.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DividingByDouble extends BaseTransform implements Transformation
{
   /**
    * Set only by prepare and read by both transform overloads.
    */
   private double divisor;

   public DividingByDouble(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields, String objKey)
   {
      try
      {
         Tuple result;

         // Only the first selected input position is read. A non-numeric string throws
         // NumberFormatException, which the catch below handles.
         String val = input.getString(selectedInpos[0]);
         double src = Double.parseDouble(val);

         if (nextTransform == null)
         {
            double res = src / divisor;
            result = new Tuple();
            result.add(String.valueOf(res));
         }
         else
         {
            double res = src / divisor;
            // The quotient travels in Double's text form, so 7 / 2 gives "3.5" and 1e7 / 1 gives
            // "1.0E7". A null answer from the next step marks this step failed and copies its
            // message.
            result = nextTransform.transform(res + "", input, selectedInpos, inFields, selectedOutpos, outFields);
            if (result == null)
            {
               setSuccess(false);
               setErrMessage(nextTransform.getErrMessage());
            }
         }
         return result;
      }
      catch (Exception e)
      {
         setSuccess(false);
         // With an error stream the message is stored and null is returned; otherwise a
         // RuntimeException carrying getErrorMessage(e, input) is thrown.
         if (isErrorStreamExist())
         {
            setErrMessage(e.getMessage());
            return null;
         }
         else throw new RuntimeException(getErrorMessage(e, input));
      }
   }

   public Tuple transform(Comparable val, TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields)
   {
      try
      {
         Tuple result;

         // The chained value must be a String. Any other Comparable throws ClassCastException,
         // which is caught like a parse failure.
         String stringVal = (String)val;
         double src = Double.parseDouble(stringVal);

         if (nextTransform == null)
         {
            double res = src / divisor;
            result = new Tuple();
            result.add(String.valueOf(res));
         }
         else
         {
            double res = src / divisor;
            result = nextTransform.transform(res + "", input, selectedInpos, inFields, selectedOutpos, outFields);
            if (result == null)
            {
               setSuccess(false);
               setErrMessage(nextTransform.getErrMessage());
            }
         }
         return result;
      }
      catch (Exception e)
      {
         setSuccess(false);
         if (isErrorStreamExist())
         {
            setErrMessage(e.getMessage());
            return null;
         }
         else throw new RuntimeException(getErrorMessage(e));
      }
   }


   public void prepare(FlowProcess flowProcess,
                       OperationCall operationCall,
                       int[] selectedInpos,
                       byte[] inFields,
                       int[] selectedOutpos,
                       byte[] outFields)
   {
      divisor = Double.parseDouble(parameter);
   }
}
