package cascading.solusi247.transform;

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
import java.io.Serializable;

/**
 * Fitur ini digunakan untuk grouping multiple key.
 * Nilai-nilai dengan key yang sama digabung menjadi satu rekaman:
 * field key dipisah dengan '|', nilai dalam satu entri dipisah dengan "Ò",
 * dan antar entri dipisah dengan "Ó".
 */
public class PreJoin extends BaseOperation247 implements Function {

    /**
     * Maps the key string to its GroupListRecord. Values for a key build up here until the list
     * limit or the group limit writes them out.
     */
    private HashMap groups = new HashMap();
    private int maxGroupSize = 1000;
    //posisi field key
    private int[] keyPositions;    
    //indek value
    private int[] valuePositions;
    private int maxListSize = 100;
    private TupleEntryCollector collector;
    private long inputCount = 0; //counter input
    private long outputCount = 0;//counter output
    private  long grens = Long.MAX_VALUE;
    private String label;

    public long getGrens() {
        return grens;
    }

    public void setGrens(long grens) {
        this.grens = grens;
    }


    public boolean isOverGrens(long count) {
        if (count > grens) {
            return true;
        } else {
            return false;
        }
    }

    public int getMaxGroupSize() {
        return maxGroupSize;
    }

    public void setMaxGroupSize(int maxGroupSize) {
        this.maxGroupSize = maxGroupSize;
    }

    public int getMaxListSize() {
        return maxListSize;
    }

    public void setMaxListSize(int maxListSize) {
        this.maxListSize = maxListSize;
    }

    /**
     *
     * @param fields untuk fitur cascading
     */
    public PreJoin(Fields fields) {
        super(fields);
    }

    /**
     *
     * @param fields untuk fitur cascading
     * @param keyPos posisi field key
     * @param retPos posisi field value
     */
    public PreJoin(Fields fields, int[] keyPos, int[] retPos) {
        super(fields);
        this.keyPositions = keyPos;
        this.valuePositions = retPos;
    }

    /**
     * operasi pertama
     * @param flow untuk fitur cascading
     * @param call untuk fitur cascading
     */
    @Override
    public void prepare(FlowProcess flow, OperationCall call) {
        super.prepare(flow, call);
        collector = ((FunctionCall) call).getOutputCollector();
    }

    /**
     * Proses operasi utama
     * @param fp untuk fitur cascading
     * @param fc untuk fitur cascading
     */
    @Override
    public void operate(FlowProcess fp, FunctionCall fc) {
        inputCount = inputCount + 1;//increment untuk counter input
        TupleEntry input = fc.getArguments();//tupel masuk
        Comparable[] key = new Comparable[keyPositions.length];//nilai key
        //susun string key
        StringBuilder buffer = new StringBuilder();//buffer dari key
        //loop sebanyak field key
        for (int i = 0; i < keyPositions.length; i++) {            
            key[i] = (Comparable) input.getObject(keyPositions[i]);//get value pada spesifik posisi
            //buat pemisah antara field
            if (i != 0) {
                // The key fields are joined with '|', so "a" and "b" give "a|b". The string is
                // split on '|' again when written, into exactly one part per key field, so a key
                // value containing '|' moves its remaining text into the following key field.
                buffer.append('|');
                buffer.append(input.getString(keyPositions[i]));
            } else {
                buffer.append(input.getString(keyPositions[i]));
            }
        }

        //analisis tiap value
        StringBuilder bufferValue = new StringBuilder();
        //sama dengan analisis key.. per values
        for (int i = 0; i < valuePositions.length; i++) {
            if (i == 0) {
                // The values of one record are joined with "Ò", so 1 and 2 give "1Ò2". PostJoin
                // splits entries on the same character.
                bufferValue.append(input.getString(valuePositions[i]));
            } else {
                // add new separator
                bufferValue.append("Ò");
                bufferValue.append(input.getString(valuePositions[i]));
            }
        }
        GroupListRecord newList = null;
        GroupListRecord existingList = null;

        existingList = (GroupListRecord) groups.get(buffer.toString());
        String keyString = buffer.toString();
        if (existingList != null) {
            // Once a key holds maxListSize values, its group is written out and removed, and a
            // fresh group takes the new value. One key can therefore produce several output rows.
            if (existingList.getListSize() >= getMaxListSize()) {
                writeValueToCollecctor(fp, fc.getOutputCollector(), keyString, existingList);
                newList = new GroupListRecord();
                newList.appendValue(bufferValue.toString());
                groups.put(keyString, newList);
            } else {
                existingList.appendValue(bufferValue.toString());
                groups.put(keyString, existingList);
            }
        } else {            
            newList = new GroupListRecord();//record
            newList.appendValue(bufferValue.toString());//append value
            //jika jumlah grup melebihi batas maka flush ke output collector
            if (groups.size() > maxGroupSize) {
                flushGroups(fc.getOutputCollector());
            }
            groups.put(keyString, newList);//masukkan ke hashmap
        }

    }

