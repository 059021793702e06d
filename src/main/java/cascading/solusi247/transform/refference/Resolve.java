/*
 * Resolves a single input value to one or more reference values through a CustomResolve built in
 * prepare from a comma-separated parameter. prepare sets the path, delimiter, column, output
 * columns and mode, and creates the resolver that getResolve uses. Both transform overloads take
 * the value and resolve it through a small cache. They then emit either a multi-value tuple or one
 * value passed along the chain. cleanup empties the cache and calls the resolver's cleanup;
 * failures mark the transform failed and are either recorded or rethrown.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.HashMap;
import java.util.Iterator;

public class Resolve extends BaseTransform implements Transformation{
    private static final long serialVersionUID = 8939059857449852702L;
    private CustomResolve resolver;
    private String[] params;
    private String refFilePath = "";
    private String delimiter = ",";
    private int column = 0;
    /**
     * Set to {1} when the fourth parameter entry is missing or blank; a count above one makes
     * transform emit a multi-value tuple.
     */
    private int[] columns;
    private int mode = 0;
    /**
     * Caches the resolved array for each input value, null results included, holding at most
     * cacheSize entries.
     */
    private HashMap cache = new HashMap();
    private int cacheSize = 10;

    public Resolve(HGridLabel label) {
        super(label);
    }
    public Resolve(HGridLabel label, String parameter) {
        super(label, parameter);
    }

    @Override
    public Tuple transform(TupleEntry tuple, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut, String srcSinkName) {
        try
        {
            // Only the first input field is resolved; any further entries of fieldIndexIn are not
            // read.
            String value1 = tuple.getString(fieldIndexIn[0]);
            String[] resolve = getResolve(value1);
            Tuple result;
            // With several output columns the tuple holds one null per column when nothing
            // resolves, otherwise every element of the resolved array, so its length follows the
            // array rather than columns.
            if(columns.length>1){
                Tuple tup2 = new Tuple();
                if (resolve == null) {
                    for (int i = 0; i < columns.length; i++) {
                        tup2.add(null);
                    }
                }else{
                    for (int i = 0; i < resolve.length; i++) {
                        tup2.add(resolve[i]);
                    }
                }
                result = new Tuple();
                result.addAll(tup2);
            }
            else{
                // Single output is the first resolved element or null, handed to nextTransform
                // when one follows, whose null result copies its error message here.
                String val2 = null;                
                if (resolve == null) {
                    val2 = null;
                }else{
                    val2 = resolve[0];
                }
                if (nextTransform == null)
                {
                    result = new Tuple();
                    result.add(val2);
                }
                else
                {
                    result = nextTransform.transform(val2, tuple, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                    if (result == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
            return result;
        }
        catch (Exception ex)
        {
            // A failure marks the transform failed; with an error stream the message is kept and
            // null is returned, otherwise the exception is rethrown wrapped.
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage()); return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(ex, tuple));
            }
        }
    }

    @Override
    public Tuple transform(Comparable tuple, TupleEntry tupleEntry, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut) {
        try
        {
            // The input here is the value produced by the previous transform and must be a String;
            // the rest matches the record-based overload.
            String value1 = (String)tuple;
            String[] resolve = getResolve(value1);
            Tuple result;
            if(columns.length>1){
                Tuple tup2 = new Tuple();
                if (resolve == null) {
                    for (int i = 0; i < columns.length; i++) {
                        tup2.add(null);
                    }
                }else{
                    for (int i = 0; i < resolve.length; i++) {
                        tup2.add(resolve[i]);
                    }
                }
                result = new Tuple();
                result.addAll(tup2);
            }
            else{
                String val2 = null;                
                if (resolve == null) {
                    val2 = null;
                }else{
                    val2 = resolve[0];
                }
                if (nextTransform == null)
                {
                    result = new Tuple();
                    result.add(val2);
                }
                else
                {
                    result = nextTransform.transform(val2, tupleEntry, fieldIndexIn, fieldTypeIn, fieldIndexOut, fieldTypeOut);
                    if (result == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }
            return result;
        }
        catch (Exception ex)
        {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage()); return null;
            }
            else
            {
                throw new RuntimeException(getErrorMessage(ex));
            }
        }
    }
    /**
     * Resolution takes two steps, findKey and then getValues on the key it returns, and leaves
     * null when findKey finds nothing; the result is cached either way, and a full cache drops
     * whichever key its HashMap iterator yields first.
     */
    public String[] getResolve(String key){
        String value[] = null;
        if(cache.containsKey(key)){
            value = (String[])cache.get(key);
        }
        else{
            String pre = resolver.findKey(key);
            if(pre!=null){
                value = resolver.getValues(pre);
            }
            int cacheLength = cache.size();
            if (cacheLength < cacheSize) {
                cache.put(key, value);
            } else {
                Iterator dataIte = cache.keySet().iterator();
                String obsoleteDataKey = "";
                while (dataIte.hasNext()) {
                    obsoleteDataKey = (String) dataIte.next();
                    break;
                }
                cache.remove(obsoleteDataKey);
                cache.put(key, value);
            }
        }
        return value;
    }

    @Override
    public void cleanup() {
        if(cache!=null) cache.clear();
        if(resolver!=null) resolver.cleanup();
    }
   
    @Override
    public void prepare(FlowProcess fp, OperationCall oc, int[] fieldIndexIn, byte[] fieldTypeIn, int[] fieldIndexOut, byte[] fieldTypeOut) {
        // Parameter entries by position are the reference path, delimiter symbol, column, output
        // columns joined by "-", and mode; a non-blank getRefFile overrides the path.
        params = parameter.split(",");
        refFilePath = params[0];
        if(!getRefFile().trim().equals("")) refFilePath = getRefFile();
        if(params.length>=2){
            delimiter = Constanta.decodeSymbool(params[1]);
        }
        if(delimiter.trim().equals("")) delimiter = ",";
        if(params.length>=3){
            column = str2Int(params[2]);
        }
        if(params.length>=4){
            String refColVal = params[3].trim();
            // A blank fourth entry is treated like a missing one.
            if(refColVal.equals("")) {
                columns = new int[1];
                columns[0] = 1;
            }
            else{
                String columnss[] = refColVal.split("-");
                columns = new int[columnss.length];
                for(int i=0;i<columns.length;i++){
                    columns[i] = str2Int(columnss[i]);
                }
            }
        }
        else{
            columns = new int[1];
            columns[0] = 1;
        }
        if (params.length >= 5) {
            String modeStr = params[4];
            try {
                // A mode that fails to parse leaves 0.
                mode = Integer.parseInt(modeStr);
            } catch (Exception ex) {
            }
        }
        // A delimiter of one backslash becomes two backslashes, while in any other delimiter each
        // pair of backslashes becomes one; the result then passes through getSplitter.
        if(delimiter.equals("\\")) delimiter = "\\\\";
        else delimiter = delimiter.replace("\\\\", "\\");
        delimiter = Constanta.getSplitter(delimiter);
        // Created only once, so later prepare calls keep the first configuration's resolver.
        if(resolver == null) resolver = new CustomResolve(refFilePath, delimiter, column, columns, mode);
    }
}
