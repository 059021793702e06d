/*
 * Removes tuples from a Cascading flow unless a boolean expression built from reference-file
 * lookups holds. Each constructor turns operator text into codes and loads one key set per
 * condition from a file on the Hadoop default file system. For each tuple, isRemove tests every
 * condition against its own key set and writes the results as a token string with groups, Not, AND
 * and OR. It then reduces that string with evaluateExpression. Counts of tuples seen and kept
 * build up across calls, are published as counters in cleanup, and are then reset.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Filter;
import cascading.operation.FilterCall;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.refference.ReffRecord;
import cascading.solusi247.utility.Constanta;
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

/**
 * Filter fungction yang melakukanCondition Checking dengan Reference Dataset.
 * 
 */
public class FilterFromFileRef extends BaseOperation247 implements Filter {

    /**
     * Parallel arrays indexed by condition number. A "(" or ")" entry opens or closes a group,
     * "Not" negates the condition, and the connector "AND" or "OR" joins it to the next condition.
     * Any other text adds nothing to the expression.
     */
    private String[] openParens;
    private String[] closeParens;
    private String[] negations;
    private String[] fieldNames;
    private String[] operators;
    private String[] refFiles;
    /**
     * One key set per reference file, built by loadRefSet. Only the keys are used; each maps to an
     * empty string.
     */
    private Map[] refSets;
    private String[] connectors;
    
    /**
     * Tuple positions of the named fields, filled on the first tuple. getObjectAt reads valueTypes
     * by tuple position, while operatorCodes is read by condition number.
     */
    private int[] fieldIndexes;
    private byte[] valueTypes;
    private int[] operatorCodes;
    /**
     * True until field positions are resolved. isRemove clears it on the first tuple, so every
     * later tuple is assumed to share that first tuple's field layout.
     */
    private boolean indexesResolved = true;
    
    private boolean splitted = false;
    /**
     * Tuples seen and tuples kept since the last cleanup.
     */
    private long inputCount = 0, outputCount = 0;
    /**
     * Limit tested by isOverGrens. At the default Long.MAX_VALUE no long count can exceed it, so
     * the check stays false until a smaller limit is set.
     */
    private long grens = Long.MAX_VALUE;

    public long getGrens()
    {
        return grens;
    }

    public void setGrens(long grens)
    {
        this.grens = grens;
    }

    public boolean isOverGrens(long count)
    {
        if (count > grens) return true;
        else return false;
    }

    /**
     * Returns the flag from setSplitted, which is false unless set.
     */
    @Override
    public boolean isSplitted()
    {
        return splitted;
    }

    public void setSplitted(boolean splitted)
    {
        this.splitted = splitted;
    }

    /**
     * Leaves every condition array null and loads no reference files.
     */
    public FilterFromFileRef()
    {
    }

    public FilterFromFileRef(String[] fieldNames, String[] operators
             , String[] refFiles, String[] connectors)
    {
        this.fieldNames = fieldNames;
        this.operators = operators;
        this.refFiles = refFiles;
        this.connectors = connectors;
        // All three references point to one shared array filled with empty strings. This form
        // therefore builds a flat expression with no grouping or negation, joined only by the
        // connectors.
        this.openParens = this.negations = this.closeParens = new String[this.fieldNames.length];
        Arrays.fill(this.openParens, "");
        fieldIndexes = new int[this.fieldNames.length];
        // Operator codes and key sets are prepared here, so each reference file is read once when
        // the filter is built, not once per tuple.
        buildOperatorCodes();
        readFileRefs();

    }

    public FilterFromFileRef(String[] openParens, String[] negations,    String[] fieldNames, String[] operators
             , String[] refFiles, String[] closeParens, String[] connectors)
    {
        this.fieldNames = fieldNames;
        this.operators = operators;
        this.refFiles = refFiles;
        this.connectors = connectors;

        this.openParens = openParens;
        this.negations = negations;
        this.closeParens = closeParens;
        fieldIndexes = new int[this.fieldNames.length];
        buildOperatorCodes();
        readFileRefs();

    }