    /**
     * tulis grup yang tersisa (Cascading 4 membuang tuple dari cleanup)
     * @param fp untuk fitur cascading
     * @param ec untuk fitur cascading
     */
    @Override
    public void flush(FlowProcess fp, OperationCall ec) {
        FunctionCall fc = (FunctionCall) ec;
        //flush ke collector
        if (fc.getOutputCollector() == null) {
            // Falls back to the collector kept from prepare so that buffered groups are still
            // written when the call has none at cleanup.
            flushGroups(collector);
        } else {
            flushGroups(fc.getOutputCollector());
        }
    }

    /**
     * fungsi akhir
     * @param fp untuk fitur cascading
     * @param ec untuk fitur cascading
     */
    @Override
    public void cleanup(FlowProcess fp, OperationCall ec) {
        groups.clear();

        try {
            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception e) {
        }

        if (label != null && !label.trim().equals("")) {
            fp.increment(label, "OutputRecord", outputCount);
            fp.increment(label, "InputRecord", inputCount);
        }
        inputCount = 0;
        outputCount = 0;
    }

    /**
     * Tulis satu grup ke collector lalu hapus dari map
     * @param flow untuk fitur cascading
     * @param collector tujuan output
     * @param key string key grup
     * @param listRecord nilai-nilai grup
     */
    public void writeValueToCollecctor(FlowProcess flow, TupleEntryCollector collector, String key, GroupListRecord listRecord) {
        // The output row is the key fields followed by one field holding all the values joined
        // with "Ó". split is limited to the key field count, so a key "a|" gives two key fields.
        String[] arr = key.split("\\|", keyPositions.length);
        Tuple out = new Tuple();
        for (int i = 0; i < arr.length; i++) {            
            out.add(arr[i]);
        }
        out.add(listRecord.getData());
        collector.add(out);
        outputCount = outputCount + 1;
        // Removing the group lets the caller put a new group under the same key.
        groups.remove(key);
    }

    /**
     * Tulis semua grup ke collector lalu kosongkan map
     * @param collector tujuan output
     */
    private void flushGroups(TupleEntryCollector collector) {        
        // The map is cleared only after the loop, so no entry is removed while the key set is
        // being iterated.
        for (Iterator iterator = groups.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            GroupListRecord listRecord = (GroupListRecord) groups.get(key);
            Tuple out = new Tuple();
            String[] arr = key.split("\\|", keyPositions.length);
            for (int i = 0; i < arr.length; i++) {                
                 out.add(arr[i]);
            }
            
            out.add(listRecord.getData());
            collector.add(out);
            outputCount = outputCount + 1;
        }
        groups.clear();
    }

    class GroupListRecord implements Serializable {

        private StringBuilder data = new StringBuilder();
        private int listSize = 0;

        public GroupListRecord() {
        }

        /**
         * Values are separated by "Ó" with no leading separator. listSize counts the values and
         * drives the maxListSize check in PreJoin.
         */
        public final void appendValue(String val) {
            listSize = listSize + 1;
            if (listSize == 1) {
                data.append(val);
            } else {
                data.append("Ó");
                data.append(val);
            }
        }

        public String getData() {
            return data.toString();
        }

        public int getListSize() {
            return listSize;
        }
    }
}
