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
     * Parallel per-condition arrays, all indexed by the same position i. Each must be at least as
     * long as fieldNames.
     */
    private String[] openParens;
    private String[] closeParens;
    private String[] negations;
    private String[] fieldNames;
    private String[] operators;
    private String[] refFiles;
    /**
     * One key set per condition, loaded from its reference file. Only the keys are used; values
     * are always "".
     */
    private Map[] refSets;
    private String[] connectors;
    
    private int[] fieldIndexes;
    private byte[] valueTypes;
    private int[] operatorCodes;
    /**
     * True until the first tuple arrives, so field positions are looked up only once.
     */
    private boolean indexesResolved = true;
    
    private boolean splitted = false;
    private long inputCount = 0, outputCount = 0;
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

    @Override
    public boolean isSplitted()
    {
        return splitted;
    }

    public void setSplitted(boolean splitted)
    {
        this.splitted = splitted;
    }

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
        this.openParens = this.negations = this.closeParens = new String[this.fieldNames.length];
        Arrays.fill(this.openParens, "");
        fieldIndexes = new int[this.fieldNames.length];
        // Operator codes are built once here, so isRemove compares ints instead of strings for
        // every tuple.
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
        // Reference files are read when the operation is constructed, not per tuple.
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
        this.valueTypes = valueTypes;
        fieldIndexes = new int[this.fieldNames.length];
        buildOperatorCodes();
        readFileRefs();

    }

    @Override
    public boolean isRemove(FlowProcess flowProcess, FilterCall filterCall)
    {
        TupleEntry tuple = filterCall.getArguments();
        Fields arFields = tuple.getFields();
        boolean[] careds = new boolean[fieldNames.length];
        inputCount++;

        // Token expression: "(" ")" grouping, "n" not, "t"/"f" results, "a" and, "o" or
        StringBuffer caredString = new StringBuffer();
        // Field names are matched case-insensitively against the first tuple's fields. Later
        // tuples are assumed to have the same layout.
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

        for (int i = 0; i < fieldIndexes.length; i++)
        {
            
            int index = i;
            careds[index] = true;
            // Each condition contributes tokens in this order: optional "(", optional "n", its
            // "t"/"f" result, optional ")", then an optional "a"/"o" connector.
            caredString.append(openParens[i].equals("(") ? "( " : "");
            caredString.append(negations[i].equals("Not") ? "n " : "");
            int j = fieldIndexes[i];
            boolean cared = false;

            int op = operatorCodes[i];
            String v1 = tuple.getString(j);
            // "=": true when the value is a key of the reference set. An empty or unreadable set
            // makes this false.
            if (op == 0)
            {
                if (this.refSets[i].size() == 0)
                {
                    cared = false;
                }
                else
                {
                    Object o = this.refSets[i].get(v1);
                    cared = true;
                    if (o == null)
                    {
                        cared = false;
                    }
                }
            }
            else if (op == 1)
            {
                if (this.refSets[i].size() == 0)
                {
                    cared = false;
                }
                else
                {
                    Object o = this.refSets[i].get(v1);
                    cared = false;
                    if (o == null)
                    {
                        cared = true;
                    }
                }
            }
            else if (v1 == null)
            {
                cared = false;
            }
            else if (op == 4)
            {
                cared = this.isGreaterThanAll(i, v1);
            }
            else if (op == 2)
            {
                cared = this.isLessThanAll(i, v1);
            }
            else if (op == 5)
            {
                cared = this.isGreaterOrEqualToAll(i, v1);
            }
            else if (op == 3)
            {
                cared = this.isLessOrEqualToAll(i, v1);
            }
            else if (op == 6)
            {
            }
            else if (op == 7)
            {
            }
            else if (op == 10)
            {
                cared = this.matchStartsWith(i, v1);
            }
            else if (op == 11)
            {
                cared = this.matchEndsWith(i, v1);
            }
            else if (op == 8)
            {
                cared = this.matchContains(i, v1);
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
            caredString.append(connectors[i].equals("AND") ? "a " : connectors[i].equals("OR") ? "o " : "");
        }

        // Example: conditions "( t", "a f )", "o t" give "( t a f ) o t", which reduces to "f o t"
        // and then "t".
        boolean matched = this.evaluateExpression(caredString.toString().trim());
        if (matched)
        {
            outputCount++;
        }

        if (!matched) return true;
        else return false;
    }

    /**
     * Resolves the innermost group first: the last "(" paired with the first ")" after it. Each
     * group is replaced by its single result. The result is true only if everything reduces to
     * exactly "t".
     */
    private boolean evaluateExpression(String s) {
        boolean flag = false;
        String s1 = s.trim();
        boolean flag1 = true;
        while(flag1) 
        {
            int i = s1.lastIndexOf("(");
            int j = s1.indexOf(")", i);
            if(i < 0 || j < 0)
            {
                flag1 = false;
            } else
            {
                String s2 = reduceTerms(s1.substring(i + 1, j).trim());
                s1 = s1.substring(0, i) + s2 + s1.substring(j + 1, s1.length());
            }
        }

        String s3 = reduceTerms(s1);
        if(s3.equals("t"))
            flag = true;
        return flag;
    }

    /**
     * Precedence is NOT, then AND, then OR. Example: "t o f a f" reduces the AND first to "f",
     * leaving "t o f", which gives "t".
     */
    private String reduceTerms(String s) {
        String s1 = s;
        // Tokens are one character separated by one space, so an operand always sits exactly two
        // characters away from its operator.
        if (!s.equals("t") && !s.equals("f")) {
            boolean flag = true;
            while (flag) {
                // Negations are taken from the rightmost first, so "n n t" becomes "n f" and then
                // "t".
                int i1 = s1.lastIndexOf('n');
                if (i1 < 0) {
                    flag = false;
                } else {
                    int j = i1 + 2;
                    String s2 = reduceBinaryOp(s1.substring(i1, j + 1));
                    s1 = s1.substring(0, i1) + s2 + s1.substring(j + 1, s1.length());
                }
            }
            boolean flag1 = true;
            while (flag1) {
                // ANDs are reduced left to right. Each step replaces the 5-character span "x a y"
                // with one token.
                int i = s1.indexOf("a");
                if (i >= 0 && reduceBinaryOp(s1.substring(i - 2, i + 3)).length() > 1) i = -1;
                if (i < 0) {
                    flag1 = false;
                } else {
                    int i2 = i - 2;
                    int j2 = i + 2;
                    String s3 = reduceBinaryOp(s1.substring(i2, j2 + 1));
                    s1 = s1.substring(0, i2) + s3 + s1.substring(j2 + 1, s1.length());
                }
            }
            boolean flag2 = true;
            while (flag2) {
                int k = s1.indexOf("o");
                if (k >= 0 && reduceBinaryOp(s1.substring(k - 2, k + 3)).length() > 1) k = -1;
                if (k < 0) {
                    flag2 = false;
                } else {
                    int j1 = k - 2;
                    int k2 = k + 2;
                    String s4 = reduceBinaryOp(s1.substring(j1, k2 + 1));
                    s1 = s1.substring(0, j1) + s4 + s1.substring(k2 + 1, s1.length());
                }
            }
        } else {
            return s;
        }
        return s1;
    }

    /**
     * Truth table for one reduction step. Two results without a connector combine like AND.
     */
    private static String reduceBinaryOp(String s) {
        String s1 = s;
        String s2 = s.trim();
        if (s2.equals("t o t")) {
            return "t";
        }
        if (s2.equals("t o f")) {
            return "t";
        }
        if (s2.equals("f o t")) {
            return "t";
        }
        if (s2.equals("f o f")) {
            return "f";
        }
        if (s2.equals("t a t")) {
            return "t";
        }
        if (s2.equals("t a f")) {
            return "f";
        }
        if (s2.equals("f a t")) {
            return "f";
        }
        if (s2.equals("f a f")) {
            return "f";
        }
        if (s2.equals("t t")) {
            return "t";
        }
        if (s2.equals("t f")) {
            return "f";
        }
        if (s2.equals("f t")) {
            return "f";
        }
        if (s2.equals("f f")) {
            return "f";
        }
        if (s2.equals("n t")) {
            return "f";
        }
        if (s2.equals("n f")) {
            return "t";
        } else {
            return s1;
        }
    }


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
            case 0:
                obj = tuple.getString(index);
                break;
            case 1:
                try {
                    byte b = (byte) tuple.getInteger(index);
                    obj = new Byte(b);
                }catch(Exception e)
                {
                }
                break;
            case 2:
                try {
                    short s = tuple.getShort(index);
                    obj = new Short(s);
                }catch(Exception e)
                {
                }
                
                break;
            case 3:
                try {
                    int i = tuple.getInteger(index);
                    obj = new Integer(i);
                }catch(Exception e)
                {
                }
                break;
            case 4:
                try {
                    long l = tuple.getLong(index);
                    obj = new Long(l);
                }catch(Exception e)
                {
                }
                break;
            case 5:
                try {
                    float f = tuple.getFloat(index);
                    obj = new Float(f);
                }catch(Exception e)
                {
                }
                
                break;
            case 6:
                try {
                    double d = tuple.getDouble(index);
                    obj = new Double(d);
                }catch(Exception e)
                {
                }
                
                break;
            case 7:
                try {
                    obj = tuple.getString(index);
                }catch(Exception e)
                {
                }
                
                break;
            case 8:
                obj = tuple.getString(index);
                break;
        }
        return obj;
    }

    /**
     * Labels must match exactly, including case. Any other label keeps the default code 0 and so
     * behaves as "=".
     */
    private void buildOperatorCodes() {
        this.operatorCodes = new int[this.operators.length];

        for(int i = 0; i < this.operators.length; ++i) {
            if(this.operators[i].equals("=")) {
                this.operatorCodes[i] = 0;
            } else if(this.operators[i].equals("!=")) {
                this.operatorCodes[i] = 1;
            } else if(this.operators[i].equals(">")) {
                this.operatorCodes[i] = 4;
            } else if(this.operators[i].equals("<")) {
                this.operatorCodes[i] = 2;
            } else if(this.operators[i].equals(">=")) {
                this.operatorCodes[i] = 5;
            } else if(this.operators[i].equals("<=")) {
                this.operatorCodes[i] = 3;
            } else if(this.operators[i].equals("Is Null")) {
                this.operatorCodes[i] = 6;
            } else if(this.operators[i].equals("Is Not Null")) {
                this.operatorCodes[i] = 7;
            } else if(this.operators[i].equals("Start With")) {
                this.operatorCodes[i] = 10;
            } else if(this.operators[i].equals("End With")) {
                this.operatorCodes[i] = 11;
            } else if(this.operators[i].equals("Like")) {
                this.operatorCodes[i] = 8;
            } else if(this.operators[i].equals("Is Number")) {
                this.operatorCodes[i] = 12;
            } else if(this.operators[i].equals("Is Not Number")) {
                this.operatorCodes[i] = 13;
            }
        }

    }
    public void readFileRefs()
    {
        refSets = new HashMap[refFiles.length];
        for (int i = 0; i < refFiles.length; i++)
        {
            // After decoding, a spec has the form path[,delimiter[,column]]. With four or more
            // comma-separated parts, the delimiter is "," and the column comes from the fourth
            // part.
            String refFile = Constanta.decodeSymbool(refFiles[i]);
            String[] frrr = refFile.split(",");
            Map rrrr = loadRefSet(frrr);
            refSets[i] = rrrr;

        }

    }

    private static Map loadRefSet(String[] frrr)
    {
        // A missing path or a path that is not a file yields an empty map, so every operator on
        // that condition evaluates false.
        Map insRef = new HashMap();
        String filePath = frrr[0];
        String delimiter = "??";
        int pos = -1;
        if (frrr.length > 3)
        {
            delimiter = ",";
            pos = Integer.parseInt(frrr[3]);
        }
        else if (frrr.length == 2)
        {
            delimiter = frrr[1];

            pos = 0;
        }
        else if (frrr.length == 3)
        {

            delimiter = frrr[1];
            pos = Integer.parseInt(frrr[2]);

        }
        
        Configuration conf = new Configuration();
         try{
            FileSystem fs = FileSystem.get(conf);
            Path srcPath  = new Path(filePath);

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
                // Blank lines are skipped. Duplicate keys collapse into one map entry.
                if (line.trim().equals("")) continue;

                // With only a path given, the whole line is the key. Example: with delimiter ";"
                // and column 2, the line "a;b;c" gives the key "c".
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

    private boolean matchContains(int i, String v1)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (v1.contains(key))
            {
                return true;
            }
        }
        return false;
    }

    private boolean matchStartsWith(int i, String v1)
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
            if (v1.startsWith(key))
            {
                return true;
            }
        }
        return false;
    }

    private boolean matchEndsWith(int i, String v1)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (v1.endsWith(key))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isGreaterThanAll(int i, String v1)
    {
        // Comparisons use String.compareTo, which is lexicographic. For example, "9" is greater
        // than both "10" and "5", so ">" holds for the keys {"10","5"}.
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            // The value must be greater than every key. One key that fails makes the whole
            // condition false.
            if (v1.compareTo(key) > 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    private boolean isGreaterOrEqualToAll(int i, String v1)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (v1.compareTo(key) >= 0)
            {

            }
            else
            {
                return false;
            }
        }

        return true;
    }

    private boolean isLessThanAll(int i, String v1)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (v1.compareTo(key) < 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    private boolean isLessOrEqualToAll(int i, String v1)
    {
        if (this.refSets[i].size() == 0) return false;

        Set keys = this.refSets[i].keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();
            if (v1.compareTo(key) <= 0)
            {
            }
            else
            {
                return false;
            }
        }
        return true;
    }






    @Override
    public void cleanup(FlowProcess flowProcess, OperationCall operationCall)
    {
        super.cleanup(flowProcess, operationCall);
        
            // Counters are published under the label as their group, and only when the label is
            // non-blank.
            if(getLabel() != null)
            {
                if(!getLabel().trim().equals(""))
                {
                    flowProcess.increment(getLabel(), "OutputRecord", outputCount);
                    flowProcess.increment(getLabel(), "InputRecord", inputCount);
                }
            }

        // Reset after publishing so that a reused instance does not add the same counts again.
        inputCount = 0;
        outputCount = 0;

    }
}