    public FilterFromFileRef(String[] openParens, String[] negations,    String[] fieldNames, String[] operators
             , String[] refFiles, String[] closeParens, String[] connectors, byte[] valueTypes)
    {
        this.fieldNames = fieldNames;
        this.operators = operators;
        this.refFiles = refFiles;
        this.connectors = connectors;

        this.openParens = openParens;
        this.negations = negations;
        this.closeParens = closeParens;
        // Only this form sets valueTypes. The other forms leave it null, and getObjectAt then
        // falls back to type code 0.
        this.valueTypes = valueTypes;
        fieldIndexes = new int[this.fieldNames.length];
        buildOperatorCodes();
        readFileRefs();

    }

    /**
     * Returns true to drop the tuple, which happens when the combined expression is false.
     * Example: two conditions joined by AND with results t and f give "t a f". That reduces to
     * "f", so the tuple is removed and outputCount does not grow.
     */
    @Override
    public boolean isRemove(FlowProcess flowProcess, FilterCall filterCall)
    {
        TupleEntry tuple = filterCall.getArguments();
        Fields arFields = tuple.getFields();
        boolean[] careds = new boolean[fieldNames.length];
        inputCount++;

        // Token expression: "(" ")" grouping, "n" not, "t"/"f" results, "a" and, "o" or
        StringBuffer caredString = new StringBuffer();
        // Field names match without regard to case, and the first matching position wins. A name
        // missing from the tuple stops the run with IllegalArgumentException.
        if (indexesResolved)
        {
            indexesResolved = false;
            Arrays.fill(fieldIndexes, -1);

            for (int i = 0; i < fieldNames.length; i++)
            {
                
                for (int j = 0; j < arFields.size(); j++)
                {
                    Comparable comp = arFields.get(j);

                    if (comp.toString().equalsIgnoreCase(fieldNames[i]))
                    {
                        fieldIndexes[i] = j;
                        break;
                    }
                }
                if (fieldIndexes[i] < 0)
                    throw new IllegalArgumentException("Field not found: " + fieldNames[i]);
            }

        }

        // Tokens are written in condition order, each followed by one space. reduceTerms relies on
        // this spacing to find an operator's operands two characters away on either side.
        for (int i = 0; i < fieldIndexes.length; i++)
        {
            
            int index = i;
            careds[index] = true;
            caredString.append(openParens[i].equals("(") ? "( " : "");
            caredString.append(negations[i].equals("Not") ? "n " : "");
            int j = fieldIndexes[i];
            boolean cared = false;

            int op = operatorCodes[i];
            // The value is read as text at the resolved position, so it may be null.
            String value = tuple.getString(j);
            // Equality means membership in the key set. With keys {"A","B"}, value "B" gives t and
            // "C" gives f. An empty key set, for example from a missing file, gives f.
            if (op == Constanta.EQUAL)
            {
                if (this.refSets[i].size() == 0)
                {
                    cared = false;
                }
                else
                {
                    Object o = this.refSets[i].get(value);
                    cared = true;
                    if (o == null)
                    {
                        cared = false;
                    }
                }
            }
            else if (op == Constanta.NOTEQUAL)
            {
                // Not-equal is true only when the value is absent from a non-empty key set. A null
                // value matches no key, so it gives t here.
                if (this.refSets[i].size() == 0)
                {
                    cared = false;
                }
                else
                {
                    Object o = this.refSets[i].get(value);
                    cared = false;
                    if (o == null)
                    {
                        cared = true;
                    }
                }
            }
            else if (value == null)
            {
                // A null value gives f for every operator tested below.
                cared = false;
            }
            else if (op == Constanta.GREATER)
            {
                // Ordering operators compare against every key. The value's typed form from
                // getObjectAt decides whether the comparison is numeric or textual.
                cared = this.isGreaterThanAll(i, value, getObjectAt(tuple, j));
            }
            else if (op == Constanta.LESS)
            {
                cared = this.isLessThanAll(i, value, getObjectAt(tuple, j));
            }
            else if (op == Constanta.GREATEROREQUAL)
            {
                cared = this.isGreaterOrEqualToAll(i, value, getObjectAt(tuple, j));
            }
            else if (op == Constanta.LESSOREQUAL)
            {
                cared = this.isLessOrEqualToAll(i, value, getObjectAt(tuple, j));
            }
            else if (op == Constanta.ISNULL)
            {
            }
            else if (op == Constanta.ISNOTNULL)
            {
            }
            else if (op == Constanta.STARTWITH)
            {
                cared = this.matchStartsWith(i, value);
            }
            else if (op == Constanta.ENDWITH)
            {
                cared = this.matchEndsWith(i, value);
            }
            else if (op == Constanta.LIKE)
            {
                // Like tests whether any key occurs as a literal substring of the value. No
                // wildcard characters are interpreted.
                cared = this.matchContains(i, value);
            }
            careds[index] = cared;
            if (careds[i])
            {
                caredString.append("t ");
            }
            else
            {
                caredString.append("f ");
            }

            caredString.append(closeParens[i].equals(")") ? ") " : "");
            // Connector tokens follow any closing parenthesis, so "A AND (B OR C)" with results t,
            // f, t reads "t a ( f o t )".
            caredString.append(connectors[i].equals("AND") ? "a " : connectors[i].equals("OR") ? "o " : "");
        }

        // Trimming removes the space left after the last token.
        boolean matched = this.evaluateExpression(caredString.toString().trim());
        if (matched)
        {
            outputCount++;
        }

        if (!matched) return true;
        else return false;
    }

