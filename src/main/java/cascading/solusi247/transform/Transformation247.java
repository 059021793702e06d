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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.io.Serializable;

/**
 * Function yang menjalankan daftar Transformation secara berurutan pada tiap tuple
 *
 */
public class Transformation247 extends BaseOperation247 implements Function {

    private byte[] leftBytes = null;
    private byte[] rightBytes = null;
    private boolean passRejected = false;
    private String label;
    private String logName = "Transormation247";
    private Log log;
    private List transformations = new ArrayList();
    private List condition = new ArrayList();
    private int[] types;
    private List logic = new ArrayList();
    long inputCount = 0; //counter input
    long outputCount = 0;//counter output
    public static final String ERROR_MESSAGE = "cascading.247.error.message";
    /**
     * One slot per output index of all added transformations, sized in prepare. The array is
     * reused for every tuple, and a slot is written only by steps that run on that tuple.
     */
    private Comparable[] outputValues;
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
     

    public List getCondition() {
        return condition;
    }

    public void setCondition(List condition) {
        this.condition = condition;
    }

    public List getLogic() {
        return logic;
    }

    public void setLogic(List logic) {
        this.logic = logic;
    }

    public int[] getTypes() {
        return types;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }

    public Transformation247() {

    }

    /**
     * Sebagai representasi logging dari kejadian-kejadian saat proses transformasi..
     * @param logName Nama Log
     */
    public Transformation247(String logName) {
        this.logName = logName;
        log = LogFactory.getLog(this.logName);
    }

    /**
     *
     * @param outFields field hasil proses eksekusi
     */
    public Transformation247(Fields outFields) {
        super(outFields);
    }

    public Transformation247(Fields outFields, String logName) {
        super(outFields);
        this.logName = logName;
        log = LogFactory.getLog(this.logName);
    }

    /**
     *
     * @param outFields field hasil proses eksekusi
     * @param rightBytes data kanan yang diteruskan ke tiap transformasi
     */
    public Transformation247(Fields outFields, byte[] rightBytes) {
        super(outFields);
        this.rightBytes = rightBytes;

    }

    public Transformation247(Fields outFields, byte[] rightBytes, String logName) {
        super(outFields);
        this.rightBytes = rightBytes;
        this.logName = logName;
        log = LogFactory.getLog(this.logName);

    }

    /**
     *
     * @param outFields field hasil proses eksekusi
     * @param leftBytes data kiri yang diteruskan ke tiap transformasi
     * @param rightBytes data kanan yang diteruskan ke tiap transformasi
     */
    public Transformation247(Fields outFields, byte[] leftBytes, byte[] rightBytes) {
        super(outFields);
        this.leftBytes = leftBytes;
        this.rightBytes = rightBytes;
    }

    public Transformation247(Fields outFields, byte[] leftBytes, byte[] rightBytes, String logName) {
        super(outFields);
        this.leftBytes = leftBytes;
        this.rightBytes = rightBytes;
        this.logName = logName;
        log = LogFactory.getLog(this.logName);
    }

