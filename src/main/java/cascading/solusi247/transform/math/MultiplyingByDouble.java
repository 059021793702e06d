/*
 * Multiplies one numeric field by a fixed double read from the parameter string. The product is
 * either a one-field string tuple or text handed to the next transform. prepare turns parameter
 * into multiplier and must run first; until then multiplier is 0.0, so finite input gives 0.0.
 * Both overloads parse, multiply, then build or delegate, and report failures through the success
 * flag and error message kept by BaseTransform.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class MultiplyingByDouble extends BaseTransform implements Transformation
{
   /**
    * Set by prepare and read by both transform overloads.
    */
   private double multiplier;

   public MultiplyingByDouble(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields, String objKey)
   {
      try
      {
         Tuple result;

         // Only the first selected input position is used. Non-numeric text throws
         // NumberFormatException, handled by the catch below.
         String val = input.getString(selectedInpos[0]);
         double src = Double.parseDouble(val);

         if (nextTransform == null)
         {
            result = new Tuple();
            // String.valueOf gives Double's text form: 2.5 * 4 is "10.0", and products of 1e7 or
            // more switch to exponent form, e.g. "1.0E7".
            result.add(String.valueOf(src * multiplier));
         }
         else
         {
            double res = src * multiplier;
            // A null reply from the next transform marks this step failed and copies its error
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
         // With an error stream the message is kept and null is returned; otherwise
         // getErrorMessage(e, input) is thrown inside a RuntimeException.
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

         // The chained value must be a String; other Comparable types fail the cast and are
         // handled by the catch.
         String stringVal = (String)val;
         double src = Double.parseDouble(stringVal);

         if (nextTransform == null)
         {
            result = new Tuple();
            result.add(String.valueOf(src * multiplier));
         }
         else
         {
            double res = src * multiplier;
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
      // A parameter that is not a number throws NumberFormatException here, outside the transform
      // catch blocks.
      multiplier = Double.parseDouble(parameter);
   }
}
