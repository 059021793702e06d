/*
 * Holds the state and helpers shared by the aggregators: a running output value, a row counter, a
 * condition string with its field names and type codes, and a boolean tree and compare map that
 * isOk passes to BoolExpressionTree.evaluateTree to decide whether a tuple qualifies. add combines
 * a running value with one tuple field according to a type code, and getFromTupleEntry reads a
 * single field as a typed value. decodeCondition turns placeholder words back into punctuation.
 * getInputInfo, getOutputInfo and getAggProc build the location text that subclasses append to
 * error messages, so the field indexes, output fields, label and owning operation must be set
 * before an error can be reported.
 */
package cascading.solusi247.aggregator;

import cascading.operation.BaseOperation;
import cascading.solusi247.transform.branch.BoolExpressionTree;
import cascading.solusi247.transform.branch.BoolTreeElement;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.tuple.Fields;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseAggregation implements Serializable {

    /**
     * Running aggregate value, read and replaced by subclasses through getOutput and setOutput; it
     * is package-visible and starts as null.
     */
    Comparable output;
    /**
     * Number of rows folded in so far; CalculationAverage divides by it, and CalculationMax and
     * CalculationMin treat zero as "no row seen yet".
     */
    private long rowCount = 0;
    /**
     * Type code given to the four-argument constructor or setType; add and getFromTupleEntry take
     * their type as a parameter and do not read this field.
     */
    private int type = 0;
    private String condition = "";
    /**
     * Per-field type codes handed to evaluateTree by isOk, paired by position with arrayField.
     */
    private byte types[];
    /**
     * Type codes 0 to 8 used by add, getFromTupleEntry and zeroFor; any other value reaches their
     * default branches.
     */
    public static final int STRING = 0;
    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int INT = 3;
    public static final int LONG = 4;
    public static final int FLOAT = 5;
    public static final int DOUBLE = 6;
    public static final int DATE = 7;
    public static final int TIMESTAMP = 8;
    /**
     * Reset to true at the start of add and getFromTupleEntry.
     */
    private boolean success = true;
    // this map is used for condition
    @SuppressWarnings("unchecked")
    private Map compareMap = new HashMap();
    /**
     * Field names handed to evaluateTree by isOk; the four-argument constructor fills it by
     * splitting on commas.
     */
    private String[] arrayField;
    boolean enabled = true;
    /**
     * Tree evaluated by isOk; it stays null until setBoolTreeExpression is called.
     */
    private BoolExpressionTree boolTreeExpression;
    // this object represents a tree of expression
    private ExpressionTree expressionTree = null;
    // index of input field
    private int inputFieldIndex;
    // index of output of aggregator
    private int outputFieldIndex;
    // output field of function
    private Fields outputFields;
    /**
     * Owning operation; getAggProc casts it to BaseOperation247 to read its label, so it must be
     * that type by the time an error is reported.
     */
    private BaseOperation baseOperation;
    /**
     * Aggregator label, shown between the input and output field names in getAggProc.
     */
    private String label;

    public ExpressionTree getExpressionTree() {
        return expressionTree;
    }

    public void setExpressionTree(ExpressionTree expressionTree) {
        this.expressionTree = expressionTree;
    }

    public Fields getOutputFields() {
        return outputFields;
    }

    public void setOutputFields(Fields outputFields) {
        this.outputFields = outputFields;
    }

    public int getInputFieldIndex() {
        return inputFieldIndex;
    }

    public void setInputFieldIndex(int inputFieldIndex) {
        this.inputFieldIndex = inputFieldIndex;
    }

    public int getOutputFieldIndex() {
        return outputFieldIndex;
    }

    public void setOutputFieldIndex(int outputFieldIndex) {
        this.outputFieldIndex = outputFieldIndex;
    }

    public void setBaseOperation(BaseOperation baseOperation) {
        this.baseOperation = baseOperation;
    }

    public BaseOperation getBaseOperation() {
        return baseOperation;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setArrayField(String fieldnames[]) {
        this.arrayField = fieldnames;
    }

    public void setBoolTreeElement(BoolTreeElement element) {
    }

    public void setBoolTreeExpression(BoolExpressionTree expresion) {
        this.boolTreeExpression = expresion;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Subclasses call this before each evaluation with their own per-instance map, replacing the
     * map created here.
     */
    @SuppressWarnings("unchecked")
    public void setCompareMap(Map compareMap) {
        this.compareMap = compareMap;
    }

    public void setOutput(Comparable output) {
        this.output = output;
    }

    public BaseAggregation() {
        super();
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public byte[] getTypes() {
        return types;
    }

    public void setTypes(byte[] types) {
        this.types = types;
    }

    /**
     * Leaves arrayField null and type at its default of STRING (0).
     */
    public BaseAggregation(String condition, byte[] types) {
        this();
        this.types = types;
        this.condition = condition;
    }

    /**
     * Field names are split on commas, so "a,b" gives ["a","b"]; a null fieldNames throws
     * NullPointerException.
     */
    public BaseAggregation(String condition, String fieldNames, byte[] types, int type) {
        this();
        this.condition = condition;
        this.arrayField = fieldNames.split(",");
        this.types = types;
        this.type = type;
    }

    public Comparable getOutput() {
        return output;
    }

    public void incRowCount() {
        rowCount++;
    }

    /**
     * Adds a count from another partial result, so partial results can be merged.
     */
    public void addRowCnt(long rowCount) {
        this.rowCount += rowCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void resetRowCount() {
        rowCount = 0;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns a new combined value and does not change output; callers store it. For INT with op1
     * = Integer 5 and a field "3", the result is Integer 8. op1 must be the wrapper class that
     * matches type, or the cast in its case throws ClassCastException. A null op1 fails at
     * toString before any case runs.
     */
    public Comparable add(Comparable op1, TupleEntry fields, int index, int type) {
        success = true;
        
        // An empty running value becomes a zero of the aggregated type, which the STRING case then
        // parses as 0.
        if (op1.toString().equals("")) op1=zeroFor(type);
            
        Comparable op3;
        // The STRING case parses both sides as doubles and returns a Double: "2.5" plus "1" gives
        // 3.5. A non-numeric text throws NumberFormatException.
        switch (type) {
            case STRING:

                double op3sum = Double.parseDouble(op1.toString()) + Double.parseDouble(fields.getString(index));
                op3 = new Double(op3sum);

                break;
            case BYTE:
 
                // The sum is computed as an int and then narrowed, so it wraps: 120 + 10 = 130
                // becomes -126.
                int op3int = fields.getInteger(index) + ((Byte) op1).byteValue();
                op3 = new Byte((byte) op3int);
               
                break;
            case SHORT:
  
                // Narrowing to short wraps in the same way: 32767 + 1 becomes -32768.
                op3int = fields.getInteger(index) + ((Short) op1).shortValue();
                op3 = new Short((short) op3int);
               
                break;
            case INT:
     
                // Integer overflow wraps silently; no widening to long happens here.
                op3int = fields.getInteger(index) + ((Integer) op1).intValue();
                op3 = new Integer(op3int);
                
                break;
            case LONG:
      
                long op3long = fields.getLong(index) + ((Long) op1).longValue();
                op3 = new Long(op3long);
      
                break;
            case FLOAT:
      
                float op3float = fields.getFloat(index) + ((Float) op1).floatValue();
                op3 = new Float(op3float);
               
                break;
            case DOUBLE:
    
                double op3double = fields.getDouble(index) + ((Double) op1).doubleValue();
                op3 = new Double(op3double);
        
                break;
            case DATE:

                // DATE and TIMESTAMP ignore op1 and return only the parsed field value, which is
                // null when parsing fails.
                String sdate = fields.getString(Integer.valueOf(index));
                op3 = parseDate(sdate, "yyyy/MM/dd");

                break;
            case TIMESTAMP:

                String sts = fields.getString(index);
                // This pattern selects the branch of parseTimestamp that reads year, month and day
                // at characters 0-4, 5-7 and 8-10.
                op3 = parseTimestamp(sts, "YYYY/MM/DD HH:MI:SS");

                break;
            default:

                // Unknown type codes concatenate the two texts: "ab" and "c" give "abc".
                op3 = op1.toString()+fields.getString(Integer.valueOf(index));
      
        }
        return op3;
    }
    /**
     * Reads one field as the wrapper that matches type. BYTE and SHORT read an int and narrow it,
     * so 300 read as BYTE gives 44. DATE and TIMESTAMP return the field as a Long. STRING and
     * unknown codes return the field's string.
     */
    public Comparable getFromTupleEntry(TupleEntry fields, int index, int type) {
        success = true;
        
        switch (type) {
            case BYTE:
                int op3int = fields.getInteger(index);
                Byte op3byte = new Byte((byte) op3int);
                return op3byte;
            case SHORT:
                op3int = fields.getInteger(index);
                Short op3short = new Short((short) op3int);
                return op3short;
            case INT:
                op3int = fields.getInteger(index);
                Integer op3integer = new Integer(op3int);
                return op3integer;
            case LONG:
                long op3long = fields.getLong(index);
                Long op3Long = new Long(op3long);
                return op3Long;
            case FLOAT:
                float op3float = fields.getFloat(index);
                Float op3Float = new Float(op3float);
                return op3Float;
            case DOUBLE:
                // Only DOUBLE catches a failed conversion; the break leads to the string return at
                // the end. Other types pass conversion exceptions to the caller.
                try {
                    double op3double = fields.getDouble(index);
                    Double op3Double = new Double(op3double);
                    return op3Double;
                } catch (Exception ex) {
                    // not a number: fall back to the string value
                    break;
                }
            case DATE:
                Long op3date = fields.getLong(index);
                return op3date;
            case TIMESTAMP:
                Long op3ts = fields.getLong(index);
                return op3ts;
            default:
                break;
        }
        return fields.getString(index);
    }
    
    /**
     * STRING, INT, DATE, TIMESTAMP and unknown codes all get Integer 0. For STRING, its text "0"
     * parses to 0.0; for DATE and TIMESTAMP the value is never read.
     */
    private static Comparable zeroFor(int type) {
        switch (type) {
            case BYTE: return Byte.valueOf((byte) 0);
            case SHORT: return Short.valueOf((short) 0);
            case LONG: return Long.valueOf(0L);
            case FLOAT: return Float.valueOf(0f);
            case DOUBLE: return Double.valueOf(0d);
            default: return Integer.valueOf(0);
        }
    }

    /**
     * A new SimpleDateFormat is built on each call. Any parse failure, including null input, is
     * caught and gives a null result.
     */
    private static java.util.Date parseDate(String sDate,String pattern) {
        java.util.Date dDate=null;
        
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        try {
            dDate= sdf.parse(sDate);
        } catch (Exception ex) {
            
        }
        return dDate;
    }
 
    /**
     * Cuts fixed character positions chosen by a pattern that is compared case-insensitively; any
     * unlisted pattern uses the DD/MM/YYYY layout. A part that is not a number becomes 0. Input
     * too short for its substrings throws, and the catch returns null.
     */
    private static Timestamp parseTimestamp(String sDate,String pattern) {
        int year,month,day,hour,minute,second;
        
        try {
            if(pattern.toUpperCase().equals("DD/MM/YYYY HH:MI:SS") || pattern.toUpperCase().equals("DD-MM-YYYY HH:MI:SS")) {  
                // Separator characters sit at 2, 5, 10, 13 and 16 and are skipped, not checked, so
                // any single character works as a separator.
                day = parseIntOrZero(sDate.substring(0, 2));
                month = parseIntOrZero(sDate.substring(3, 5));
                year = parseIntOrZero(sDate.substring(6, 10));
                hour = parseIntOrZero(sDate.substring(11, 13));
                minute = parseIntOrZero(sDate.substring(14, 16));
                second = parseIntOrZero(sDate.substring(17, 19));                
            } else if(pattern.toUpperCase().equals("YYYY/MM/DD HH:MI:SS") || pattern.toUpperCase().equals("YYYY-MM-DD HH:MI:SS")) {  
                year = parseIntOrZero(sDate.substring(0, 4));
                month = parseIntOrZero(sDate.substring(5, 7));
                day = parseIntOrZero(sDate.substring(8, 10));
                hour = parseIntOrZero(sDate.substring(11, 13));
                minute = parseIntOrZero(sDate.substring(14, 16));
                second = parseIntOrZero(sDate.substring(17, 19));                
            } else if(pattern.toUpperCase().equals("YYYYMMDD HH:MI:SS")) {  
                // Compact forms have no date separators, so the time starts at character 9 instead
                // of 11.
                year = parseIntOrZero(sDate.substring(0, 4));
                month = parseIntOrZero(sDate.substring(4, 6));
                day = parseIntOrZero(sDate.substring(6, 8));
                hour = parseIntOrZero(sDate.substring(9, 11));
                minute = parseIntOrZero(sDate.substring(12, 14));
                second = parseIntOrZero(sDate.substring(15, 17));                
            } else if(pattern.toUpperCase().equals("DDMMYYYY HH:MI:SS")) {  
                day = parseIntOrZero(sDate.substring(0, 2));
                month = parseIntOrZero(sDate.substring(2, 4));
                year = parseIntOrZero(sDate.substring(4, 8));
                hour = parseIntOrZero(sDate.substring(9, 11));
                minute = parseIntOrZero(sDate.substring(12, 14));
                second = parseIntOrZero(sDate.substring(15, 17));                
            } else {  // default DD/MM/YYYY HH:MI:SS
                day = parseIntOrZero(sDate.substring(0, 2));
                month = parseIntOrZero(sDate.substring(3, 5));
                year = parseIntOrZero(sDate.substring(6, 10));
                hour = parseIntOrZero(sDate.substring(11, 13));
                minute = parseIntOrZero(sDate.substring(14, 16));
                second = parseIntOrZero(sDate.substring(17, 19));                
            }            
            // The deprecated Timestamp constructor takes year minus 1900 and a zero-based month,
            // hence the offsets; nanoseconds are always 0.
            Timestamp ts = new Timestamp(year-1900, month-1, day, hour, minute, second, 0);
            
            return ts;
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Integer.parseInt does not trim, so "07" gives 7 but " 7" gives 0, as does null or an empty
     * string.
     */
    private static int parseIntOrZero(String text) {
        int val;
        
        try {
            val = Integer.parseInt(text);            
        } catch (Exception ex) {
            val = 0;
        }
        
        return val;
    }
    
    /**
     * Evaluates the condition tree against one tuple using the state set through
     * setBoolTreeExpression, setTypes, setArrayField and setCompareMap.
     */
    protected boolean isOk(TupleEntry fields) {
        boolean b = false;
        if (BoolExpressionTree.evaluateTree(this.boolTreeExpression, fields, this.types, this.arrayField, this.compareMap)) {
            b = true;
        }
        return b;
    }

    /**
     * Replaces each placeholder word with its character in a fixed order, for example "aeql_sign5"
     * gives "a=5" and "xcom_signy" gives "x,y". Each replacement inserts one punctuation
     * character, so a later step cannot form a new placeholder. Both str_sign and star_sign become
     * '*', and null becomes an empty string.
     */
    public String decodeCondition(String str) {
        String result = str;
        if (result == null) {
            result = "";
        }
        if (result.contains("dlr_sign")) {
            result = result.replace("dlr_sign", "$");
        }
        if (result.contains("eql_sign")) {
            result = result.replace("eql_sign", "=");
        }
        if (result.contains("str_sign")) {
            result = result.replace("str_sign", "*");
        }
        if (result.contains("hek_sign")) {
            result = result.replace("hek_sign", "#");
        }
        if (result.contains("ksb_sign")) {
            result = result.replace("ksb_sign", "[");
        }
        if (result.contains("kst_sign")) {
            result = result.replace("kst_sign", "]");
        }
        if (result.contains("kkb_sign")) {
            result = result.replace("kkb_sign", "{");
        }
        if (result.contains("kkt_sign")) {
            result = result.replace("kkt_sign", "}");
        }
        if (result.contains("pcs_sign")) {
            result = result.replace("pcs_sign", "%");
        }
        if (result.contains("com_sign")) {
            result = result.replace("com_sign", ",");
        }
        if (result.contains("ecx_sign")) {
            result = result.replace("ecx_sign", "!");
        }
        if (result.contains("pip_sign")) {
            result = result.replace("pip_sign", "|");
        }
        if (result.contains("cap_sign")) {
            result = result.replace("cap_sign", "^");
        }
        if (result.contains("slh_sign")) {
            result = result.replace("slh_sign", "/");
        }
        if (result.contains("obr_sign")) {
            result = result.replace("obr_sign", "(");
        }
        if (result.contains("cbr_sign")) {
            result = result.replace("cbr_sign", ")");
        }
        if (result.contains("sps_sign")) {
            result = result.replace("sps_sign", " ");
        }
        if (result.contains("lt_sign")) {
            result = result.replace("lt_sign", "<");
        }
        if (result.contains("gt_sign")) {
            result = result.replace("gt_sign", ">");
        }
        if (result.contains("at_sign")) {
            result = result.replace("at_sign", "@");
        }
        if (result.contains("til_sign")) {
            result = result.replace("til_sign", "~");
        }
        if (result.contains("ptk_sign")) {
            result = result.replace("ptk_sign", "'");
        }
        if (result.contains("ttk_sign")) {
            result = result.replace("ttk_sign", ".");
        }
        if (result.contains("dpt_sign")) {
            result = result.replace("dpt_sign", ":");
        }
        if (result.contains("que_sign")) {
            result = result.replace("que_sign", "?");
        }
        if (result.contains("amp_sign")) {
            result = result.replace("amp_sign", "&");
        }
        if (result.contains("plus_sign")) {
            result = result.replace("plus_sign", "+");
        }
        if (result.contains("min_sign")) {
            result = result.replace("min_sign", "-");
        }
        if (result.contains("star_sign")) {
            result = result.replace("star_sign", "*");
        }
        return result;
    }
    
    public String getInputInfo(TupleEntry entry) {
        String fieldName[];

        // Quotes are removed and the fields' text is split on commas, so the name picked by
        // inputFieldIndex is plain text. An index beyond the split parts throws
        // ArrayIndexOutOfBoundsException.
        String outputStr = entry.getFields().toString();
        outputStr = outputStr.replace("\"", "");
        outputStr = outputStr.replace("'", "");
        fieldName = outputStr.split(",");

        String info = "[" + fieldName[inputFieldIndex] + "]";
        
        return info;
    }

    public String getOutputInfo() {
        String fieldName[];

        // Works like getInputInfo but on outputFields, which must be set first or toString throws
        // NullPointerException.
        String outputStr = getOutputFields().toString();
        outputStr = outputStr.replace("\"", "");
        outputStr = outputStr.replace("'", "");        
        fieldName = outputStr.split(",");

        String info = "[" + fieldName[outputFieldIndex] + "]";
        
        return info;
     }

    public String getAggProc(TupleEntry entry) {
        // An "AGG_" prefix is stripped, so "AGG_sales" becomes "sales". The result reads " at
        // aggregation [in]->label->[out] of assembly 'sales'".
        String assemblyName = ((cascading.solusi247.operation.BaseOperation247) this.getBaseOperation()).getLabel();
        if (assemblyName.startsWith("AGG_")) {
            assemblyName = assemblyName.substring(4);
        }

        String info =
                " at aggregation " + getInputInfo(entry) + "->" + this.getLabel() + "->" + getOutputInfo() +
                            " of assembly '" + assemblyName + "'";
        
        return info;
    }
}
