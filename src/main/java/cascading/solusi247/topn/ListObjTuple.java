/*
 * Keeps at most maxElm tuples sorted by one or more key fields, so it can hold the top records of
 * a group. A caller wraps a record's key values and tuple in an ObjTuple and passes per-field type
 * flags and sort directions. The insert methods find the record's position, store a copy there and
 * drop whatever falls past the limit.
 */
package cascading.solusi247.topn;

import cascading.tuple.Tuple;

import java.io.Serializable;
import java.util.ArrayList;

/** Clas yang berfungsi untuk keeping record terurut 
 * 
 *
 */
public class ListObjTuple implements Serializable{
    private ArrayList list = new ArrayList();
    private int maxElm;
    /**
     * Tuple positions that match each key value, also used to index the type flags; the insert
     * methods read it, so they need the two-argument constructor.
     */
    private int[] keyFields;
    
    public static final int STRING_DESC=0;
    public static final int STRING_ASC=1;
    public static final int DOUBLE_DESC=2;
    public static final int DOUBLE_ASC=3;

    public ListObjTuple(int maxElm){
        this.maxElm=maxElm;
    }
    
    public ListObjTuple(int maxElm, int[] keyFields){
        this.keyFields=keyFields;
        this.maxElm=maxElm;
    }

    public ArrayList getList() {
        return list;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public int getMaxElm() {
        return maxElm;
    }

    public void setMaxElm(int maxElm) {
        this.maxElm = maxElm;
    }
    
    /**
     * The first unequal key field decides and ties fall through, so a new record goes after equal
     * ones. Example with maxElm 3, one descending double key and list 9,7,5, inserting 8: against
     * 9 the loop breaks with no order, against 7 it sets DOUBLE_DESC at i=1, giving 9,8,7,5 and
     * then 9,8,7. Inserting 4 ends at i=3 and adds nothing.
     */
    @SuppressWarnings("unchecked")
    public void insertOrder(ObjTuple obj, byte[] stringIndexs, int[] ordering){       
        
        Object[] keys = obj.getKey();
        int i, j;
        
        for(i=0;i<list.size();i++){
            Tuple elm = (Tuple)list.get(i);
            
            // Stays -1 when all keys tie or the first differing field ranks the new record lower,
            // so the scan moves on to the next element.
            int order=-1;
            for(j=0;j<keys.length;j++) {
                // Flag 0 compares as strings; any other flag parses both sides as doubles, which
                // throws on non-numeric text.
                if(stringIndexs[keyFields[j]]==0){//jika keys berupa string
                    int compareStatus=((String)keys[j]).compareTo(elm.getString(keyFields[j]));
                    if(compareStatus!=0){
                        if(ordering[j]==0){//descending
                            if(compareStatus>0) order=STRING_DESC;
                            break;
                        }else{//ascending
                            if(compareStatus<0) order=STRING_ASC;
                            break;
                        }
                    }
                    
                }else{//jika keys berupa double
                    
                    Double val1 = Double.parseDouble(keys[j].toString());
                    Double val2 = Double.parseDouble(elm.getString(keyFields[j]));
                    int compareStatus;
                    if(val1.doubleValue()==val2.doubleValue())compareStatus=0;
                    else if(val1>val2)compareStatus=1;
                    else compareStatus=-1;
                    
                    
                    if(compareStatus!=0){
                        if(ordering[j]==0){//descending
                            if(compareStatus>0)order=DOUBLE_DESC;
                            break;
                        }else{//ascending
                            if(compareStatus<0)order=DOUBLE_ASC;
                            break;
                        }
                    }
                    
                }
            }
            if(order>=0)break;
        }
        // An empty list gives i=0, so the first record is stored whenever maxElm is positive.
        if(i<maxElm){//kalau i dibawah maxelm, add segera
            Tuple newTuple=new Tuple();
            for(int a=0;a<obj.getTuple().size();a++) newTuple.add(obj.getTuple().getObject(a));
            list.add(i, newTuple);
        }
        
        // Trims from the tail so that at most maxElm tuples remain after the insert.
        for(i=list.size();i>maxElm;i--){
            list.remove(i-1);
        }

    }
    
    /**
     * Works like insertOrder but decides on the first key field only, so records that tie on it
     * keep their arrival order.
     */
    public void insertOrderOrg(ObjTuple obj, byte[] stringIndexs, int[] ordering){
        Object[] keys = obj.getKey();
        int i;
        
        for(i=0;i<list.size();i++){
            Tuple elm = (Tuple)list.get(i);
            boolean order=false;
            if(stringIndexs[keyFields[0]]==0){
                String key=(String)keys[0];
                String elmKey=elm.getString(keyFields[0]);
                int cursOrder=key.compareTo(elmKey);
                if(ordering[0]==0){//descending
                    if(cursOrder>0){
                        order=true;
                    }
                }else{//ascending
                    if(cursOrder<0){
                        order=true;
                    }
                }
                
            }else{
                Double key=Double.parseDouble(keys[0].toString());
                Double elmKey=Double.parseDouble(elm.getString(keyFields[0]));

                if(ordering[0]==0){//descending
                    if(key>elmKey){
                        order=true;
                    }
                }else{//ascending 
                    if(key<elmKey){
                        order=true;
                    }
                }
            }

            if(order)break;
        }
        if(i<maxElm){//kalau i dibawah maxelm, add segera
            Tuple newTuple=new Tuple();
            for(int a=0;a<obj.getTuple().size();a++) newTuple.add(obj.getTuple().getObject(a));
            list.add(i, newTuple);
        }
        
        for(i=list.size();i>maxElm;i--){
            list.remove(i-1);
        }
    }   
}
