/*
 * Removes a tuple when a boolean expression over several conditions is true. Each condition tests
 * one argument field against the set of keys read from a reference file on the Hadoop file system.
 * The constructors store parallel per-condition arrays, map the operator strings to codes and load
 * every reference file into a key map at once. For each tuple, isRemove resolves field positions
 * on its first call, scores each condition as t or f, and writes brackets, negations and
 * connectors into a short token string. evaluateExpression reduces that string to one answer,
 * while input and kept-tuple counts build up per instance until cleanup reports them as counters.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Filter;
import cascading.operation.FilterCall;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.refference.ReffRecord;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.TupleEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class RemoveFilterFromFileRef extends BaseOperation247 implements Filter {

    /**
     * Per-condition bracket and negation tokens. Only an exact "(", ")" or "Not" has any effect
     * and anything else counts as absent, so each condition can open or close at most one bracket.
     */
    private String[] openParens;
    private String[] closeParens;
    private String[] notFlags;

    /**
     * Parallel arrays indexed by condition: field name, operator text, encoded reference-file
     * spec, and the keys loaded from that file, whose map values are unused empty strings.
     */
    private String[] fieldNames;
    private String[] compareOps;
    private String[] fileRefs;
    private Map[] valueSets;

    /**
     * Connector after condition i, joining it to condition i+1. Only "AND" and "OR" are
     * recognised; any other text adds nothing to the expression.
     */
    private String[] connectors;

    /**
     * Tuple positions of fieldNames, filled from the first tuple this instance sees while
     * indexPending is true, then reused.
     */
    private int[] fieldIndices;
    /**
     * Optional column types, read by tuple position rather than condition index in getObjectAt.
     * They stay null unless the eight-argument constructor is used.
     */
    private byte[] fieldTypes;
    private int[] opCodes;
    private boolean indexPending = true;
    private boolean splitted = false;

    /**
     * inputCount counts every tuple seen; outputCount counts only those kept, where isRemove
     * returned false. Both are reset in cleanup.
     */
    private long inputCount = 0;
    private long outputCount = 0;
    private String label;
    /**
     * Defaults to Long.MAX_VALUE, so isOverGrens is false for every long until setGrens lowers it.
     */
    private long limit = Long.MAX_VALUE;

    public long getGrens() {
        return limit;
    }

    public void setGrens(long limit) {
        this.limit = limit;
    }

    /**
     * Strictly greater: with a limit of 100, record 100 is not over but 101 is.
     */
    public boolean isOverGrens(long record) {
        if (record > limit) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSplitted() {
        return splitted;
    }

    public void setSplitted(boolean splitted) {
        this.splitted = splitted;
    }

    public RemoveFilterFromFileRef() {
    }

    /**
     * Form without brackets or negations. The three token arrays are filled with empty strings so
     * the equals checks in isRemove see "no bracket, no Not" instead of failing on null.
     */
    public RemoveFilterFromFileRef(String[] fieldNames, String[] compareOps, String[] fileRefs, String[] connectors) {
        this.fieldNames = fieldNames;
        this.compareOps = compareOps;
        this.fileRefs = fileRefs;
        this.connectors = connectors;
        this.openParens = emptyTokens(this.fieldNames.length);
        this.notFlags = emptyTokens(this.fieldNames.length);
        this.closeParens = emptyTokens(this.fieldNames.length);
        this.fieldIndices = new int[this.fieldNames.length];
        // opCodes must exist before the first tuple. readFileRefs reads every reference file here
        // in the constructor, so a missing path gives an empty key set and a read error fails
        // construction.
        initOperatorCodes();
        readFileRefs();
    }

    private static String[] emptyTokens(int length) {
        String[] tokens = new String[length];
        Arrays.fill(tokens, "");
        return tokens;
    }

    /**
     * Every per-condition array must be at least fieldNames.length long, because isRemove indexes
     * each one by condition number.
     */
    public RemoveFilterFromFileRef(String[] openParens, String[] notFlags, String[] fieldNames, String[] compareOps, String[] fileRefs, String[] closeParens, String[] connectors) {
        this.fieldNames = fieldNames;
        this.compareOps = compareOps;
        this.fileRefs = fileRefs;
        this.connectors = connectors;
        this.openParens = openParens;
        this.notFlags = notFlags;
        this.closeParens = closeParens;
        this.fieldIndices = new int[this.fieldNames.length];
        initOperatorCodes();
        readFileRefs();
    }

    public RemoveFilterFromFileRef(String[] openParens, String[] notFlags,
            String[] fieldNames, String[] compareOps, String[] fileRefs,
            String[] closeParens, String[] connectors, byte[] fieldTypes) {

        this.fieldNames = fieldNames;
        this.compareOps = compareOps;
        this.fileRefs = fileRefs;
        this.connectors = connectors;
        this.openParens = openParens;
        this.notFlags = notFlags;
        this.closeParens = closeParens;
        this.fieldTypes = fieldTypes;

        this.fieldIndices = new int[this.fieldNames.length];

        initOperatorCodes();
        readFileRefs();
    }

    @Override
    public boolean isRemove(FlowProcess fp, FilterCall fc) {
        TupleEntry entry = fc.getArguments();
        Fields fields = entry.getFields();
        // Holds the same t/f result that is written into the token string for each condition.
        boolean results[] = new boolean[fieldNames.length];

        inputCount++;
        // Token string built per tuple. For example, "A and not B" in brackets, then OR C, becomes
        // "( t a n f ) o t" after trimming.
        StringBuffer s = new StringBuffer();

        // Field positions are resolved once, by case-insensitive name match, and reused for every
        // later tuple, so all tuples must share one field layout. A name with no match is refused.
        if (indexPending) {
            indexPending = false;
            Arrays.fill(this.fieldIndices, -1);

            for (int i = 0; i < fieldNames.length; i++) {

                for (int j = 0; j < fields.size(); j++) {
                    Comparable c = fields.get(j);
                    if (c.toString().equalsIgnoreCase(fieldNames[i])) {
                        this.fieldIndices[i] = j;
                        break;
                    }
                }
                if (this.fieldIndices[i] < 0)
                    throw new IllegalArgumentException("Field not found: " + fieldNames[i]);
            }

        }

        for (int i = 0; i < this.fieldIndices.length; i++) {
            results[i] = true;

            s.append(openParens[i].equals("(") ? "( " : "");
            s.append(notFlags[i].equals("Not") ? "n " : "");
            int idx = this.fieldIndices[i];
            int op = opCodes[i];
            int index = i;

            RemoveFilterFromFileRef filter = this;
            boolean result = false;
            // May be null. EQUAL and NOTEQUAL still run on a null value; the other operators skip
            // it.
            String value = entry.getString(idx);
            // EQUAL is true only when the field text is one of the keys; an empty key set gives
            // false.
            if (op == Constanta.EQUAL) {
                result = true;
                if (filter.valueSets[index].size() == 0) {
                    result = false;
                } else {
                    String a = (String) filter.valueSets[index].get(value);
                    if (a == null) {
                        result = false;
                    }
                }
            } else if (op == Constanta.NOTEQUAL) {
                // NOTEQUAL is true when the text is absent from a non-empty key set, so a null
                // field counts as not equal because no key is null. An empty set gives false.
                result = false;
                if (filter.valueSets[index].size() == 0) {
                    result = false;
                } else {
                    String a = (String) filter.valueSets[index].get(value);
                    if (a == null) {
                        result = true;
                    }
                }
            } else if (value == null) {
                // A null value matches no key for the remaining operators: result stays false
            } else if (op == Constanta.GREATER) {
                // A column typed as a number orders as a number, others as text (see
                // FilterFromFileRef.compare).
                result = filter.greaterThanAll(index, value, getObjectAt(entry, idx));
            } else if (op == Constanta.LESS) {
                result = filter.lessThanAll(index, value, getObjectAt(entry, idx));
            } else if (op == Constanta.GREATEROREQUAL) {
                result = filter.greaterOrEqualAll(index, value, getObjectAt(entry, idx));
            } else if (op == Constanta.LESSOREQUAL) {
                result = filter.lessOrEqualAll(index, value, getObjectAt(entry, idx));
            } else if (op == Constanta.ISNULL || op == Constanta.ISNOTNULL) {
                // Is Null / Is Not Null: result stays false

            } else if (op == Constanta.STARTWITH) {//start with
                // The text operators test the raw string against each key and stop at the first
                // key that is a prefix, suffix or substring. Like is a plain substring check, not
                // a pattern.
                result = filter.startsWithAny(index, value);
            } else if (op == Constanta.ENDWITH) {//end with
                result = filter.endsWithAny(index, value);
            } else if (op == Constanta.LIKE) {//contains

                result = filter.containsAny(index, value);
            }
            // Codes with no branch above, such as Is Number and Is Not Number, leave result false.
            results[i] = result;
            if (results[i] == true) {
                s.append("t ");
            } else {
                s.append("f ");
            }
            s.append(closeParens[i].equals(")") ? ") " : "");
            // Each token is one letter that differs from t, f and n, so the reducer can find
            // tokens by character position.
            s.append(connectors[i].equals("AND") ? "a " : connectors[i].equals("OR") ? "o " : "");

        }

        // true means the tuple is removed, so outputCount ends up counting the tuples that pass.
        boolean fResult = evaluateExpression(s.toString().trim());
        if(!fResult)   outputCount++;
        return fResult;

    }

    /**
     * Reduces the innermost bracket pair, splices its value back and repeats. Example: "( t o f )
     * a n f" reduces "t o f" to "t", giving "t a n f", which reduceExpression turns into "t a t"
     * and then "t", so the tuple is removed. Any final string other than "t" yields false.
     */
    private boolean evaluateExpression(String str) { //Start from the most inner brackets and work your way out
        boolean finalResult = false;
        
        String s = str.trim();
        
        boolean flag = true;
        while (flag) {
            // The last "(" opens the innermost group, and the first ")" after it closes that
            // group. An unmatched "(" ends the loop with the bracket still in the string given to
            // the final reduction.
            int posOpen = s.lastIndexOf("(");
            int posClose = s.indexOf(")", posOpen);
            if (posOpen >= 0 && posClose >= 0) {
                String sub = s.substring(posOpen + 1, posClose).trim();
                sub = reduceExpression(sub);
                s = s.substring(0, posOpen) + sub + s.substring(posClose + 1, s.length());
            } else { //No more inner brackets, evaluate what's left
                finalResult = reduceExpression(s).equals("t") ? true : false;
                flag = false;
            }
        }

        return finalResult;
    }

    /**
     * Applies all negations, then every AND, then every OR, so AND binds tighter than OR. Example:
     * "t o f a f" becomes "t o f" and then "t".
     */
    private String reduceExpression(String s) { //This method should only be called if no brackets are in the expression
        String sub = s;

        // A single token needs no reduction.
        if (s.equals("t") || s.equals("f")) {
            return s;
        }

        boolean finish = true;

        while (finish) {
            // Negations are taken from the rightmost, so "n n t" becomes "n f" and then "t". Each
            // step swaps the three characters "n x" for one letter.
            int pos = sub.lastIndexOf('n');
            if (pos >= 0) {
                int pos_end = pos + 2;
                String subSub = sub.substring(pos, pos_end + 1);

                subSub = applyOperator(subSub);
                sub = sub.substring(0, pos) + subSub + sub.substring(pos_end + 1, sub.length());
            } else {
                finish = false;
            }
        }

        finish = true;
        while (finish) {
            int posAnd = sub.indexOf("a");
            // The five-character window around the connector must reduce to one letter. If
            // applyOperator hands it back unchanged, the pass stops instead of splicing it in.
            if (posAnd >= 0 && applyOperator(sub.substring(posAnd - 2, posAnd + 3)).length() > 1) posAnd = -1;
            if (posAnd >= 0) {
                int pos_start = posAnd - 2;
                int pos_end = posAnd + 2;
                String subSub = sub.substring(pos_start, pos_end + 1);

                subSub = applyOperator(subSub);

                sub = sub.substring(0, pos_start) + subSub + sub.substring(pos_end + 1, sub.length());
            } else {
                finish = false;
            }
        }
        finish = true;

        while (finish) {
            // Same scheme for OR, run only after every AND has been reduced.
            int posOr = sub.indexOf("o");
            if (posOr >= 0 && applyOperator(sub.substring(posOr - 2, posOr + 3)).length() > 1) posOr = -1;
            if (posOr >= 0) {
                int pos_start = posOr - 2;
                int pos_end = posOr + 2;
                String subSub = sub.substring(pos_start, pos_end + 1);

                subSub = applyOperator(subSub);

                sub = sub.substring(0, pos_start) + subSub + sub.substring(pos_end + 1, sub.length());
            } else {
                finish = false;
            }
        }

        // Inside brackets, this result is spliced into the enclosing string; at top level only an
        // exact "t" counts as true.
        return sub;
    }

    /**
     * Truth table for one AND or OR connector, a bare pair read as AND, or a negation. The input
     * is trimmed before matching.
     */
    private static String applyOperator(String subSub) {
        String original = subSub;
        subSub = subSub.trim();
        if (subSub.equals("t o t")) {
            return "t";
        } else if (subSub.equals("t o f")) {
            return "t";
        } else if (subSub.equals("f o t")) {
            return "t";
        } else if (subSub.equals("f o f")) {
            return "f";
        } else if (subSub.equals("t a t")) {
            return "t";
        } else if (subSub.equals("t a f")) {
            return "f";
        } else if (subSub.equals("f a t")) {
            return "f";
        } else if (subSub.equals("f a f")) {
            return "f";
        } else if (subSub.equals("t t")) {
            return "t";
        } else if (subSub.equals("t f")) {
            return "f";
        } else if (subSub.equals("f t")) {
            return "f";
        } else if (subSub.equals("f f")) {
            return "f";
        } else if (subSub.equals("n t")) {
            return "f";
        } else if (subSub.equals("n f")) {
            return "t";
        }

        // An unrecognised window comes back untrimmed and unchanged. The AND and OR passes detect
        // this by its length being above one.
        return original;
    }

    /**
     * Converts the field at tuple position index to the Java type that fieldTypes[index] names, so
     * typed columns can be compared by value. A value that fails to convert, or an unmatched type
     * code, yields null.
     */
    public Object getObjectAt(TupleEntry entry, int index) {
        Object result = null;
        byte typeData = 0;
        try {
            // A null or too-short fieldTypes leaves typeData at 0, which is then matched against
            // the cases like any other code.
            typeData = fieldTypes[index];
        } catch (Exception e) {
        }
        switch (typeData) {
            case Constanta.STRING:
                result = entry.getString(index);
                break;
            case Constanta.BYTE:
                try {
                    // Read as an int and narrowed, so a stored 300 becomes the byte 44.
                    byte bval = (byte) entry.getInteger(index);
                    result = new Byte(bval);
                } catch (Exception e) {
                }
                break;
            case Constanta.SHORT:
                try {
                    short sval = entry.getShort(index);
                    result = new Short(sval);
                } catch (Exception e) {
                }
                break;
            case Constanta.INT:
                try {
                    int ival = entry.getInteger(index);
                    result = new Integer(ival);
                } catch (Exception e) {
                }
                break;
            case Constanta.LONG:
                try {
                    long lval = entry.getLong(index);
                    result = new Long(lval);
                } catch (Exception e) {
                }
                break;
            case Constanta.FLOAT:
                try {
                    float fval = entry.getFloat(index);
                    result = new Float(fval);
                } catch (Exception e) {
                }
                break;
            case Constanta.DOUBLE:
                try {
                    double dval = entry.getDouble(index);
                    result = new Double(dval);
                } catch (Exception e) {
                }
                break;
            case Constanta.DATE:
                try {
                    result = entry.getString(index);
                } catch (Exception e) {
                }
                break;
            case Constanta.TIMESTAMP:
                result = entry.getString(index);
                break;
            case Constanta.OBJECT:
                //raw
                result = entry.getObject(index);
                break;
            default:

                break;
        }

        return result;
    }

    /**
     * Maps each operator text, matched exactly and case-sensitively, to its Constanta code.
     * Unrecognised text keeps code 0.
     */
    private void initOperatorCodes() {
        opCodes = new int[compareOps.length];

        for (int i = 0; i < compareOps.length; i++) {
            byte code = 0;

            if (compareOps[i].equals("=")) {
                code = Constanta.EQUAL;
            } else if (compareOps[i].equals("!=")) {
                code = Constanta.NOTEQUAL;
            } else if (compareOps[i].equals(">")) {
                code = Constanta.GREATER;
            } else if (compareOps[i].equals("<")) {
                code = Constanta.LESS;
            } else if (compareOps[i].equals(">=")) {
                code = Constanta.GREATEROREQUAL;
            } else if (compareOps[i].equals("<=")) {
                code = Constanta.LESSOREQUAL;
            } else if (compareOps[i].equals("Is Null")) {
                code = Constanta.ISNULL;
            } else if (compareOps[i].equals("Is Not Null")) {
                code = Constanta.ISNOTNULL;
            } else if (compareOps[i].equals("Start With")) {
                code = Constanta.STARTWITH;
            } else if (compareOps[i].equals("End With")) {
                code = Constanta.ENDWITH;
            } else if (compareOps[i].equals("Like")) {
                code = Constanta.LIKE;
            } else if (compareOps[i].equals("Is Number")) {
                code = Constanta.ISNUMBER;
            } else if (compareOps[i].equals("Is Not Number")) {
                code = Constanta.ISNOTNUMBER;
            }
            opCodes[i] = code;
        }
    }

    /**
     * Builds one key map per condition. Each spec is decoded with Constanta.decodeSymbool and
     * split on commas into path, separator and column parts.
     */
    public void readFileRefs() {
        valueSets = new HashMap[this.fileRefs.length];
        for (int i = 0; i < this.fileRefs.length; i++) {
            String _file = fileRefs[i];
            _file = Constanta.decodeSymbool(_file);
            String[] fx = _file.split(",");
            valueSets[i] = loadRefFile(fx);
        }

    }

    /**
     * Reads the file line by line into a key set. With only a path, each whole non-blank line is a
     * key; with path and separator, column 0 is used; with three parts, the third names the
     * column. Example: "ref.txt,;,1" turns the line "a;b;c" into the key "b".
     */
    private static Map loadRefFile(String[] parameter) {
        Map tempCache = new HashMap();
        String filePath = parameter[0];
        String separator = "??";
        int columnIndex = -1;
        if (parameter.length > 3) {
            separator = ",";
            // A comma cannot be given as the second part because the spec itself is split on
            // commas, so four or more parts select a comma separator. For example, "ref.txt,,,2"
            // reads column 2.
            columnIndex = Integer.parseInt(parameter[3]);
        } else if (parameter.length == 2) {
            separator = parameter[1];
            columnIndex = 0;
        } else if (parameter.length == 3) {
            separator = parameter[1];
            columnIndex = Integer.parseInt(parameter[2]);
        }

        Configuration configuration = new Configuration();
        FileSystem fs;

        try {
            // The file system comes from a fresh default Configuration, so the path is resolved
            // against the default file system that configuration names.
            fs = FileSystem.get(configuration); // obtain hadoop file system
            Path path = new Path(filePath);

            // A missing path or a directory gives an empty map, which makes every operator on that
            // condition false.
            if (!fs.isFile(path)) {
                return tempCache;
            }

            FSDataInputStream in = fs.open(path);
            if (in != null) {
                try {
                String s = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((s = br.readLine()) != null) {
                    if (s.trim().equals("")) {
                        continue;
                    }
                    if (columnIndex == -1) {
                        // Map values are placeholders; only key membership is used.
                        tempCache.put(s, "");
                    } else {

                        // String.split treats the separator as a regular expression, so characters
                        // such as "|" or "." must be escaped to be taken literally.
                        String[] sx = s.split(separator);
                        // Rows with too few columns are skipped rather than failing the load.
                        if (columnIndex >= sx.length) continue;
                        String mapKey = sx[columnIndex];
                        tempCache.put(mapKey, "");
                    }
                }
                } finally {
                    in.close();
                }
            } else {
                return null;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.getLogger(ReffRecord.class.getName()).log(Level.SEVERE, null, ex);
            // Read failures are logged and rethrown unchecked, which fails the constructor that
            // called readFileRefs.
            throw new IllegalStateException(ex);
        }
        return tempCache;
    }

    /**
     * True when any key occurs inside the value. An empty column yields the key "", which every
     * value contains; the same holds for startsWith and endsWith.
     */
    private boolean containsAny(int idx, String value) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }

        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();
            if (value.contains(skey)) {
                return true;
            }
        }
        return false;
    }

    private boolean startsWithAny(int idx, String value) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }

        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();
            if (value.startsWith(skey)) {
                return true;
            }
        }
        return false;
    }

    private boolean endsWithAny(int idx, String value) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }

        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();
            if (value.endsWith(skey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the value is above every key, that is, above the largest. With keys 10 and 20
     * compared as numbers, 25 passes and 15 fails at key 20.
     */
    private boolean greaterThanAll(int idx, String value, Object typed) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }
        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();

            if (FilterFromFileRef.compare(typed, value, skey) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allows equality, so with keys 10 and 20 the value 20 passes.
     */
    private boolean greaterOrEqualAll(int idx, String value, Object typed) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }
        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();
            if (FilterFromFileRef.compare(typed, value, skey) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the value is below every key. With keys 10 and 20, 5 passes and 15 fails at
     * key 10.
     */
    private boolean lessThanAll(int idx, String value, Object typed) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }

        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();

            if (FilterFromFileRef.compare(typed, value, skey) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allows equality, so with keys 10 and 20 the value 10 passes.
     */
    private boolean lessOrEqualAll(int idx, String value, Object typed) {
        if (this.valueSets[idx].size() == 0) {
            return false;
        }
        final Set keys = this.valueSets[idx].keySet();
        final Iterator it = keys.iterator();
        while (it.hasNext()) {
            final String skey = (String) it.next();

            if (FilterFromFileRef.compare(typed, value, skey) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports counters in the group named by the label, as InputRecord and OutputRecord; an unset
     * or blank label skips reporting. Any exception from the getLabel lookup is ignored.
     */
    @Override
    public void cleanup(FlowProcess fp, OperationCall oc) {
        super.cleanup(fp, oc);

        try {

            if (Helper.methodExist(this, "getLabel")) {
                label = getLabel();
            }
        } catch (Exception ex) {
        }
        
        if (label != null) {
            if (!label.trim().equals("")) {
                fp.increment(label, "OutputRecord", outputCount);
                fp.increment(label, "InputRecord", inputCount);
            }
        }
        // Resetting lets a reused instance count from zero without reporting the same tuples
        // twice.
        inputCount = 0;
        outputCount = 0;
    }

}
