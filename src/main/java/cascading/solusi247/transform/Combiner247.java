/*
 * Pre-aggregates tuples as a Cascading Function. Records are grouped by the text of their key
 * columns, and each value column keeps a running partial result for its operation code: max, min,
 * sum, count, concatenation, or a conditional or calculated form. operate finds the group in the
 * shared groups map, then either seeds a slot array through initValues or folds the record in
 * through updateValues. The private flush emits one tuple per group, laid out by outputPositions,
 * and empties the map. It runs when a new key meets the size threshold, after more than 10000
 * concatenations, and from the framework flush callback.
 */
package cascading.solusi247.transform;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.operation.Function;
import cascading.operation.FunctionCall;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;
import cascading.tuple.TupleEntryCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cascading calls prepare once to hand over the output collector, operate once per argument tuple,
 * and the flush and cleanup overrides at the end. The partial groups and counters carried between
 * these calls live in instance fields.
 */
public class Combiner247 extends BaseOperation247 implements Function {
    /**
     * Operation codes, one per value column in operations. The numeric order matters: the
     * condition constructor treats every code below MAXCALCULATION as taking a boolean condition,
     * and MAXCALCULATION and above as taking an arithmetic expression. AVG is kept as a plain
     * running sum like SUM; no division happens in this class.
     */
    public static final int MAX = 0;
    public static final int MIN = 1;
    public static final int SUM = 2;
    public static final int COUNT = 3;
    public static final int AVG = 4;
    public static final int MAXCONDITION = 5;
    public static final int MINCONDITION = 6;
    public static final int SUMCONDITION = 7;
    public static final int COUNTCONDITION = 8;
    public static final int COUNTDISTINCT = 9;
    public static final int PRERANKING = 10;
    public static final int PREACCUMULATION = 11;
    public static final int CONDITIONPRE = 12;
    public static final int MAXCALCULATION = 13;
    public static final int MINCALCULATION = 14;
    public static final int SUMCALCULATION = 15;


    /**
     * Maximum number of distinct groups held before a new key forces a flush. The default of 100
     * applies unless a constructor taking flushThreshold overrides it. A value of 0 flushes the
     * held groups whenever any unseen key arrives.
     */
    private int flushThreshold = 100;
    /**
     * Argument positions of the grouping columns. Their count is also the offset into valueTypes
     * and outputPositions where the value-column entries begin, since both arrays list keys first
     * and values after.
     */
    private int[] keyFields;
    /**
     * Argument positions of the aggregated columns. They run parallel to operations and to the
     * slot arrays stored in groups: slot i is fed by column valueFields[i] under code
     * operations[i].
     */
    private int[] valueFields;
    /**
     * Operation code per value column, indexed like valueFields; the codes are the constants
     * declared above.
     */
    private int[] operations;
    /**
     * Declared type per output column, keys first and then values, compared against the Constanta
     * type codes. It picks the boxed type each slot holds, so initValues and updateValues must
     * read the same entry for a column or the casts in updateValues fail.
     */
    private byte[] valueTypes;
    /**
     * Output slot for each key and each value in order, so its length should equal the key count
     * plus the value count. Example: with one key and two values, {2, 0, 1} emits the tuple
     * (value0, value1, key).
     */
    private int[] outputPositions;

    // Tipe field dalam data awal (input).
    private byte[] inTypes;
    /**
     * Counter group name for the record counts, fetched in cleanup. When it stays null or blank,
     * no counters are reported.
     */
    private String label;

    /**
     * Boolean condition per value index, read by isOk. An entry is null when that index has no
     * condition or takes an arithmetic expression instead.
     */
    private ArrayList conditionTrees = new ArrayList();
    /**
     * Per-index map handed to both createExpTree and evaluateTree for the same condition, so
     * whatever the tree keeps there at build time is there again at evaluation. Entries are null
     * for indexes marked with a dash.
     */
    private ArrayList conditionMaps = new ArrayList();
    /**
     * Arithmetic expression per value index for the calculation codes, null elsewhere; read by
     * calculate.
     */
    private ArrayList expressionTrees = new ArrayList();
    /**
     * Field names split from a comma-separated list. They are passed to each boolean tree when it
     * is built and again when it is evaluated.
     */
    private String[] arrayFields;
    /**
     * Optional label per value column, indexed like valueFields. When null or empty, every
     * column's label is the empty string; otherwise it needs at least one entry per value column.
     */
    private String[] arrayLabels;
    /**
     * Argument position of the value column being processed, set before each column's work in
     * initValues and updateValues. If a record fails, operate and getProcComb read it to name the
     * column that was being handled.
     */
    private int currentColumn;
    /**
     * Output slot of the value column being processed, used by getProcComb to name the output
     * field in error messages.
     */
    private int outputIndex;
    /**
     * Label of the value column being processed, copied into error messages.
     */
    private String currentLabel;
    /**
     * Number of string appends made by the concatenation codes since the last flush. Once it
     * passes 10000, operate flushes, which bounds how long the joined strings can grow. The
     * private flush sets it back to 0.
     */
    private long concatCount = 0;

    /**
     * Collector saved in prepare. The flush callback uses it when the call it receives carries no
     * collector.
     */
    private TupleEntryCollector outputCollector;

    /**
     * Records seen by operate and tuples emitted by flush since the last cleanup, reported there
     * as counters.
     */
    private long inputRecords = 0;
    private long outputRecords = 0;

    /**
     * Limit tested by isOverGrens. No long can exceed the default Long.MAX_VALUE, so isOverGrens
     * stays false until a smaller value is set.
     */
    private long grens = Long.MAX_VALUE;

    public long getGrens() {
        return grens;
    }

    public void setGrens(long grens) {
        this.grens = grens;
    }

    /**
     * The test is strictly greater: with grens 5, a count of 5 returns false and 6 returns true.
     */
    public boolean isOverGrens(long count) {
        if (count > this.grens) {
            return true;
        }
        return false;
    }

    /**
     * Stores the array reference as given; it must be indexed like valueFields.
     */
    public void setArrayLabel(String[] arrayLabel) {
        this.arrayLabels = arrayLabel;
    }

