/*
 * Turns a decimal number into a tuple of five strings, in the order mcc, mnc, lac, sac, glt, by
 * writing the number as 16 hex digits and reading fixed digit positions, some of them in swapped
 * order. Both transform overloads run the same steps: the first reads the input from the tuple
 * column at inList[0], and the second takes a value passed on by a previous transform, which must
 * be a String. An input that cannot be parsed or decoded yields five empty strings instead of an
 * error. Only failures outside that inner block reach the BaseTransform error handling, which
 * either records the message and returns null or throws.
 */
package cascading.solusi247.transform.special;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.math.BigInteger;

/**
 * Holds no state of its own, so each call depends only on its input value.
 */
public class MccMncLacSacGlt extends BaseTransform implements Transformation {

    public MccMncLacSacGlt(HGridLabel hgridLabel) {
        super(hgridLabel);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray, String params) {
        // The outer try only sees failures that happen before the inner one, such as reading the
        // column at inList[0], and it marks the transform unsuccessful.
        try {
            String g = tuple.getString(inList[0]);
            Tuple newTuple = null;
            try {
                // Radix 10, so hex digits or a blank value throw NumberFormatException, which is
                // caught below to give the empty tuple.
                BigInteger b = new BigInteger(g, 10);
                // toByteArray is big-endian two's complement and adds a leading 0x00 sign byte
                // when the top bit is set, so an 8-byte value above Long.MAX_VALUE gives 9 bytes.
                byte[] gb = b.toByteArray();
                String hex = "";
                for (int i = 0; i < gb.length; i++) {
                    // Integer.toHexString sign-extends a negative byte, so -85 (0xAB) becomes
                    // "ffffffab", and keeping characters 6 to 8 gives "ab".
                    String byteString = Integer.toHexString(gb[i]);
                    if (byteString.length() > 5) {
                        byteString = byteString.substring(6, 8);
                    }
                    // A byte below 0x10 prints as one digit, so it is zero-padded and every byte
                    // adds exactly two characters.
                    if (byteString.length() < 2) {
                        byteString = "0" + byteString;
                    }
                    hex += byteString;
                }
                // Left-pads to 16 digits; if hex is already longer, plusNum is negative and the
                // loop does nothing.
                int plusNum = 16 - hex.length();
                for (int i1 = 0; i1 < plusNum; i1++) {
                    hex = "0" + hex;
                }

                // Keeps the low 16 digits and drops a sign byte or any higher digits, so the index
                // reads below stay in range.
                if (hex.length() > 16) {
                    hex = hex.substring(hex.length() - 16);
                }

                // Trace for hex "0102030405060708": mnc reads digits 15 and 14 as "80", and mcc
                // reads 13, 12 and 11 as "706". lac reads 6, 7, 4, 5 as "0403" and sac reads 2, 3,
                // 0, 1 as "0201", which swaps the two bytes of each. glt is digit 9, "5".
                String mnc = "" + hex.charAt(15) + hex.charAt(14);
                String mcc = "" + hex.charAt(13) + hex.charAt(12) + hex.charAt(11);

                String lac = "" + hex.charAt(6) + hex.charAt(7) + hex.charAt(4) + hex.charAt(5);
                String sac = "" + hex.charAt(2) + hex.charAt(3) + hex.charAt(0) + hex.charAt(1);
                String glt = "" + hex.charAt(9);

                // lac and sac are reread as hex and written in decimal, so 0x0403 becomes 1027 and
                // 0x0201 becomes 513; four hex digits cap each at 65535, which fits the five-digit
                // width.
                int lacPlus = Integer.parseInt(lac, 16);
                int sacPlus = Integer.parseInt(sac, 16);
                lac = "" + lacPlus;
                sac = "" + sacPlus;
                int sacPanjang = sac.length();
                int lacPanjang = lac.length();

                // Zero-pads to five digits, turning 1027 into "01027" and 513 into "00513".
                for (int i1 = 0; i1 < (5 - lacPanjang); i1++) {
                    lac = "0" + lac;
                }
                for (int i2 = 0; i2 < (5 - sacPanjang); i2++) {
                    sac = "0" + sac;
                }

                newTuple = new Tuple();
                newTuple.add(mcc);
                newTuple.add(mnc);
                newTuple.add(lac);
                newTuple.add(sac);
                newTuple.add(glt);
            } catch (NumberFormatException nfe) {
                newTuple = new Tuple();
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
            } catch (Exception e) {
                newTuple = new Tuple();
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
            }

            return newTuple;
        } catch (Exception e) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(e.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(e, tuple));
            }
        }
    }

    /**
     * Same decoding as the overload above, for a value passed on by a previous transform. A
     * non-String value fails the cast outside the inner try and so reaches the error handling
     * below. A null value makes the BigInteger constructor throw inside the inner try and gives
     * the empty tuple.
     */
    @Override
    public Tuple transform(Comparable g, TupleEntry tuple, int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray) {
        try {
            String strTransform = (String) g;
            Tuple newTuple = null;
            try {
                BigInteger b = new BigInteger(strTransform, 10);
                byte[] gb = b.toByteArray();
                String hex = "";
                for (int i = 0; i < gb.length; i++) {
                    String byteString = Integer.toHexString(gb[i]);
                    if (byteString.length() > 5) {
                        byteString = byteString.substring(6, 8);
                    }
                    if (byteString.length() < 2) {
                        byteString = "0" + byteString;
                    }
                    hex += byteString;
                }
                int plusNum = 16 - hex.length();
                for (int i1 = 0; i1 < plusNum; i1++) {
                    hex = "0" + hex;
                }

                if (hex.length() > 16) {
                    hex = hex.substring(hex.length() - 16);
                }

                String mnc = "" + hex.charAt(15) + hex.charAt(14);
                String mcc = "" + hex.charAt(13) + hex.charAt(12) + hex.charAt(11);

                String lac = "" + hex.charAt(6) + hex.charAt(7) + hex.charAt(4) + hex.charAt(5);
                String sac = "" + hex.charAt(2) + hex.charAt(3) + hex.charAt(0) + hex.charAt(1);
                String glt = "" + hex.charAt(9);

                int lacPlus = Integer.parseInt(lac, 16);
                int sacPlus = Integer.parseInt(sac, 16);
                lac = "" + lacPlus;
                sac = "" + sacPlus;
                int sacPanjang = sac.length();
                int lacPanjang = lac.length();

                for (int i1 = 0; i1 < (5 - lacPanjang); i1++) {
                    lac = "0" + lac;
                }
                for (int i2 = 0; i2 < (5 - sacPanjang); i2++) {
                    sac = "0" + sac;
                }

                newTuple = new Tuple();
                newTuple.add(mcc);
                newTuple.add(mnc);
                newTuple.add(lac);
                newTuple.add(sac);
                newTuple.add(glt);
            } catch (NumberFormatException nfe) {
                newTuple = new Tuple();
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
            } catch (Exception e) {
                newTuple = new Tuple();
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
                newTuple.add("");
            }

            return newTuple;
        } catch (Exception e) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(e.getMessage());
                return null;
            } else {
                // Unlike the first overload, the error message is built without the tuple.
                throw new RuntimeException(getErrorMessage(e));
            }
        }
    }
}