    /**
     * Reduces the innermost groups first. lastIndexOf finds the last "(" and indexOf finds the
     * first ")" after it; their contents collapse to one token, and the loop repeats until no pair
     * is left. Example: "( t o f ) a n t" becomes "t a n t", which reduceTerms turns into "f".
     * Only an exact final "t" counts as true.
     */
    private boolean evaluateExpression(String s) {
        boolean result = false;
        String inputStr = s.trim();
        boolean doAgain = true;
        while(doAgain) 
        {
            int idxLeftParen = inputStr.lastIndexOf("(");
            int idxRightParen = inputStr.indexOf(")", idxLeftParen);
            if(idxLeftParen < 0 || idxRightParen < 0)
            {
                doAgain = false;
            } else
            {
                String txt = reduceTerms(inputStr.substring(idxLeftParen + 1, idxRightParen).trim());
                inputStr = inputStr.substring(0, idxLeftParen) + txt + inputStr.substring(idxRightParen + 1, inputStr.length());
            }
        }

        String finalStr = reduceTerms(inputStr);
        if(finalStr.equals("t"))
            result = true;
        return result;
    }

    /**
     * Applies Not, then AND, then OR, so AND binds tighter than OR. Not starts from the last "n",
     * so nested negations resolve from the inside: "n n t" becomes "n f", then "t". Each binary
     * step replaces the five characters around its operator with one token, so "t o f a f" reduces
     * to "t o f" and then to "t".
     */
    private String reduceTerms(String s) {
        String sub = s;
        if (!s.equals("t") && !s.equals("f")) {
            boolean moreNots = true;
            while (moreNots) {
                int pos = sub.lastIndexOf('n');
                if (pos < 0) {
                    moreNots = false;
                } else {
                    int pos_end = pos + 2;
                    String subSub = reduceBinaryOp(sub.substring(pos, pos_end + 1));
                    sub = sub.substring(0, pos) + subSub + sub.substring(pos_end + 1, sub.length());
                }
            }
            boolean moreAnds = true;
            while (moreAnds) {
                int posAnd = sub.indexOf("a");
                // If the five characters around the first "a" do not reduce to a single token, the
                // AND loop stops and the text moves on unchanged.
                if (posAnd >= 0 && reduceBinaryOp(sub.substring(posAnd - 2, posAnd + 3)).length() > 1) posAnd = -1;
                if (posAnd < 0) {
                    moreAnds = false;
                } else {
                    int pos_start = posAnd - 2;
                    int pos_end = posAnd + 2;
                    String subSub = reduceBinaryOp(sub.substring(pos_start, pos_end + 1));
                    sub = sub.substring(0, pos_start) + subSub + sub.substring(pos_end + 1, sub.length());
                }
            }
            boolean moreOrs = true;
            while (moreOrs) {
                int posOr = sub.indexOf("o");
                // The same window check as for AND ends the OR loop when no single token results.
                if (posOr >= 0 && reduceBinaryOp(sub.substring(posOr - 2, posOr + 3)).length() > 1) posOr = -1;
                if (posOr < 0) {
                    moreOrs = false;
                } else {
                    int pos_start = posOr - 2;
                    int pos_end = posOr + 2;
                    String subSub = reduceBinaryOp(sub.substring(pos_start, pos_end + 1));
                    sub = sub.substring(0, pos_start) + subSub + sub.substring(pos_end + 1, sub.length());
                }
            }
        } else {
            return s;
        }
        return sub;
    }