    /**
     * Dijalankan untuk tiap tuple masukan: transformasi dijalankan berurutan sampai ada yang gagal
     *
     * @param flow flowProcess
     * @param fc functionCall
     */
    public void operate(FlowProcess flow, FunctionCall fc) {


        Tuple outTuple = new Tuple();
        // Steps run in the order they were added, and the first null result stops the remaining
        // ones.
        int l = transformations.size();



        boolean isError = false;
        String desc = "";

        int i = 0;
        inputCount = inputCount + 1;
        while (i < l && !isError) {
            TransParam t = (TransParam) transformations.get(i);
            i++;
            Transformation transformation = t.transformation;
            transformation.setFlowProcess(flow);
            Tuple result = transformation.transform(fc.getArguments(), t.inputIndexes, leftBytes, t.outputIndexes, rightBytes, t.parameter);
            // Only a null result counts as a failure, and its message becomes the reject reason.
            if (result == null) {
                isError = true;
                desc = transformation.getErrMessage();
            }
            int[] idxMap = transformation.getOutputIndexes();
            if (idxMap != null) {
                for (int x = 0; x < idxMap.length; x++) {
                    if (result != null) {
                        // Value x of the result goes to slot idxMap[x]. When the step fails, its
                        // slots are set to null instead.
                        outputValues[idxMap[x]] = (Comparable) result.getObject(x);
                    } else {
                        outputValues[idxMap[x]] = null;
                    }
                }
            }
        }


        for (int j = 0; j < outputValues.length; j++) {
            outTuple.add(outputValues[j]);
        }

        // With passRejected set, only failed tuples are emitted: the original arguments plus the
        // error message as the last field. Successful tuples emit nothing. Without it, failed
        // tuples are dropped and only logged.
        if (isError) {
            if (passRejected) {
                Tuple out = new Tuple();
                out.addAll(fc.getArguments().getTuple());
                out.add(desc);
                fc.getOutputCollector().add(out);
                outputCount = outputCount + 1;
                return;
            } else {
                // log is set only by the constructors that take a logName; otherwise failures
                // leave no trace.
                if (log != null) {
                   log.info(fc.getArguments().toString() + " : " + desc);
                }
            }
        } else {
            if (passRejected == false) {
                if (fc.getOutputCollector() != null) {
                    fc.getOutputCollector().add(outTuple);
                }
                outputCount = outputCount + 1;
                return;
            }
        }
    }

    /**
     * Menambahkan transformasi beserta rantai transformasi berikutnya ke daftar yang dijalankan.
     *
     * @param transformation transformasi yang akan dijalankan
     * @param inputIndexes Posisi-posisi inputan dari FieldFields
     * @param outputIndexes Posisi-posisi nilai keluaran dari FieldFields
     * @param parameter Parameter khusus sesuai transformation
     */
    public void addTransformation(Transformation transformation, int[] inputIndexes, int[] outputIndexes, String parameter) {
        TransParam p = new TransParam();
        transformation.setBaseOperation(this);
        // The given parameter replaces only an empty one, so a parameter already set on the
        // transformation takes precedence.
        if (transformation.getParameter().equals("")) {
            transformation.setParameter(parameter);
        }

        // This overload requires a BaseTransform. Every transformation chained after it gets this
        // operation and the same input and output indexes.
        BaseTransform bt = (BaseTransform) transformation;
        setBaseOperationNext(bt);
        setInputOutputNext(bt, inputIndexes, outputIndexes);

        transformation.setInputIndexes(inputIndexes);
        transformation.setOutputIndexes(outputIndexes);
        p.inputIndexes = inputIndexes;
        p.outputIndexes = outputIndexes;
        p.parameter = parameter;
        p.transformation = transformation;

        transformations.add(p);
    }

    /**
     * Set base operation pada semua transformasi berikutnya dalam rantai
     * @param tf transformasi awal
     */
    public void setBaseOperationNext(BaseTransform tf) {
        BaseTransform nT = tf.getNextTransformation();
        if (nT != null) {
            nT.setBaseOperation(this);
            setBaseOperationNext(nT);
        }
    }

    /**
     * Set indeks input dan output pada semua transformasi berikutnya dalam rantai
     * @param tf transformasi awal
     */
    public void setInputOutputNext(BaseTransform tf, int[] in, int[] out) {
        BaseTransform nT = tf.getNextTransformation();
        if (nT != null) {
            nT.setInputIndexes(in);
            nT.setOutputIndexes(out);
            setInputOutputNext(nT, in, out);
        }
    }

    /**
     *
     * @param passRejected jika true, hanya tuple yang gagal yang diteruskan beserta pesan errornya
     */
    public void setPassRejected(boolean passRejected) {
        this.passRejected = passRejected;
    }

