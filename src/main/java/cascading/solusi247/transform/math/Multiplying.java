/*
 * Multiplies the selected input fields together; the output field's type code decides the type of
 * the product. transform collects the inputs through transformObject and calls multiplyObjects.
 * With several output positions it fills one product per output and does not use nextTransform.
 * With one output it either returns the product or passes its text to the next transform.
 * addObject sums two values by type code and reports parse errors through setErrMessage instead of
 * throwing.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Multiplying extends BaseTransform implements Transformation
{
   public Multiplying(HGridLabel hGridLabel)
   {
      super(hGridLabel);
   }

   public Tuple transform(TupleEntry input,
                          int[] selectedInpos,
                          byte[] inFields,
                          int[] selectedOutpos,
                          byte[] outFields,
                          String objKey)
   {
      try
      {
         Tuple result = new Tuple();

         // One slot per selected input, overwritten for each output position before that output's
         // product is computed.
         Object[] in = new Object[selectedInpos.length];

         // Each output column gets the same inputs multiplied under its own type code. For
         // example, inputs 3 and 4 yield Integer 12 for code 3 and Double 12.0 for code 6. A null
         // product for any output makes the method return null for the whole row.
         if (selectedOutpos.length > 1) //multi ouput
         {
            for (int j = 0; j < selectedOutpos.length; j++)
            {
               Object val;

               for (int i = 0; i < selectedInpos.length; i++)
               {
                  // transformObject receives the value, its input index and inFields, and is
                  // applied again for every output column.
                  in[i] = transformObject(input.getObject(selectedInpos[i]), i, inFields);
               }
               val = multiplyObjects(in, outFields[selectedOutpos[j]]);

               if (val == null) return null;
               else result.add(val);
            }
            return result;
         }
         else
         {
            for (int i = 0; i < selectedInpos.length; i++)
            {
               in[i] = transformObject(input.getObject(selectedInpos[i]), i, inFields);
            }

            Object val = multiplyObjects(in, outFields[selectedOutpos[0]]);

            if(nextTransform!=null)
            {
               // A null product is still passed on as a null value rather than ending the chain
               // here.
               if (val != null) return nextTransform.transform(val.toString(), input, selectedInpos, inFields, selectedOutpos, outFields);
               else return nextTransform.transform(null, input, selectedInpos, inFields, selectedOutpos, outFields);
            }
            else
            {
               // Without a next transform, a null product, from a type code not handled by
               // multiplyObjects, makes the method return null.
               if (val != null)
               {
                  result.add(val);
                  return result;
               }
               else return null;
            }
         }

      }
      catch (Exception e)
      {

         setSuccess(false);
         if (isErrorStreamExist())
         {
            setErrMessage(e.getMessage());
            return null;
         }
         else throw new RuntimeException(getErrorMessage(e, input));
      }

   }

   /**
    * Multiplies all operands left to right after parsing each one's text with the parser for
    * fieldType; an unhandled code yields null. At least one operand is needed, since op[0] is read
    * before the loop.
    */
   public Object multiplyObjects(Object[] op, byte fieldType)
   {
      Object res = null;
      switch (fieldType)
      {
         default:
         {
            res = null;
            break;
         }
         // types 7 and 8 are joined as text
         case 7:
         case 8:
         {
            // Example: operands 2, 3 and 4 become the string "2*3*4"; nothing is evaluated.
            String resString = op[0].toString();
            for (int i = 1; i < op.length; i++)
            {
               resString += "*" + op[i].toString();
            }
            res = resString;
         }
         break;
         case 0:
         case 6:
         case 9:
         {
            // Codes 0, 6 and 9 all produce a Double, e.g. "1.5" and "4" give 6.0.
            double resDouble = Double.parseDouble(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resDouble *= Double.parseDouble(op[i].toString());
            }
            res = Double.valueOf(resDouble);
         }
         break;
         case 5:
         {
            float resFloat = Float.parseFloat(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resFloat *= Float.parseFloat(op[i].toString());
            }
            res = Float.valueOf(resFloat);
         }
         break;

         case 4:
         {
            // Long multiplication wraps on overflow without any error.
            long resLong = Long.parseLong(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resLong *= Long.parseLong(op[i].toString());
            }
            res = Long.valueOf(resLong);
         }
         break;
         case 3:
         {
            int resInt = Integer.parseInt(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resInt *= Integer.parseInt(op[i].toString());
            }
            res = Integer.valueOf(resInt);
         }
         break;
         // The product is built as int and narrowed only at the end, so 200 * 200 = 40000 wraps to
         // short -25536.
         case 2:
         {
            int resShort = Integer.parseInt(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resShort *= Integer.parseInt(op[i].toString());
            }
            res = Short.valueOf((short)resShort);
         }
         break;
         // The same narrowing applies to bytes: 16 * 16 = 256 becomes byte 0.
         case 1:
         {
            int resByte = Integer.parseInt(op[0].toString());
            for (int i = 1; i < op.length; i++)
            {
               resByte *= Integer.parseInt(op[i].toString());
            }
            res = Byte.valueOf((byte)resByte);
         }
         break;
      }
      return res;
   }

   /**
    * Combines two values by type code. Code 0 joins their text with a space, and codes 1 to 6 add
    * them as numbers, narrowing for byte and short. Codes 7 and 8 join the text of two converted
    * dates or timestamps. Failures in codes 1 to 7 are caught, stored through setErrMessage and
    * yield null; code 8 has no catch, so its exceptions propagate.
    */
   public Object addObject(Object in1, Object in2, byte fieldType)
   {
      Object res = null;
      switch (fieldType)
      {
         default:
            res = null;
            break;

         case 0:
            res = in1.toString() + " " + in2.toString();
            break;

         case 1:
            try
            {
               // Example: 100 + 100 = 200 as int, cast to byte gives -56.
               byte res1 = (byte)(Integer.parseInt(in1.toString()) + (Integer.parseInt(in2.toString())));
               res = Byte.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         case 2:
            try
            {
               short res1 = (short)(Integer.parseInt(in1.toString()) + (Integer.parseInt(in2.toString())));
               res = Short.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         case 3:
            try
            {
               int res1 = Integer.parseInt(in1.toString()) + Integer.parseInt(in2.toString());
               res = Integer.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         case 4:

            try
            {
               long res1 = Long.parseLong(in1.toString()) + Long.parseLong(in2.toString());
               res = Long.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         case 5:

            try
            {
               float res1 = Float.parseFloat(in1.toString()) + Float.parseFloat(in2.toString());
               res = Float.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         case 6:
            try
            {
               double res1 = Double.parseDouble(in1.toString()) + Double.parseDouble(in2.toString());
               res = Double.valueOf(res1);
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         // date
         case 7:
            try
            {

               String val1 = in1.toString();
               // Both sides go through the inherited str2UtilDate with pattern dd/MM/yyyy, and
               // their toString forms are joined by a space.
               res = str2UtilDate(val1, "dd/MM/yyyy").toString() + " " + str2UtilDate(in2.toString(), "dd/MM/yyyy").toString();
            }
            catch (Exception e)
            {
               setErrMessage(e.toString());
            }
            break;

         // timestamp
         case 8:
            String val1 = in1.toString();
            // Both values go through the inherited str2Timestamp with the pattern given here, and
            // their toString forms are joined by a space.
            res = str2Timestamp(val1, "DD/MM/YYYY HH:MI:SS").toString() + " " + str2Timestamp(in2.toString(), "DD/MM/YYYY HH:MI:SS").toString();
            if (res == null) setErrMessage("Can not corvert " + val1 + " to Timestamp");
            break;
      }


      return res;
   }
}
