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

/**
 * Class ini digunakan untuk fitur join campuran..
 * Field split berisi beberapa entri yang dipisah dengan "Ó",
 * tiap entri berisi beberapa nilai yang dipisah dengan "Ò".
 * Tiap entri menghasilkan satu rekaman keluaran yang berisi field yang disalin langsung
 * ditambah nilai-nilai dari entri tersebut.
 * Jika field split kosong (null), dihasilkan satu rekaman dengan nilai split null.
 */
public class PostJoin extends BaseOperation247 implements Function {

    private int[] argPositions; //posisi field input yang disalin langsung
    private int[] slotPositions;
    private int splitFieldPosition;//posisi field yang dipecah
    private int[] splitSlotPositions;
    private long inputCount = 0; //counter input
    private long outputCount = 0;//counter output
    private String label;
    private  long grens = Long.MAX_VALUE;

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

    /**
     *
     * @param fields untuk fitur cascading
     */
    public PostJoin(Fields fields) {
        super(fields);
    }

    /**
     *
     * @param fields untuk fitur cascading
     * @param argsPos posisi field input yang disalin langsung
     * @param slotPos posisi keluaran untuk field yang disalin
     * @param splitField posisi field yang dipecah
     * @param refPos posisi keluaran untuk nilai hasil pecahan
     */
    public PostJoin(Fields fields, int[] argsPos, int[] slotPos, int splitField, int[] refPos) {
        super(fields);
        this.argPositions = argsPos;
        this.slotPositions = slotPos;
        this.splitFieldPosition = splitField;
        this.splitSlotPositions = refPos;
    }

    /**
     * proses operasi yang dilakukan
     * @param flow untuk fitur cascading
     * @param fc untuk fitur cascading
     */
    public void operate(FlowProcess flow, FunctionCall fc) {        
        // One output row holds the copied fields plus the split values, so every slot position
        // must be below slotPositions.length + splitSlotPositions.length. The same array serves
        // every entry of this input, so the copied fields stay set while only the split slots
        // change.
        Comparable[] opsFields = new Comparable[slotPositions.length + splitSlotPositions.length];
        inputCount = inputCount + 1;        
        TupleEntry input = fc.getArguments();
        //salin field langsung ke posisi keluarannya
        for (int i = 0; i < argPositions.length; i++) {
            // slotPositions needs at least argPositions.length entries; a slot that nothing fills
            // stays null.
            opsFields[slotPositions[i]] = (Comparable) input.getObject(argPositions[i]);
        }
        
        //jika field split berisi nilai
        String val = input.getString(splitFieldPosition);
        if (val != null) {
            // pisahkan nilai
            String[] arrValue = val.split("Ó");
            
            //loop untuk tiap entitas
            for (int i = 0; i < arrValue.length; i++) {                
                String[] newKeyVal = arrValue[i].split("Ò");
                for (int j = 0; j < splitSlotPositions.length; j++) {
                    // An entry with fewer values than split slots pads the rest with "", and extra
                    // values are ignored. For example, "xÒy" with three split slots gives x, y and
                    // "".
                    if (j < newKeyVal.length) {
                        opsFields[splitSlotPositions[j]] = newKeyVal[j];
                    } else {
                        opsFields[splitSlotPositions[j]] = "";
                    }
                }

                Tuple out = new Tuple();
                for (int j = 0; j < opsFields.length; j++) {
                    out.add(opsFields[j]);
                }

                TupleEntryCollector tc = fc.getOutputCollector();
                tc.add(out);
                outputCount = outputCount + 1;
            }
        } else {
            // A null split field still gives exactly one row, with the split slots null rather
            // than "".
            for (int i = 0; i < splitSlotPositions.length; i++) {
                opsFields[splitSlotPositions[i]] = null;
            }
            Tuple out = new Tuple();
            for (int i = 0; i < opsFields.length; i++) {
                out.add(opsFields[i]);
            }            
            fc.getOutputCollector().add(out);
            outputCount = outputCount + 1;
        }
    }

    /**
     * operasi akhir
     * @param flow untuk fitur cascading
     * @param call untuk fitur cascading
     */
    @Override
    public void cleanup(FlowProcess flow, OperationCall call) {
        try {
            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception e) {
        }

        // Counters are reported only when a non-blank label was found, and they are reset either
        // way so the next run starts from zero.
        if (label != null && !label.trim().equals("")) {
            flow.increment(label, "OutputRecord", outputCount);
            flow.increment(label, "InputRecord", inputCount);
        }
        inputCount = 0;
        outputCount = 0;
    }
}