    /**
     * Sets only the declared output fields; keyFields, valueFields, operations, valueTypes and
     * outputPositions stay null.
     */
    public Combiner247(Fields fieldDeclaration) {
        super(fieldDeclaration);
    }

    /**
     * Splits on commas with no trimming, so "a, b" yields "a" and " b".
     */
    public void setArrayField(String data) {
        arrayFields = data.split(",");
    }

    /**
     * Input types indexed by argument position. updateValues reads them for MAX and MIN, and isOk
     * passes them to each condition it evaluates, so they must be set before a second record for
     * any group arrives whenever those paths are used.
     */
    public void setInType(byte[] inType) {
        this.inTypes = inType;
    }

    /**
     * Uses the default flush threshold of 100 and no conditions or expressions. Every conditional
     * code then behaves like its plain form, and every calculation code yields 0.0.
     */
    public Combiner247(Fields fieldDeclaration,
                       int[] keyFields,
                       int[] valueFields,
                       int[] operations,
                       byte[] valueTypes,
                       int[] outputPositions) {
        super(fieldDeclaration);
        this.keyFields = keyFields;
        this.valueFields = valueFields;
        this.operations = operations;
        this.valueTypes = valueTypes;
        this.outputPositions = outputPositions;
    }

    /**
     * Same as the previous constructor, but with a caller-chosen group limit.
     */
    public Combiner247(Fields fieldDeclaration,
                       int[] keyFields,
                       int[] valueFields,
                       int[] operations,
                       byte[] valueTypes,
                       int[] outputPositions,
                       int flushThreshold) {
        super(fieldDeclaration);
        this.keyFields = keyFields;
        this.valueFields = valueFields;
        this.operations = operations;
        this.valueTypes = valueTypes;
        this.outputPositions = outputPositions;
        this.flushThreshold = flushThreshold;
    }

    /**
     * Adds one condition or expression per value column. conditions is a comma-separated list
     * aligned with operations, so no single expression may contain a comma. arrayFields is the
     * comma-separated name list stored for the boolean trees.
     */
    public Combiner247(Fields fieldDeclaration,
                       int[] keyFields,
                       int[] valueFields,
                       int[] operations,
                       byte[] valueTypes,
                       int[] outputPositions,
                       int flushThreshold,
                       String conditions,
                       String arrayFields) {
        // The delegating call fills the layout arrays and threshold before the condition lists are
        // built.
        this(fieldDeclaration, keyFields, valueFields, operations, valueTypes, outputPositions, flushThreshold);
        String[] sConditions = conditions.split(",");
        this.arrayFields = arrayFields.split(",");
        for (int i = 0; i < sConditions.length; i++) {
            // Surrounding spaces are trimmed, so " - " still counts as the no-condition marker.
            String expStr = sConditions[i].trim();

            // A dash adds null to all three lists, which keeps them aligned: index i in every list
            // still refers to value column i.
            if (expStr.equals("-")) {
                conditionMaps.add(null);
                conditionTrees.add(null);
                expressionTrees.add(null);
            } else {
                // Every non-dash entry gets its own map, even when it ends up holding an
                // arithmetic expression.
                conditionMaps.add(new HashMap());

                // Codes 0 to 12 take a boolean condition checked by isOk; codes 13 to 15, the
                // calculation codes, take an arithmetic expression evaluated by calculate.
                // Example: operations[i] of 7 (SUMCONDITION) builds a BoolExpressionTree, while 15
                // (SUMCALCULATION) builds an ExpressionTree.
                if (operations[i] < MAXCALCULATION) {
                    BoolTreeElement btl = new BoolTreeElement(expStr);
                    // Receives the map just added at index i, the same object isOk later passes to
                    // evaluateTree for this index.
                    BoolExpressionTree bet = BoolExpressionTree.createExpTree(btl.getOpr(),
                            btl.getLeft(), btl.getRight(),
                            (Map) conditionMaps.get(i), this.arrayFields);
                    conditionTrees.add(bet);
                    expressionTrees.add(null);
                } else {
                    // Only the expression list gets a real entry here. The condition slot stays
                    // null, so isOk lets every record through for this index.
                    TreeElement btl = new TreeElement(expStr);
                    ExpressionTree bet = ExpressionTree.createExpressionTree(btl.getOpr(),
                            btl.getLeft(), btl.getRight());
                    conditionTrees.add(null);
                    expressionTrees.add(bet);
                }
            }
        }
    }

    /**
     * Sets only keys, values, codes and threshold; valueTypes and outputPositions stay null here.
     */
    public Combiner247(Fields fieldDeclaration,
                       int[] keyFields,
                       int[] valueFields,
                       int[] operations,
                       int flushThreshold) {
        super(fieldDeclaration);
        this.keyFields = keyFields;
        this.valueFields = valueFields;
        this.operations = operations;
        this.flushThreshold = flushThreshold;
    }

