/*
 * Pairs a record's sort-key values with its full tuple; ListObjTuple reads the key to find where
 * the record ranks and copies the tuple into its list. The getters return the stored references.
 */
package cascading.solusi247.topn;

import cascading.tuple.Tuple;

import java.io.Serializable;

/**
 * Class yang berfungsi sebagai pasangan key & tuple
 *  
 */
public class ObjTuple implements Serializable{
    private Object[] key;
    private Tuple tuple;
    
    public ObjTuple(Object[] key, Tuple tuple){
        this.key=key;
        this.tuple=tuple;
    }
    
    public Object[] getKey() {
        return key;
    }

    public void setKey(Object[] key) {
        this.key = key;
    }

    public Tuple getTuple() {
        return tuple;
    }

    public void setTuple(Tuple tuple) {
        this.tuple = tuple;
    }
}
