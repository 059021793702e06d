/*
 * Rounds one numeric value down to a whole number and returns it as text, either in a single-field
 * tuple or passed to the next transform. The first overload reads the first selected field of the
 * input entry; the second takes a value handed down by an earlier transform. Each call resets the
 * success flag to true before working, so a failure on an earlier record does not carry over.
 * prepare reads no parameter and does nothing.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Floor extends BaseTransform implements Transformation

{
   public Floor(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields, String objKey)
   {
      Tuple result;
      String val;
      try
      {
         setSuccess(true);

         val = input.getString(selectedInpos[0]);
         double number = Double.parseDouble(val);
         if (nextTransform == null)
         {
            result = new Tuple();
            // Math.floor rounds toward negative infinity, so -2.5 becomes -3 and 2.9 becomes 2.
            // The long cast drops the ".0"; values beyond long's range saturate at Long.MIN_VALUE
            // or Long.MAX_VALUE, and NaN becomes 0.
            result.add(String.valueOf((long)Math.floor(number)));
         }
         else
         {
            String res = (long)Math.floor(number) + "";
            // A null reply from the next transform marks this step failed and copies that
            // transform's error message.
            result = nextTransform.transform(res, input, selectedInpos, inFields, selectedOutpos, outFields);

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
         // With an error stream the message is kept and null is returned; otherwise a
         // RuntimeException from getErrorMessage(e, input) is thrown.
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
      Tuple result;
      String stringVal;
      try
      {
         setSuccess(true);

         // This overload uses toString instead of a String cast, so any Comparable whose text
         // parses as a number is accepted, e.g. Integer 7 or Double 7.8.
         stringVal = val.toString();
         double number = Double.parseDouble(stringVal);
         if (nextTransform == null)
         {
            result = new Tuple();
            result.add(String.valueOf(((long)Math.floor(number))));
         }
         else
         {
            String res = (long)Math.floor(number) + "";
            result = nextTransform.transform(res, input, selectedInpos, inFields, selectedOutpos, outFields);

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

   public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields)
   {
   }
}