    /**
     * Keeps the output collector for the flush callback, which falls back to it when its call
     * carries no collector.
     */
    @Override
    public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
        super.prepare(flowProcess, operationCall);
        outputCollector = ((FunctionCall) operationCall).getOutputCollector();
    }

    /**
     * Handles one record: builds its group key, seeds or updates that group's slots, and flushes
     * when the group limit or the concatenation limit is reached. Any exception is rethrown as a
     * RuntimeException whose message names the failing column, its label and its output field.
     */
    public void operate(FlowProcess flowProcess, FunctionCall functionCall) {
        TupleEntry arguments = functionCall.getArguments();
        try {
            // The size is read before this record can add a group, so the threshold test below
            // counts only the groups that existed before it.
            int currentHashmapSize = groups.size();
            inputRecords++;


            // Get the keys
            String[] keys = new String[keyFields.length];
            // Key text is read by argument position. A null key becomes the empty string, so null
            // and empty keys fall into the same group.
            for (int i = 0; i < keyFields.length; i++) {
                keys[i] = arguments.getString(keyFields[i]);
                if (keys[i] == null)
                    keys[i] = "";
            }

            // Grouping relies on KeyGroup instances built from equal key arrays matching as the
            // same map entry.
            KeyGroup keyGroup = new KeyGroup(keys);

            Comparable[] values = (Comparable[]) groups.get(keyGroup);

            // Unseen key: the slots are seeded from this record alone.
            if (values == null) {
                values = initValues(arguments);

                // The flush comes after seeding but before insertion, so the held groups go out
                // and the new one stays. With the default threshold of 100, the 101st distinct key
                // emits the first 100 groups and leaves only itself in the map. Inserting first
                // would emit the new group after a single record.
                if (currentHashmapSize >= flushThreshold) {
                    flush(functionCall.getOutputCollector());
                }

                groups.put(keyGroup, values);
            } else {
                // updateValues returns a fresh array, so the map entry is replaced rather than
                // changed in place.
                values = updateValues(values, arguments);
                groups.put(keyGroup, values);
            }

            // Checked on every record, existing keys included, because only updates append to
            // strings. 10001 appends since the last flush trigger one.
            if (concatCount > 10000) {
                flush(functionCall.getOutputCollector());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            String errorMessage;
            // For a number that fails to parse, the message quotes the raw text of the column last
            // being processed, located through currentColumn as set by initValues or updateValues.
            if (exception instanceof NumberFormatException) {
                errorMessage = "NumberFormatException :" + "\"" + arguments.getString(currentColumn) + "\"";
            } else {
                // Other failures keep their own message, followed by a space before the location
                // text.
                errorMessage = exception.getMessage() + " ";
            }
            // Appends the column, label, output field and assembly name from getProcComb.
            errorMessage = errorMessage + getProcComb(arguments);
            throw new RuntimeException(errorMessage, exception);
        }
    }

    /**
     * Emits whatever groups remain; Cascading 4 drops tuples emitted from cleanup.
     */
    @Override
    public void flush(FlowProcess fp, OperationCall oc) {
        // Prefers the collector of the call passed in, and falls back to the one saved in prepare.
        FunctionCall fc = (FunctionCall) oc;
        if (fc.getOutputCollector() == null) {
            flush(outputCollector);
        } else {
            flush(fc.getOutputCollector());
        }
    }

    /**
     * Reports record counters and resets per-run state.
     */
    @Override
    public void cleanup(FlowProcess fp, OperationCall oc) {
        // Whatever an earlier flush did not emit is discarded here; cleanup itself emits nothing.
        groups.clear();

        try {
            // getLabel is called only when the helper reports such a method. Any exception from
            // this step is ignored and the previous label is kept.
            if (Helper.methodExist(this, "getLabel")) {
                this.label = getLabel();
            }
        } catch (Exception e1) {
        }

        // Counters are reported only under a non-blank label, in that label's group as
        // OutputRecord and InputRecord.
        if (this.label != null && !this.label.trim().equals("")) {
            fp.increment(this.label, "OutputRecord", this.outputRecords);
            fp.increment(this.label, "InputRecord", this.inputRecords);
        }

        // Reset after reporting because increment adds to the counter; without it, a reused
        // instance would report the same records again.
        inputRecords = 0;
        outputRecords = 0;
    }

    /**
     * Emits one tuple per held group, then resets the concatenation count and empties the map.
     * Tuples come out in HashMap iteration order, not in arrival order.
     */
    private void flush(TupleEntryCollector outputCollector) {
        Tuple out;
        Comparable[] values;
        // One scratch array serves every group; each group overwrites the slots named in
        // outputPositions before they are read.
        Comparable[] output = new Comparable[outputPositions.length];
        String[] keys;

        for (Iterator iterator = groups.keySet().iterator(); iterator.hasNext();) {
            KeyGroup keyGroup = (KeyGroup) iterator.next();
            keys = keyGroup.getContent();

            values = (Comparable[]) groups.get(keyGroup);

            int outPos = 0;

            out = new Tuple();

            // Copy keys to output
            for (int i = 0; i < keys.length; i++) {
                // Keys take the first outputPositions entries, in key order.
                output[outputPositions[outPos]] = keys[i];
                outPos++;
            }

            // Put values to output
            for (int i = 0; i < values.length; i++) {
                // Values take the entries after the keys, in valueFields order.
                output[outputPositions[outPos]] = values[i];
                outPos++;
            }

            // Slots 0 to outPos-1 are added in slot order. Example: with one key K, values A and
            // B, and outputPositions {2, 0, 1}, output[2]=K, output[0]=A and output[1]=B, so the
            // tuple is (A, B, K).
            for (int i = 0; i < outPos; i++) {
                out.add(output[i]);
            }

            outputCollector.add(out);
            outputRecords++;
        }

        // Reset together with the map, so both flush triggers in operate start from zero again.
        concatCount = 0;
        groups.clear();
    }

    /**
     * Builds the slot array for a group's first record. For each value column, the declared type
     * and the code choose the seed and its boxed type, which updateValues later casts back. COUNT
     * seeds 1; a failing SUMCONDITION or COUNTCONDITION seeds 0; a failing MAXCONDITION or
     * MINCONDITION leaves null; concatenation codes seed the raw text; CONDITIONPRE seeds the text
     * or null; calculation codes seed the calculated Double.
     */
    private Comparable[] initValues(TupleEntry arguments) {
        int offset = keyFields.length;
        Comparable[] output = new Comparable[valueFields.length];
        // valueTypes lists key types first, so a value column's type sits after all the key
        // entries.
        int valueTypesOffset = keyFields.length;

        for (int i = 0; i < valueFields.length; i++) {
            // The label and the two position fields are refreshed per column, so an exception
            // thrown below is reported against this column.
            if ((arrayLabels == null) || (arrayLabels.length == 0))
                currentLabel = "";
            else
                currentLabel = arrayLabels[i];

            currentColumn = valueFields[i];
            outputIndex = outputPositions[offset + i];

            // Each branch must seed the same boxed type that the matching branch of updateValues
            // casts to, for example Integer for INT COUNT and Long for STRING COUNT.
            switch (valueTypes[valueTypesOffset + i]) {
                // BYTE has no explicit MAX, MIN, SUM or AVG case; those fall to the default, which
                // narrows the integer to a byte.
                case Constanta.BYTE:
                    switch (operations[i]) {
                        case COUNT:
                            output[i] = (byte) 1;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (byte) arguments.getInteger(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (byte) arguments.getInteger(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                // Read as a short, then narrowed: only the low eight bits survive,
                                // so 300 becomes 44.
                                output[i] = (byte) arguments.getShort(valueFields[i]);
                            } else {
                                output[i] = (byte) 0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (byte) 1;
                            } else {
                                output[i] = (byte) 0;
                            }
                            break;
                        case COUNTDISTINCT:
                        // Concatenation codes start from the raw text; updateValues appends each
                        // later value after a separator.
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                // A failing condition leaves null, so updateValues can start the
                                // list with the first passing value and no leading separator.
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            // The double from calculate is boxed as Double, the type every
                            // calculation branch in updateValues casts back to.
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = (byte) arguments.getInteger(valueFields[i]);
                    }
                    break;
                case Constanta.SHORT:
                    int shortInput;
                    switch (operations[i]) {
                        case MAX:
                            output[i] = arguments.getShort(valueFields[i]);
                            break;
                        case MIN:
                            output[i] = arguments.getShort(valueFields[i]);
                            break;
                        case SUM:
                            output[i] = arguments.getShort(valueFields[i]);
                            break;
                        case COUNT:
                            output[i] = (short) 1;
                            break;
                        // AVG seeds the same value as SUM; both are later updated as a running
                        // sum.
                        case AVG:
                            shortInput = arguments.getShort(valueFields[i]);
                            output[i] = (short) shortInput;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getShort(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getShort(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getShort(valueFields[i]);
                            } else {
                                output[i] = (short) 0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (short) 1;
                            } else {
                                output[i] = (short) 0;
                            }
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getShort(valueFields[i]);
                    }
                    break;
                // Int slots hold Integer: MAX, MIN, SUM and AVG seed the value, and COUNT seeds 1.
                case Constanta.INT:
                    int intInput;
                    switch (operations[i]) {
                        case MAX:
                            output[i] = arguments.getInteger(valueFields[i]);
                            break;
                        case MIN:
                            output[i] = arguments.getInteger(valueFields[i]);
                            break;
                        case SUM:
                            intInput = arguments.getInteger(valueFields[i]);
                            output[i] = intInput;
                            break;
                        case COUNT:
                            output[i] = 1;
                            break;
                        case AVG:
                            intInput = arguments.getInteger(valueFields[i]);
                            output[i] = intInput;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getInteger(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getInteger(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getInteger(valueFields[i]);
                            } else {
                                output[i] = 0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1;
                            } else {
                                output[i] = 0;
                            }
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getInteger(valueFields[i]);
                    }
                    break;
                // Float slots hold Float. COUNT is seeded as 1.0 so that updateValues can add 1.0F
                // to it.
                case Constanta.FLOAT:
                    float floatInput;
                    switch (operations[i]) {
                        case MAX:
                            output[i] = arguments.getFloat(valueFields[i]);
                            break;
                        case MIN:
                            output[i] = arguments.getFloat(valueFields[i]);
                            break;
                        case SUM:
                            output[i] = arguments.getFloat(valueFields[i]);
                            break;
                        case COUNT:
                            output[i] = (float) 1;
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case AVG:
                            floatInput = arguments.getFloat(valueFields[i]);
                            output[i] = floatInput;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getFloat(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getFloat(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getFloat(valueFields[i]);
                            } else {
                                output[i] = (float) 0.0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1f;
                            } else {
                                output[i] = (float) 0.0;
                            }
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getFloat(valueFields[i]);
                    }
                    break;
                // Long slots hold Long. This branch lists COUNT and the conditional codes first
                // and lets MAX, MIN, SUM and AVG share the default.
                case Constanta.LONG:
                    long longInput;
                    switch (operations[i]) {
                        case COUNT:
                            output[i] = 1L;
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            } else {
                                output[i] = (long) 0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1L;
                            } else {
                                output[i] = 0L;
                            }
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        case MAX:
                        case MIN:
                        case SUM:
                        case AVG:
                        default:
                            // getLong may reject decimal text. The fallback parses the text as a
                            // double and truncates toward zero, so "12.7" becomes 12. Text that is
                            // not a number at all throws from parseDouble, and operate reports it
                            // as a NumberFormatException.
                            longInput = 0;
                            try {
                                longInput = arguments.getLong(valueFields[i]);
                            } catch (Exception e) {
                                String data = arguments.getString(valueFields[i]);
                                longInput = (long) Double.parseDouble(data);
                            }
                            output[i] = longInput;
                    }
                    break;
                case Constanta.DOUBLE:
                    double doubleInput;
                    switch (operations[i]) {
                        case MAX:
                            output[i] = arguments.getDouble(valueFields[i]);
                            break;
                        case MIN:
                            output[i] = arguments.getDouble(valueFields[i]);
                            break;
                        case SUM:
                            output[i] = arguments.getDouble(valueFields[i]);
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case COUNT:
                            output[i] = (double) 1;
                            break;
                        case AVG:

                            doubleInput = arguments.getDouble(valueFields[i]);
                            output[i] = doubleInput;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getDouble(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getDouble(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getDouble(valueFields[i]);
                            } else {
                                output[i] = 0.0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1d;
                            } else {
                                output[i] = 0.0;
                            }
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getDouble(valueFields[i]);
                            break;
                    }
                    break;
                // Timestamps are kept as Long values like LONG, but without the double fallback;
                // updateValues handles both types in one branch.
                case Constanta.TIMESTAMP:
                    switch (operations[i]) {
                        case COUNT:
                            output[i] = 1L;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            } else {
                                output[i] = 0L;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1L;
                            } else {
                                output[i] = 0L;
                            }
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getLong(valueFields[i]);
                    }
                    break;
                // Text and date columns seed MAX, MIN, SUM and AVG as raw text, while COUNT and
                // COUNTCONDITION are Long.
                case Constanta.STRING:
                case Constanta.DATE:
                    String value;
                    switch (operations[i]) {
                        case MAX:
                            value = arguments.getString(valueFields[i]);
                            output[i] = value;
                            break;
                        case MIN:
                            value = arguments.getString(valueFields[i]);
                            output[i] = value;
                            break;
                        // The seed stays text. The first update parses it with getDoubleValue, so
                        // "3" followed by "4.5" leaves 7.5 as a Double.
                        case SUM:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case COUNT:
                            output[i] = (long) 1;
                            break;
                        case AVG:
                            value = arguments.getString(valueFields[i]);
                            output[i] = value;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            }
                            break;
                        // Parsed at once, unlike SUM, so the slot is a Double from the start; text
                        // that is not a number throws here.
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = Double.parseDouble(arguments.getString(valueFields[i]));
                            } else {
                                output[i] = 0.0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1L;
                            } else {
                                output[i] = (long) 0;
                            }
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        default:
                            output[i] = arguments.getString(valueFields[i]);
                    }
                    break;
                // Types not listed above: MAX, MIN, SUM and AVG seed text, while MAXCONDITION,
                // MINCONDITION and SUMCONDITION read a Long. The default branch of updateValues
                // later compares and sums these through their text.
                default:
                    switch (operations[i]) {
                        case MAX:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case MIN:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case SUM:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case COUNT:
                            output[i] = (long) 1;
                            break;
                        case AVG:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getLong(valueFields[i]);
                            } else {
                                output[i] = (long) 0;
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = 1L;
                            } else {
                                output[i] = 0L;
                            }
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                output[i] = arguments.getString(valueFields[i]);
                            } else {
                                output[i] = null;
                            }
                            break;
                        case MAXCALCULATION:
                        case MINCALCULATION:
                        case SUMCALCULATION:
                            output[i] = calculate(arguments, i);
                            break;
                        case COUNTDISTINCT:
                        case PREACCUMULATION:
                        case PRERANKING:
                            output[i] = arguments.getString(valueFields[i]);
                            break;
                        default:
                            output[i] = arguments.getString(valueFields[i]);
                    }
                    break;
            }
        }
        return output;
    }

    /**
     * Folds one more record into a group's slots and returns a new array of the same length. Each
     * branch casts the stored slot to the boxed type its initValues branch seeded, so the two
     * methods must agree on each type and code pair. Conditional codes keep the slot unchanged
     * when isOk rejects the record.
     */
    private Comparable[] updateValues(Comparable[] currentValues, TupleEntry arguments) {
        // A fresh array keeps the previous slots readable while the new ones are built.
        Comparable[] output = new Comparable[currentValues.length];
        int offset = keyFields.length;

        for (int i = 0; i < valueFields.length; i++) {
            if ((arrayLabels == null) || (arrayLabels.length == 0)) {
                currentLabel = "";
            } else {
                currentLabel = arrayLabels[i];
            }
            currentColumn = valueFields[i];
            outputIndex = outputPositions[offset + i];
            // Uses the same offset as initValues, because valueTypes lists key types first.
            switch (valueTypes[offset + i]) {
                case Constanta.SHORT:
                    short shortValue;
                    switch (operations[i]) {
                        case MAX:
                            shortValue = arguments.getShort(valueFields[i]);
                            // getMaxValue compares as text or as numbers depending on the input
                            // column's type in inTypes, which must be set for this path.
                            output[i] = getMaxValue(shortValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            shortValue = arguments.getShort(valueFields[i]);
                            output[i] = getMinValue(shortValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            shortValue = arguments.getShort(valueFields[i]);
                            // Short arithmetic wraps on overflow: 32767 plus 1 stores -32768.
                            output[i] = (short) (shortValue + (Short) currentValues[i]);
                            break;
                        case COUNT:
                            shortValue = (short) 1;
                            output[i] = (short) (shortValue + (Short) currentValues[i]);
                            break;
                        // A null slot means no earlier record passed the condition, so the first
                        // passing value is taken as is.
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                short newValue = arguments.getShort(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    short currentValue = (Short) currentValues[i];
                                    if (newValue > currentValue) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                short newValue = arguments.getShort(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    short currentValue = (Short) currentValues[i];
                                    if (newValue < currentValue) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                shortValue = arguments.getShort(valueFields[i]);
                                output[i] = (short) (shortValue + (Short) currentValues[i]);
                            } else {
                                output[i] = (Short) currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (short) ((Short) currentValues[i] + 1);
                            } else {
                                output[i] = (Short) currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            // Appends the new text after the separator and counts the append.
                            // String.valueOf turns a null value into the text null. Example: a
                            // slot holding "a" and a record with "b" give "a", then the separator,
                            // then "b".
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            concatCount++;
                            output[i] = buffer.toString();
                            break;
                        // Only passing records are appended. The first one replaces the null seed
                        // without a separator, and each append is counted toward the flush limit.
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        // Calculation slots were seeded as Double, so the cast holds. The larger
                        // of the new result and the stored one is kept; a tie keeps the stored
                        // value.
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Byte slots mirror the short branch, reading the column as an int.
                case Constanta.BYTE:
                    int byteValue;
                    switch (operations[i]) {
                        case MAX:
                            byteValue = arguments.getInteger(valueFields[i]);
                            output[i] = getMaxValue(byteValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            byteValue = arguments.getInteger(valueFields[i]);
                            output[i] = getMinValue(byteValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            byteValue = arguments.getInteger(valueFields[i]);
                            // The sum is narrowed back to a byte: 100 plus 100 stores -56.
                            output[i] = (byte) ((byte) byteValue + (Byte) currentValues[i]);
                            break;
                        case COUNT:
                            // A byte count wraps after 127, so a 128th record stores -128.
                            output[i] = (byte) ((Byte) currentValues[i] + 1);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                byte newValue = (byte) arguments.getInteger(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    byte currentValue = (Byte) currentValues[i];
                                    if (newValue > currentValue) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                byte newValue = (byte) arguments.getInteger(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    byte currentValue = (Byte) currentValues[i];
                                    if (newValue < currentValue) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = (Byte) currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                byteValue = arguments.getInteger(valueFields[i]);
                                output[i] = (byte) ((byte) byteValue + (Byte) currentValues[i]);
                            } else {
                                output[i] = (Byte) currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (byte) ((Byte) currentValues[i] + 1);
                            } else {
                                output[i] = (Byte) currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Int slots add with int arithmetic, which wraps past 2147483647.
                case Constanta.INT:
                    int currentInt;

                    int intValue;
                    switch (operations[i]) {
                        case MAX:
                            intValue = arguments.getInteger(valueFields[i]);
                            output[i] = getMaxValue(intValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            intValue = arguments.getInteger(valueFields[i]);
                            output[i] = getMinValue(intValue, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            intValue = arguments.getInteger(valueFields[i]);
                            output[i] = intValue + ((Integer) currentValues[i]).intValue();
                            break;
                        case COUNT:
                            output[i] = ((Integer) currentValues[i] + 1);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                intValue = arguments.getInteger(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = intValue;
                                } else {
                                    currentInt = (Integer) currentValues[i];
                                    if (intValue > currentInt) {
                                        output[i] = intValue;
                                    } else {
                                        output[i] = currentInt;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                intValue = arguments.getInteger(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = intValue;
                                } else {
                                    currentInt = (Integer) currentValues[i];
                                    if (intValue < currentInt) {
                                        output[i] = intValue;
                                    } else {
                                        output[i] = currentInt;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                intValue = arguments.getInteger(valueFields[i]);
                                output[i] = intValue + ((Integer) currentValues[i]).intValue();
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = ((Integer) currentValues[i] + 1);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Timestamps share the long branch; their slots were seeded as Long in initValues.
                case Constanta.LONG:
                case Constanta.TIMESTAMP:
                    long nilai;
                    switch (operations[i]) {
                        case MAX:
                            // Same fallback as initValues: decimal text is parsed as a double and
                            // truncated.
                            try {
                                nilai = arguments.getLong(valueFields[i]);
                            } catch (Exception e) {
                                nilai = (long) Double.parseDouble(arguments.getString(valueFields[i]));
                            }
                            output[i] = getMaxValue(nilai, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            try {
                                nilai = arguments.getLong(valueFields[i]);
                            } catch (Exception e) {
                                nilai = (long) Double.parseDouble(arguments.getString(valueFields[i]));
                            }
                            output[i] = getMinValue(nilai, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            try {
                                nilai = arguments.getLong(valueFields[i]);
                            } catch (Exception e) {
                                nilai = (long) Double.parseDouble(arguments.getString(valueFields[i]));
                            }
                            output[i] = nilai + (Long) currentValues[i];
                            break;
                        case COUNT:
                            // COUNT slots for LONG and TIMESTAMP were seeded as 1L, so the cast to
                            // Long holds.
                            output[i] = ((Long) currentValues[i] + 1);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                nilai = arguments.getLong(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = nilai;
                                } else {
                                    long currentValue = (Long) currentValues[i];
                                    if (nilai > currentValue) {
                                        output[i] = nilai;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                nilai = arguments.getLong(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = nilai;
                                } else {
                                    long currentValue = (Long) currentValues[i];
                                    if (nilai < currentValue) {
                                        output[i] = nilai;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                // Reads the column with getLong alone, without the double fallback
                                // used by MAX, MIN and SUM.
                                output[i] = (nilai = (Long) arguments.getLong(valueFields[i])) + (Long) currentValues[i];
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = ((Long) currentValues[i] + 1);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Float slots, updated with float arithmetic.
                case Constanta.FLOAT:
                    Float currentFloat;
                    float fl;

                    switch (operations[i]) {
                        case MAX:
                            fl = arguments.getFloat(valueFields[i]);
                            output[i] = getMaxValue(fl, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            fl = arguments.getFloat(valueFields[i]);
                            output[i] = getMinValue(fl, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            fl = (Float) arguments.getFloat(valueFields[i]);
                            output[i] = fl + (Float) currentValues[i];
                            break;
                        case COUNT:
                            // Float counts round at float precision: once the total reaches
                            // 16777216, adding 1.0F no longer changes it.
                            output[i] = ((Float) currentValues[i] + 1.0F);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                fl = arguments.getFloat(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = fl;
                                } else {
                                    currentFloat = (Float) currentValues[i];
                                    if (fl > currentFloat) {
                                        output[i] = fl;
                                    } else {
                                        output[i] = currentFloat;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                fl = arguments.getFloat(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = fl;
                                } else {
                                    currentFloat = (Float) currentValues[i];
                                    if (fl < currentFloat) {
                                        output[i] = fl;
                                    } else {
                                        output[i] = currentFloat;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                fl = (Float) arguments.getFloat(valueFields[i]);
                                output[i] = (fl + (Float) currentValues[i]);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = ((Float) currentValues[i] + 1.0F);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Double slots follow the same pattern with double arithmetic.
                case Constanta.DOUBLE:
                    double currentDouble;
                    double db;
                    switch (operations[i]) {
                        case MAX:
                            db = arguments.getDouble(valueFields[i]);
                            output[i] = getMaxValue(db, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            db = arguments.getDouble(valueFields[i]);
                            output[i] = getMinValue(db, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            db = (Double) arguments.getDouble(valueFields[i]);
                            output[i] = db + (Double) currentValues[i];
                            break;
                        case COUNT:
                            output[i] = ((Double) currentValues[i] + 1.0);
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                db = arguments.getDouble(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = db;
                                } else {
                                    currentDouble = (Double) currentValues[i];
                                    if (db > currentDouble) {
                                        output[i] = db;
                                    } else {
                                        output[i] = currentDouble;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                db = arguments.getDouble(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = db;
                                } else {
                                    currentDouble = (Double) currentValues[i];
                                    if (db < currentDouble) {
                                        output[i] = db;
                                    } else {
                                        output[i] = currentDouble;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                db = (Double) arguments.getDouble(valueFields[i]);
                                output[i] = db + (Double) currentValues[i];
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = ((Double) currentValues[i] + 1.0);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Text and date slots: MAX and MIN go through getMaxValue and getMinValue, SUM and
                // AVG are reparsed on every update, and the counts add to a Long.
                case Constanta.STRING:
                case Constanta.DATE:
                    String text;
                    String currentText;
                    switch (operations[i]) {
                        case MAX:
                            // When inTypes marks the input column as STRING or OBJECT, the
                            // comparison is lexical, so "9" ranks above "10". Otherwise both sides
                            // are parsed as numbers.
                            output[i] = getMaxValue(arguments.getString(valueFields[i]), currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            output[i] = getMinValue(arguments.getString(valueFields[i]), currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            // Both the new text and the stored slot, whether the seeded text or an
                            // earlier Double, go through getDoubleValue, so the slot becomes a
                            // Double. Text that does not parse throws and ends the record through
                            // operate's error path.
                            text = arguments.getString(valueFields[i]).toString();
                            currentText = currentValues[i].toString();
                            output[i] = getDoubleValue(text, 0.0) + getDoubleValue(currentText, 0.0);
                            break;
                        case COUNT:
                            // initValues seeds text and date counts as Long, so the count grows as
                            // a Long even though the column is text.
                            output[i] = (Long) currentValues[i] + 1L;
                            break;
                        case MAXCONDITION:
                            if (isOk(arguments, i)) {
                                String newValue = arguments.getString(valueFields[i]).toString();
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    String currentValue = (String) currentValues[i];
                                    // The comparison is lexical regardless of inTypes, unlike MAX:
                                    // "b" replaces "a" here.
                                    if (newValue.compareTo(currentValue) > 0) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MINCONDITION:
                            if (isOk(arguments, i)) {
                                String newValue = arguments.getString(valueFields[i]);
                                if (currentValues[i] == null) {
                                    output[i] = newValue;
                                } else {
                                    String currentValue = (String) currentValues[i];
                                    if (newValue.compareTo(currentValue) < 0) {
                                        output[i] = newValue;
                                    } else {
                                        output[i] = currentValue;
                                    }
                                }
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                text = arguments.getString(valueFields[i]).toString();
                                currentText = currentValues[i].toString();
                                output[i] = getDoubleValue(text, 0.0) + getDoubleValue(currentText, 0.0);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = (Long) currentValues[i] + 1L;
                            } else {
                                output[i] = (Long) currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            concatCount++;
                            output[i] = buffer.toString();
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
                    break;
                // Other types: slots are compared and summed through their text.
                default:
                    String str = arguments.getString(valueFields[i]);
                    // The stored slot as text, or null when nothing is stored yet.
                    String old = currentValues[i] == null ? null : currentValues[i].toString();
                    switch (operations[i]) {
                        case MAX:
                            output[i] = getMaxValue(str, currentValues[i], inTypes[currentColumn]);
                            break;
                        case MIN:
                            output[i] = getMinValue(str, currentValues[i], inTypes[currentColumn]);
                            break;
                        case SUM:
                        case AVG:
                            // Both sides go through getLongValue with 0 as the fallback, and the
                            // total is stored as text. "5" plus "abc" gives "5", and "2.5" counts
                            // as 0 because parseLong rejects decimals.
                            long d = getLongValue(str, 0);
                            long od = getLongValue(old, 0);
                            str = String.valueOf(d + od);
                            output[i] = str;
                            break;
                        case COUNT:
                            output[i] = ((Long) currentValues[i] + 1);
                            break;
                        case MAXCONDITION:
                            // Compares the new text with the stored slot's text lexically. The
                            // result is stored as text even when the seed was a Long.
                            if (!isOk(arguments, i)) {
                                output[i] = currentValues[i];
                            } else if (str.compareTo(old) > 0) {
                                output[i] = str;
                            } else {
                                output[i] = old;
                            }
                            break;
                        case MINCONDITION:
                            if (!isOk(arguments, i)) {
                                output[i] = currentValues[i];
                            } else if (str.compareTo(old) < 0) {
                                output[i] = str;
                            } else {
                                output[i] = old;
                            }
                            break;
                        // Only passing records change the text total; rejected ones keep the
                        // stored slot untouched.
                        case SUMCONDITION:
                            if (isOk(arguments, i)) {
                                d = getLongValue(str, 0);
                                od = getLongValue(old, 0);
                                str = String.valueOf(d + od);
                                output[i] = str;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        // Counts were seeded as Long by the default branch of initValues.
                        case COUNTCONDITION:
                            if (isOk(arguments, i)) {
                                output[i] = ((Long) currentValues[i] + 1);
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case PREACCUMULATION:
                        case COUNTDISTINCT:
                        case PRERANKING:
                            String input = String.valueOf(arguments.getString(valueFields[i]));
                            String current = String.valueOf(currentValues[i]);
                            StringBuilder buffer = new StringBuilder(current);
                            buffer.append("Ò");
                            buffer.append(input);
                            output[i] = buffer.toString();
                            concatCount++;
                            break;
                        case CONDITIONPRE:
                            if (isOk(arguments, i)) {
                                String newValue = String.valueOf(arguments.getString(valueFields[i]));
                                if (currentValues[i] != null) {
                                    String currentValue = currentValues[i].toString();
                                    buffer = new StringBuilder(currentValue);
                                    buffer.append("Ò");
                                    buffer.append(newValue);
                                    output[i] = buffer.toString();
                                } else {
                                    output[i] = newValue;
                                }
                                concatCount++;
                            } else {
                                output[i] = currentValues[i];
                            }
                            break;
                        case MAXCALCULATION:
                            Double calc = calculate(arguments, i);
                            double tmpCalc = calc;
                            double cmpCalc = (Double) currentValues[i];
                            if (tmpCalc > cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case MINCALCULATION:
                            calc = calculate(arguments, i);
                            tmpCalc = calc;
                            cmpCalc = (Double) currentValues[i];
                            if (tmpCalc < cmpCalc) {
                                output[i] = tmpCalc;
                            } else {
                                output[i] = cmpCalc;
                            }
                            break;
                        case SUMCALCULATION:
                            calc = calculate(arguments, i);
                            output[i] = (calc + (Double) currentValues[i]);
                            break;
                    }
            }
        }
        return output;
    }

    /**
     * Returns whichever of input and current ranks higher, keeping current on a tie. For STRING
     * and OBJECT input types, the text forms are compared lexically; for any other type, both are
     * parsed as doubles. When either side fails to parse, the catch leaves ret as input, so the
     * newer value wins: with a numeric type, input "abc" against current "5" returns "abc".
     */
    public Comparable getMaxValue(Comparable input, Comparable current, byte intype) {
        Comparable ret = input;
        if ((intype == Constanta.STRING) || (intype == Constanta.OBJECT)) {
            // Example: input "10" against current "9" keeps "9" here, since '1' sorts before '9'.
            int compVal = input.toString().compareTo(current.toString());
            if (compVal > 0) {
                ret = input;
            } else {
                ret = current;
            }
        } else {
            String inputText = input.toString();
            String currentText = current.toString();
            // Numeric comparison: input "10" against current "9" returns input, the opposite of
            // the lexical branch.
            try {
                double in = Double.parseDouble(inputText);
                double cm = Double.parseDouble(currentText);
                if (in > cm) {
                    ret = input;
                } else {
                    ret = current;
                }
            } catch (Exception e) {
            }

        }
        return ret;
    }

    /**
     * Mirror of getMaxValue: returns the lower-ranking value, keeps current on a tie, and returns
     * input when either side fails to parse as a number.
     */
    public Comparable getMinValue(Comparable input, Comparable current, byte intype) {
        Comparable ret = input;
        if ((intype == Constanta.STRING) || (intype == Constanta.OBJECT)) {
            int compVal = input.toString().compareTo(current.toString());
            if (compVal < 0) {
                ret = input;
            } else {
                ret = current;
            }
        } else {
            String inputText = input.toString();
            String currentText = current.toString();
            try {
                double in = Double.parseDouble(inputText);
                double cm = Double.parseDouble(currentText);
                if (in < cm) {
                    ret = input;
                } else {
                    ret = current;
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Parses a whole number and returns ret on any failure, including null and decimal text: "42"
     * gives 42, while "4.2" and null give ret.
     */
    public long getLongValue(String value, long ret) {
        long hasil = ret;
        try {
            hasil = Long.parseLong(value);
        } catch (Exception e) {
        }
        return hasil;
    }

    /**
     * Parses value with Double.parseDouble and passes any failure on: text that is not a number
     * throws NumberFormatException, and null throws NullPointerException. Callers in updateValues
     * rely on operate to turn such a failure into its error message.
     */
    public double getDoubleValue(String value, double ret) {
        double hasil = ret;
        hasil = Double.parseDouble(value);
        return hasil;
    }

    /**
     * Same parse as getDoubleValue, but any failure, null included, returns ret instead of
     * throwing.
     */
    public double getDoubleValueOrg(String value, double ret) {
        double hasil = ret;
        try {
            hasil = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return hasil;
    }

    /**
     * Values without a condition tree, whether marked "-" or beyond the list, always pass. This
     * makes the CONDITION operations act like their plain forms.
     */
    protected boolean isOk(TupleEntry in, int expressionIndex) {
        boolean out = false;
        BoolExpressionTree tree = null;
        // The size check lets the condition list be shorter than valueFields, or empty when no
        // conditions were given.
        if (conditionTrees.size() > expressionIndex) {
            tree = (BoolExpressionTree) conditionTrees.get(expressionIndex);
        }
        if (tree == null) {
            return true;
        }
        // The map built for this index in the constructor, the same one its tree was created with.
        Map compareMap = (Map) conditionMaps.get(expressionIndex);
        boolean result = BoolExpressionTree.evaluateTree(tree, in, this.inTypes, this.arrayFields, compareMap);
        if (result) {
            out = true;
        }
        return out;
    }

    /**
     * Evaluates the arithmetic expression for a value column against the record and returns its
     * result as a double. A missing expression returns 0, and so does an expression whose
     * evaluation throws, so a failing calculation counts as 0.0 in the max, min or sum it feeds.
     */
    protected double calculate(TupleEntry in, int expressionIndex) {
        ExpressionTree tree = null;
        if (expressionTrees.size() > expressionIndex) {
            tree = (ExpressionTree) expressionTrees.get(expressionIndex);
        }
        // A dash entry, or a list shorter than valueFields, leaves no tree here.
        if (tree == null) {
            return 0;
        }
        double result = 0;
        try {
            result = ExpressionTree.evaluateTree(tree, in);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds the location suffix for error messages: the input field at currentColumn, the current
     * label, the output field at outputIndex, and the assembly name. Example shape: " at
     * aggregation [amount]->total->[sum_amount] of assembly 'orders'".
     */
    public String getProcComb(TupleEntry tupleEntry) {
        String name = this.getLabel();
        // A leading COM_ is stripped from the label, so COM_orders is reported as orders.
        if (name.substring(0, 4).equals("COM_")) {
            name = name.substring(4);
        }

        // Field names come from the text form of the argument fields with double and single quotes
        // removed, then split on commas so they can be indexed by argument position.
        String fieldsText = tupleEntry.getFields().toString();
        String noDoubleQuotes = fieldsText.replace("\"", "");
        String noQuotes = noDoubleQuotes.replace("'", "");

        String[] inputFields = noQuotes.split(",");

        // Output names come from the declared fields in the same way and are indexed by
        // outputIndex.
        fieldsText = getFieldDeclaration().toString();
        noDoubleQuotes = fieldsText.replace("\"", "");
        noQuotes = noDoubleQuotes.replace("'", "");

        String[] outputFields = noQuotes.split(",");
        String msg = " at aggregation [" + inputFields[currentColumn] + "]->" +
                currentLabel + "->[" +
                outputFields[outputIndex] + "] of assembly '" +
                name + "'";
        return msg;
    }

    /**
     * Partial results keyed by KeyGroup, each value a slot array of length valueFields.length.
     * operate adds and replaces entries, the private flush emits and clears them, and cleanup
     * clears whatever remains.
     */
    private HashMap groups = new HashMap();
}