    /**
     * Menambahkan transformasi ke daftar yang dijalankan.
     *
     * @param transformation transformasi yang akan dijalankan
     * @param inputIndexes Posisi-posisi inputan dari FieldFields
     * @param outputIndexes Posisi-posisi nilai keluaran dari FieldFields
     */
    public void addTransformation(Transformation transformation, int[] inputIndexes, int[] outputIndexes) {
        // Unlike the four-argument version, chained transformations get neither this operation nor
        // these indexes, and the stored parameter stays null.
        TransParam p = new TransParam();
        transformation.setInputIndexes(inputIndexes);
        transformation.setOutputIndexes(outputIndexes);
        transformation.setBaseOperation(this);

        p.inputIndexes = inputIndexes;
        p.outputIndexes = outputIndexes;
        p.transformation = transformation;


        transformations.add(p);
    }


 
    /**
     * Operasi berjalan terakhir pada saat-saat shutting down, dijalankan sistem sebanyak satu kali.
     *
     * @param flow flowProcess
     * @param opcall oprationCall
     */
    @Override
    public void cleanup(FlowProcess flow, OperationCall opcall) {
        // cleanup is called only on the first transformation of each chain, not on its next ones.
        int l = transformations.size();
        for (int i = 0; i < l; i++) {
            TransParam t = (TransParam) transformations.get(i);
            Transformation transformation = t.transformation;
            transformation.cleanup();
        }

        // Failures while looking up the label are ignored, and counters are reported only with a
        // non-blank label.
        try {
            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception e) {
        }
        if (label != null && !label.trim().equals("")) {
            flow.increment(label.trim(), "OutputRecord", outputCount);
            flow.increment(label.trim(), "InputRecord", inputCount);
        }

        //re initialize
        inputCount = 0;
        outputCount = 0;
    }

    /**
     * Menyiapkan tiap transformasi beserta rantainya dan array nilai keluaran
     *
     * @param flow flowProcess
     * @param opcall oprationCall
     */
    @Override
    public void prepare(FlowProcess flow, OperationCall opcall) {

        try {
            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception e) {
        }


        if (label != null && !label.trim().equals("")) {
            // Incrementing by 0 registers the counter so it appears even when no tuple arrives.
            flow.increment(label.trim(), "InputRecord", 0);
        }
        int outputWidth = 0;
        for (int i = 0; i < transformations.size(); i++) {
            TransParam t = (TransParam) transformations.get(i);
            Transformation transformation = t.transformation;
            int[] inIndexes = transformation.getInputIndexes();
            int[] outIndexes = transformation.getOutputIndexes();
            // The output width is the total number of output indexes. For example, steps writing
            // [0,1] and [2] give three slots, so every index must lie below that total.
            if (outIndexes != null) {
                outputWidth = outputWidth + outIndexes.length;
            }
            prepareChain(transformation, flow, opcall, inIndexes, leftBytes, outIndexes, rightBytes);
        }
        outputValues = new Comparable[outputWidth];

    }

    /**
     * Memanggil prepare pada transformasi dan semua transformasi berikutnya dalam rantai.
     */
    private void prepareChain(Transformation transformation, FlowProcess flow, OperationCall ec, int[] inIndexes, byte[] leftContent, int[] outIndexes, byte[] rightContent) {
        // Every transformation in the chain is prepared with the head's indexes and byte arrays.
        while (true) {
            transformation.prepare(flow, ec, inIndexes, leftContent, outIndexes, rightContent);
            BaseTransform nextTransformation = transformation.getNextTransformation();

            if (nextTransformation == null) {
                return;
            }

            transformation = (Transformation) nextTransformation;
        }
    }

    /**
     * Holds one added transformation with the indexes and parameter passed to its transform call.
     */
    class TransParam implements Serializable {

        Transformation transformation; //transformation yang akan dijalankan
        int[] inputIndexes; //array position dari FieldFields yang dijadikan parameter transformasi
        int[] outputIndexes;
        String parameter;//parameter khusus sesuai transformation

        TransParam() {
        }
    }
}
