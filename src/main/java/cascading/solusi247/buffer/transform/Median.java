/*
 * Computes the median of a field's values as doubles, re-sorting everything seen since start after
 * every tuple; unparsable text counts as 0.
 */
package cascading.solusi247.buffer.transform;

import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Collections;

public class Median extends BufferTransformation
{
        private ArrayList values = new ArrayList();
	private int count = 0;
        private Comparable median;
        private Comparable result;
	@Override
	public void start() {
		
                this.values.clear();
                this.count = 0;
	}

	@Override
	public void onTuple(TupleEntry tupleEntry, int index, byte type) {
		count++;
		double value = 0;
		try
		{
			value = Double.parseDouble(tupleEntry.getObject(index).toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this.values.add(value);
                this.result = calculate();
	}
        
        /**
         * A single value returns itself, and an odd count returns the middle value. An even count
         * averages the two middle values, so 1, 3, 8, 4 sorts to 1, 3, 4, 8 and gives 3.5.
         */
        public Comparable calculate(){
        
            if(this.count == 1)
                return (Comparable)this.values.get(0); 
            Collections.sort(this.values);
            
            if(count % 2 == 0)
            {
                int mid = count/2; 
                this.median = ((((Double)this.values.get(mid-1)) + ((Double)this.values.get(mid))) / 2.0);
                return this.median;
            }
            int mid = count/2;
              
              this.median = (Comparable)this.values.get( mid );
              return this.median;
        }
	@Override
	public Comparable getValue() {
		return result;
	}
}
