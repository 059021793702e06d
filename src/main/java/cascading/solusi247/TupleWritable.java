/*
 * Serializes a Cascading tuple for Hadoop as an int count followed by one UTF string for each
 * value.
 */
package cascading.solusi247;

import cascading.tuple.Tuple;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

/**
 * class TupleWritable implement org.apache.hadoop.io.Writable;
 * the tuple is written as its size followed by each value as a UTF string.
 */
public class TupleWritable implements Writable {
    private Tuple tuple;

    public TupleWritable(Tuple tuple) {
        this.tuple = tuple;
    }

    public TupleWritable() {
    }

    /**
     * Always builds a new tuple of strings, so values written as numbers or other objects come
     * back as their text form.
     */
    public void readFields(DataInput input) throws IOException {
        this.tuple = new Tuple();
        int j = input.readInt();
        for(int i=0; i<j; i++) {
            String a = input.readUTF();
            this.tuple.add(a);
        }
    }

    /**
     * A tuple must be set, through the constructor, set or readFields, before this runs; each
     * value goes through String.valueOf, so a null value is written as the text null.
     */
    public void write(DataOutput output) throws IOException {
        output.writeInt(this.tuple.size());
        for(int i=0; i<this.tuple.size(); i++) {
            String a = String.valueOf(this.tuple.getObject(i));
            output.writeUTF(a);
        }
    }

    public Tuple get() {
        return this.tuple;
    }

    public void set(Tuple tuple) {
        this.tuple = tuple;
    }
}
