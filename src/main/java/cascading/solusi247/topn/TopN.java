package cascading.solusi247.topn;

import cascading.solusi247.transform.KeyGroup;
import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.operation.Function;
import cascading.operation.FunctionCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;
import cascading.tuple.TupleEntryCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class untuk handle operasi TopN
 */
public class TopN extends BaseOperation247 implements Function{

    private int[] groupFields;
    private int[] valueFields;
    private int topCount;

    private long inputCount = 0;
    private long outputCount = 0;
    private String label;
    private TupleEntryCollector collector;

    private Map groups=new HashMap();
    private byte[] stringFlags;
    private int[] ordering;
    /**
     * Upper bound on the groups held in memory before all of them are emitted.
     */
    private int maxGroups=1000;
    
    /**
     * @param fields fields baru untuk hasil operasi TopN
     * @param groupFields indexs dari key untuk operasi TopN
     * @param valueFields indexs dari value yang akan dioperasikan dalam TopN
     * @param stringFlags penanda tipe per field (0: string, selain itu: double)
     * @param topCount jumlah maksimal keluaran
     * @param ordering urutan pengurutan (0: descending, 1: ascending)
     */
    public TopN(Fields fields, int[] groupFields, int[] valueFields, byte[] stringFlags, int topCount, int[] ordering) {
        // stringFlags is indexed by argument field position, because valueFields also serve as the
        // key fields of each list; ordering is indexed by position in valueFields.
        super(fields);
        this.groupFields = groupFields;
        this.valueFields = valueFields;
        this.stringFlags = stringFlags;
        this.topCount = topCount;
        this.ordering = ordering;
    }

    /**
     * Keeps the output collector so flush can still emit when its own call has none.
     */
    public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
        super.prepare(flowProcess, operationCall);
        collector=((FunctionCall)operationCall).getOutputCollector();
    }

    public void operate(FlowProcess process, FunctionCall functionCall) {
        TupleEntry arguments = functionCall.getArguments();
        Object[] value=new Object[valueFields.length];
        try{
            // The group count is taken before this row's group may be added.
            int ukuran = groups.size();
            
            inputCount++;

            String[] keys=new String[groupFields.length];
            for(int i=0;i<valueFields.length;i++){
                value[i]=arguments.getObject(valueFields[i]);
            }

            for(int i=0;i<groupFields.length;i++){
                keys[i]=arguments.getString(groupFields[i]);
                // Null group values become empty strings, so they share a group with real empty
                // strings.
                if(keys[i]==null){
                    keys[i]="";
                }
            }

            KeyGroup key = new KeyGroup(keys);
            ListObjTuple list=(ListObjTuple)groups.get(key);

            if(list==null){
                // Flushing emits and clears every group, so a key seen again later starts a new
                // list. Its rows may then be emitted in more than one batch, each batch holding
                // the top topCount of its own rows.
                if(ukuran>=maxGroups){
                    flushGroups(functionCall.getOutputCollector());
                }  
                
                Tuple arg=arguments.getTuple();
                list=new ListObjTuple(this.topCount, valueFields);
                list.insertOrder(new ObjTuple(value, arg), this.stringFlags, ordering); //disesuaikan dengan value fields
                groups.put(key, list);
            }else{
                Tuple arg=arguments.getTuple();
                list.insertOrder(new ObjTuple(value, arg), this.stringFlags, ordering); //disesuaikan dengan value fields
                groups.put(key, list);
            }
                   
        }catch(Exception ex){
            ex.printStackTrace();
            String err = "";
            // A NumberFormatException produces a RuntimeException with an empty message; other
            // exceptions keep their message plus a trailing space.
            if(ex instanceof NumberFormatException);else{
                err += (ex.getMessage()+" ");
            }
            throw new RuntimeException(err);
        }
    }

    /**
     * Emits every stored full argument tuple; groups come out in HashMap iteration order, and rows
     * within a group in their sorted order.
     */
    private void flushGroups(TupleEntryCollector outputCollector) {
        for(Iterator iter=groups.keySet().iterator();iter.hasNext();) {
            KeyGroup key=(KeyGroup)iter.next();
            ListObjTuple list =(ListObjTuple)groups.get(key);

            //iterate entire element on the list
            for(int i=0;i<list.getList().size();i++){
                 outputCollector.add((Tuple)list.getList().get(i));
                 outputCount++;
            }
        }
        groups.clear();
    }

    public void flush(FlowProcess flowProcess, OperationCall operationCall) {
        FunctionCall call=(FunctionCall)operationCall;
        if(call.getOutputCollector()==null){
            flushGroups(collector);//pakai collector dari prepare
        }else{
            flushGroups(call.getOutputCollector());
        }
        groups.clear();
        
        try{
            // getLabel is checked by reflection before the call; any failure leaves label
            // unchanged.
            if(Helper.methodExist(this, "getLabel")) {
                this.label = this.getLabel();
            }
        }catch(Exception e) {
            // do nothing
        }
        
        // Counters are only reported for a non-blank label, and they are reset so the next flush
        // starts from zero.
        if(label!=null && !label.trim().equals("")){
            flowProcess.increment(label, "OutputRecord",outputCount);
            flowProcess.increment(label, "InputRecord",inputCount);
        }
        inputCount = 0;
        outputCount = 0;
    }
}
