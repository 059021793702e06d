/*
 * Keeps a dense rank as a Long that rises by 1 whenever a value differs from the one just before
 * it, and getValue returns the rank of the latest tuple. Only the previous value is compared, so
 * 5, 5, 7, 5 gives ranks 1, 1, 2, 3. Unparsable text counts as 0.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

public class Rank extends BufferTransformation{
    private Double lastValue = null;
    private Comparable rank;
    
    @Override
    public void start() {
        this.rank = 0l;
        this.lastValue = null;
    }

    @Override
    public void onTuple(TupleEntry tupleEntry, int index, byte type) {
        double current = 0;
        try
        {
                current = Double.parseDouble(tupleEntry.getObject(index).toString());
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }
        if(this.lastValue == null)
        {
            this.lastValue = new Double(current);
            this.rank = (Long)this.rank+1l;
        }
        else 
        {
            if(this.lastValue != current)
            {
                this.lastValue = new Double(current);
                this.rank = (Long)this.rank+1l;
            }
        }
    }

    @Override
    public Comparable getValue() {
        return this.rank;
    }

    
    
}
