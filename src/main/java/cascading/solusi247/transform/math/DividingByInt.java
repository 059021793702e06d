/*
 * Integer version of division by a constant. prepare parses the parameter string into an int
 * divisor. Each transform overload parses one value as int and divides with truncation toward
 * zero. The quotient is either emitted as a single string field or passed as text to the next
 * transform. If prepare has not run, divisor is 0 and every division throws ArithmeticException,
 * which the shared catch turns into a stored error or a RuntimeException.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class DividingByInt extends BaseTransform implements Transformation
{
   /**
    * Parsed once in prepare. A parameter such as "2.5" makes Integer.parseInt throw there.
    */
   private int divisor;

   public DividingByInt(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input, int[] selectedInpos, byte[] inFields, int[] selectedOutpos, byte[] outFields, String objKey)
   {
      try
      {
         Tuple result;

         String val = input.getString(Integer.valueOf(selectedInpos[0]));
         // Decimal input such as "7.5" is rejected by Integer.parseInt rather than truncated.
         int src = Integer.parseInt(val);

         if (nextTransform == null)
         {
            // Integer division truncates toward zero: 7 / 2 is 3 and -7 / 2 is -3.
            int res = src / divisor;
            result = new Tuple();
            result.add(String.valueOf(res));
         }
         else
         {
            int res = src / divisor;
            // The next transform receives the quotient as text, e.g. "3". A null reply marks this
            // step failed and takes over its error message.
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
         // With an error stream present the message stays in state and null is returned; without
         // one, a RuntimeException built from getErrorMessage(e, input) is thrown.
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

         // Only String values are accepted here. Other Comparable types fail the cast and land in
         // the catch.
         String stringVal = (String)val;
         int src = Integer.parseInt(stringVal);

         if (nextTransform == null)
         {
            int res = src / divisor;
            result = new Tuple();
            result.add(String.valueOf(res));
         }
         else
         {
            int res = src / divisor;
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
      divisor = Integer.parseInt(parameter);
   }
}
