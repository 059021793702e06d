/*
 * Holds one table row's value cells together with its reference cells, which the lookup code
 * compares against a caller's values. It is Serializable so that lists of these rows can travel
 * inside the serialized map.
 */
package cascading.solusi247.transform.refference.priority;

import java.io.Serializable;

public class ValueRefs implements Serializable{

    private String[] values;
    private String[] refs;
    
    /**
     * Leaves both arrays null until setRef and setValue are called.
     */
    public ValueRefs(){}

    public ValueRefs(String[] values, String[] refs) {
        this.values = values;
        this.refs = refs;
    }

    /**
     * Returns the stored array itself, so changes to it are seen by later lookups.
     */
    public String[] getRef() {
        return refs;
    }

    public void setRef(String[] r) {
        refs = r;
    }

    public String[] getValue() {
        return values;
    }

    public void setValue(String[] v) {
        values = v;
    }
    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("ref :");
        for(int i=0;i<refs.length;i++){
            if(i>0){
                str.append(",");
            }
            str.append(refs[i]);
        }
        str.append("\n");
        str.append("val :");
        for(int i=0;i<values.length;i++){
            if(i>0){
                str.append(",");
            }
            str.append(values[i]);
        }
        return str.toString();
    }
}
