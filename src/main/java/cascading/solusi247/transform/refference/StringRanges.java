/*
 * Holds the same inclusive lexicographic string range as StringRange but takes String arguments
 * directly and does not implement Range; getValues returns the stored array when the value lies
 * between low and high.
 */
package cascading.solusi247.transform.refference;

import java.io.Serializable;

public class StringRanges implements Serializable
{

    private String low, high;
    private String[] values;

    public StringRanges()
    {
        // The default range matches only the empty string, since every string is at least "" but
        // only "" is at most "".
        low = "";
        high = "";
        values = null;
    }

    public StringRanges(String low, String high, String[] values)
    {
        this.low = low;
        this.high = high;
        this.values = values;
    }

    public boolean isInRange(String value)
    {
        boolean valres = false;
        if (low.compareTo(value) <= 0 && high.compareTo(value) >= 0)
        {
            valres = true;
        }
        return valres;
    }

    public String[] getValues(String value)
    {
        String[] valres = null;
        if (low.compareTo(value) <= 0 && high.compareTo(value) >= 0)
        {
            valres = values;
        }
        return valres;
    }
}