    /**
     * Truth table over the trimmed token text. Any text not listed comes back unchanged, and the
     * callers read that as no reduction.
     */
    private static String reduceBinaryOp(String s) {
        String str = s.trim();
        if (str.equals("t o t")) {
            return "t";
        }
        if (str.equals("t o f")) {
            return "t";
        }
        if (str.equals("f o t")) {
            return "t";
        }
        if (str.equals("f o f")) {
            return "f";
        }
        if (str.equals("t a t")) {
            return "t";
        }
        if (str.equals("t a f")) {
            return "f";
        }
        if (str.equals("f a t")) {
            return "f";
        }
        if (str.equals("f a f")) {
            return "f";
        }
        if (str.equals("t t")) {
            return "t";
        }
        if (str.equals("t f")) {
            return "f";
        }
        if (str.equals("f t")) {
            return "f";
        }
        if (str.equals("f f")) {
            return "f";
        }
        if (str.equals("n t")) {
            return "f";
        }
        if (str.equals("n f")) {
            return "t";
        } else {
            return s;
        }
    }


    /**
     * Converts the tuple value at a tuple position to the Java type that valueTypes gives for that
     * same position. A missing type array or entry falls back to type code 0. A failed numeric
     * conversion, or a code with no case, yields null. Dates and timestamps stay strings. Any
     * result that is not a Number makes compare use text ordering.
     */
    public Object getObjectAt(TupleEntry tuple, int index)
    {
        Object obj = null;
        byte vType = 0;
        try {
            vType = valueTypes[index];
        }
        catch(Exception ex) {}
        
        switch (vType)
        {
            case Constanta.STRING:
                obj = tuple.getString(index);
                break;
            case Constanta.BYTE:
                try {
                    // The value is read as an int and narrowed to a byte, so 300 becomes 44.
                    byte b = (byte) tuple.getInteger(index);
                    obj = new Byte(b);
                }catch(Exception e)
                {
                }
                break;
            case Constanta.SHORT:
                try {
                    short s = tuple.getShort(index);
                    obj = new Short(s);
                }catch(Exception e)
                {
                }
                
                break;
            case Constanta.INT:
                try {
                    int i = tuple.getInteger(index);
                    obj = new Integer(i);
                }catch(Exception e)
                {
                }
                break;
            case Constanta.LONG:
                try {
                    long l = tuple.getLong(index);
                    obj = new Long(l);
                }catch(Exception e)
                {
                }
                break;
            case Constanta.FLOAT:
                try {
                    float f = tuple.getFloat(index);
                    obj = new Float(f);
                }catch(Exception e)
                {
                }
                
                break;
            case Constanta.DOUBLE:
                try {
                    double d = tuple.getDouble(index);
                    obj = new Double(d);
                }catch(Exception e)
                {
                }
                
                break;
            case Constanta.DATE:
                try {
                    obj = tuple.getString(index);
                }catch(Exception e)
                {
                }
                
                break;
            case Constanta.TIMESTAMP:
                obj = tuple.getString(index);
                break;
        }
        return obj;
    }

