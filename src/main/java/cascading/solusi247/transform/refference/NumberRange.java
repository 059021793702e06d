/*
 * Inclusive numeric interval from lowerBound to upperBound that carries the values returned for
 * any number inside it.
 */
package cascading.solusi247.transform.refference;

import java.io.Serializable;

public class NumberRange implements Range, Serializable {

    private double lowerBound;
    private double upperBound;
    private String[] values;

    public NumberRange() {
        lowerBound = 0;
        upperBound = 0;
        values = null;
    }

    public NumberRange(double l, double r, String[] v) {
        lowerBound = l;
        upperBound = r;
        values = v;
    }


    public boolean isInRange(Comparable value) {

        boolean statusRange = false;
        // The argument must be a Double; any other Comparable throws ClassCastException.
        double nilai = (Double) value;
        if (lowerBound <= nilai && nilai <= upperBound) {
            statusRange = true;
        }

        return statusRange;
    }

    public Comparable[] getValue(Comparable value) {

        String[] data = null;
        try {
            // Parses the text form, so with bounds 1 to 10 the String "10" yields values, while
            // "10.5" or an unparseable string yields null.
            double nilai = Double.parseDouble(value.toString());
            if (lowerBound <= nilai && nilai <= upperBound) {
                data = values;
            }

        } catch (Exception ex) {
        }
        return data;
    }
}