    /**
     * Operator text is matched exactly, including case. Text that matches nothing leaves the
     * default code 0.
     */
    private void buildOperatorCodes() {
        this.operatorCodes = new int[this.operators.length];

        for(int i = 0; i < this.operators.length; ++i) {
            if(this.operators[i].equals("=")) {
                this.operatorCodes[i] = Constanta.EQUAL;
            } else if(this.operators[i].equals("!=")) {
                this.operatorCodes[i] = Constanta.NOTEQUAL;
            } else if(this.operators[i].equals(">")) {
                this.operatorCodes[i] = Constanta.GREATER;
            } else if(this.operators[i].equals("<")) {
                this.operatorCodes[i] = Constanta.LESS;
            } else if(this.operators[i].equals(">=")) {
                this.operatorCodes[i] = Constanta.GREATEROREQUAL;
            } else if(this.operators[i].equals("<=")) {
                this.operatorCodes[i] = Constanta.LESSOREQUAL;
            } else if(this.operators[i].equals("Is Null")) {
                this.operatorCodes[i] = Constanta.ISNULL;
            } else if(this.operators[i].equals("Is Not Null")) {
                this.operatorCodes[i] = Constanta.ISNOTNULL;
            } else if(this.operators[i].equals("Start With")) {
                this.operatorCodes[i] = Constanta.STARTWITH;
            } else if(this.operators[i].equals("End With")) {
                this.operatorCodes[i] = Constanta.ENDWITH;
            } else if(this.operators[i].equals("Like")) {
                this.operatorCodes[i] = Constanta.LIKE;
            } else if(this.operators[i].equals("Is Number")) {
                this.operatorCodes[i] = Constanta.ISNUMBER;
            } else if(this.operators[i].equals("Is Not Number")) {
                this.operatorCodes[i] = Constanta.ISNOTNUMBER;
            }
        }

    }
    /**
     * Each entry is decoded by Constanta.decodeSymbool and split on commas into loadRefSet
     * parameters. refSets keeps the order of refFiles, and isRemove reads it at every condition
     * index.
     */
    public void readFileRefs()
    {
        refSets = new HashMap[refFiles.length];
        for (int i = 0; i < refFiles.length; i++)
        {
            String refFile = Constanta.decodeSymbool(refFiles[i]);
            String[] parameters = refFile.split(",");
            refSets[i] = loadRefSet(parameters);

        }

    }

    /**
     * Parameters are a path, an optional delimiter and an optional column number. A path alone
     * uses each whole line as a key. A path and a delimiter key column 0. Adding a number picks
     * that column. With four or more parts the delimiter is a comma and the fourth part is the
     * column. Example: "ref.txt,;,2" keys the third ';'-separated column.
     */
    private static Map loadRefSet(String[] parameters)
    {
        Map insRef = new HashMap();
        String filePath = parameters[0];
        String delimiter = "??";
        int pos = -1;
        if (parameters.length > 3)
        {
            delimiter = ",";
            pos = Integer.parseInt(parameters[3]);
        }
        else if (parameters.length == 2)
        {
            delimiter = parameters[1];

            pos = 0;
        }
        else if (parameters.length == 3)
        {

            delimiter = parameters[1];
            pos = Integer.parseInt(parameters[2]);

        }
        
        // A new default Configuration is used, so relative paths resolve against the default file
        // system it names.
        Configuration conf = new Configuration();
         try{
            FileSystem fs = FileSystem.get(conf);
            Path srcPath  = new Path(filePath);

            // A path that is not a file, including one that does not exist, gives an empty set.
            // Every condition using that set then evaluates to f.
            if(!fs.isFile(srcPath))
                return insRef;
            
            FSDataInputStream reader = fs.open(srcPath);
            if (reader != null)
            {
            try {
            String line = "";
            BufferedReader lines = new BufferedReader(new InputStreamReader(reader, "UTF-8"));

            while ((line = lines.readLine()) != null)
            {
                // Blank lines are skipped, and repeated keys collapse into one entry.
                if (line.trim().equals("")) continue;

                if (pos == -1) insRef.put(line, "");
                else
                {
                    // String.split takes a regular expression, so a delimiter such as "|" or "."
                    // is read as regex syntax. Lines with too few columns are skipped.
                    String[] kolom = line.split(delimiter);
                    if (pos >= kolom.length) continue;
                    String kunci = kolom[pos];
                    insRef.put(kunci, "");
                }
            }

            } finally {
            // Closes the stream whether or not reading fails.
            reader.close();
            }
            }
            else
            {
                return null;
            }
        }catch(IOException ex) {
             // A read error is logged and passed on to the caller.
             ex.printStackTrace();
            Logger.getLogger(ReffRecord.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);

        }
        return insRef;
    }

    private boolean matchContains(int i, String value)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (value.contains(key))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts-with and ends-with return on the first key that matches. Because any one match is
     * enough, the iteration order of the HashMap does not change the answer.
     */
    private boolean matchStartsWith(int i, String value)
    {
        if (this.refSets[i].size() == 0)
        {
            return false;
        }
        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (value.startsWith(key))
            {
                return true;
            }
        }
        return false;
    }

    private boolean matchEndsWith(int i, String value)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (value.endsWith(key))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A value read as a number (its column typed as a number in the value types) compares with the
     * key as a number, so 9 is below 10. Any other value compares as text, where "9" is above "10".
     * RemoveFilterFromFileRef orders its values through this too.
     */
    static int compare(Object typed, String value, String key)
    {
        if (typed instanceof Number)
            return Double.compare(((Number) typed).doubleValue(), Double.parseDouble(key));
        return value.compareTo(key);
    }

    /**
     * All four ordering checks need the relation to hold against every key, so > means above the
     * largest key and < means below the smallest. Example: with keys {"10","20"} on an INT column,
     * value 25 passes >, while 15 fails because 15 is not above 20. An empty key set gives false.
     */
    private boolean isGreaterThanAll(int i, String value, Object typed)
    {
        // Columns typed as numbers compare as numbers, others as text (see compare).
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (compare(typed, value, key) > 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    private boolean isGreaterOrEqualToAll(int i, String value, Object typed)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (compare(typed, value, key) >= 0)
            {

            }
            else
            {
                return false;
            }
        }

        return true;
    }

    private boolean isLessThanAll(int i, String value, Object typed)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (compare(typed, value, key) < 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    private boolean isLessOrEqualToAll(int i, String value, Object typed)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (compare(typed, value, key) <= 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }






    /**
     * Publishes the counts in a counter group named by the label, skipping a null or blank label.
     * It then zeroes both counts so later use of this instance starts from nothing.
     */
    @Override
    public void cleanup(FlowProcess flowProcess, OperationCall operationCall)
    {
        super.cleanup(flowProcess, operationCall);
        
            if(getLabel() != null)
            {
                if(!getLabel().trim().equals(""))
                {
                    flowProcess.increment(getLabel(), "OutputRecord", outputCount);
                    flowProcess.increment(getLabel(), "InputRecord", inputCount);
                }
            }

        inputCount = 0;
        outputCount = 0;

    }
}
