/*
 * Looks up a reference row in a PriorityReferenceMap, using some input fields as the key and the
 * rest as values. prepare reads the column lists from the parameter, splits the input columns into
 * key and value positions, and builds the map. transform gathers the fields at those positions and
 * queries the map. It shapes the output like Reference: the row is emitted directly, or a single
 * value goes to the next transform.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.refference.priority.PriorityReferenceMap;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;

public class ReferencePriority extends BaseTransform implements Transformation {

    private static final long serialVersionUID = 8939059857449852700L;
    private PriorityReferenceMap map;
    private String refPath = "";
    private String separator = ",";
    private int[] priorityColumns = null;
    private String[] params = null;
    /**
     * Positions within inputColumns of the key and value fields. keyColumns and valueColumns hold
     * the column numbers at those positions, in the same order.
     */
    private int[] keyInputIndexes;
    private int[] valueInputIndexes;
    private int[] inputColumns;
    private int[] paramKeyColumns;
    private int[] valueColumns;
    private int[] keyColumns;

    public ReferencePriority(HGridLabel field) {
        super(field);
    }

    public ReferencePriority(HGridLabel field, String refPath) {
        super(field, refPath);
    }

    public Tuple transform(TupleEntry tuple, int[] nIndex, byte[] nType, int[] nOutput, byte[] oType, String fieldName) {

        try {

            // nIndex is indexed by position within inputColumns, so keyInputIndexes select the
            // matching tuple fields.
            String[] keys = new String[keyInputIndexes.length];
            for (int i = 0; i < keyInputIndexes.length; i++) {
                keys[i] = tuple.getString(nIndex[keyInputIndexes[i]]);
            }

            // valueColumns and valueInputIndexes have the same length, since prepare fills both
            // from the same list.
            String[] values = new String[valueColumns.length];
            for (int i = 0; i < valueInputIndexes.length; i++) {
                values[i] = tuple.getString(nIndex[valueInputIndexes[i]]);
            }

            String[] value = map.getRef(keys, values);

            Tuple hasil = null;

            // With no priority columns or more than one, the row is emitted directly without the
            // next transform.
            if (priorityColumns == null || priorityColumns.length > 1) {
                Tuple hasil1 = new Tuple();
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(null);
                    }
                } else if (priorityColumns == null) {
                    // With no priority columns, the row must hold at least nOutput.length entries,
                    // or the index error is handled by the catch below.
                    for (int i = 0; i < nOutput.length; i++) {
                        hasil1.add(value[i]);
                    }
                } else {
                    for (int i = 0; i < priorityColumns.length; i++) {
                        hasil1.add(value[i]);
                    }
                }
                hasil = new Tuple();
                hasil.addAll(hasil1);
                return hasil;
            } else {
                String hasilref = "";
                // On a miss the single value is null.
                if (value == null) {
                    for (int i = 0; i < nOutput.length; i++) {
                        hasilref = null;
                    }
                } else {
                    hasilref = value[0];
                }
                if (nextTransform == null) {
                    hasil = new Tuple();
                    hasil.add(hasilref);
                } else {
                    hasil = nextTransform.transform(hasilref, tuple, nIndex, nType, nOutput, oType);
                    if (hasil == null) {
                        setSuccess(false);
                        setErrMessage(nextTransform.getErrMessage());
                    }
                }
            }

            return hasil;

        } catch (Exception ex) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(ex.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(ex, tuple));
            }
        }
    }

    @Override
    public void cleanup() {
        if (map != null) {
            map.cleanup();
        }
    }

    public void prepare(FlowProcess flowProcess, OperationCall call, int[] nInput, byte[] tInput, int[] nOutput, byte[] tOutput) {
        // Parameter parts: reference path, separator passed through Constanta.decodeSymbool,
        // dash-separated input columns, dash-separated key columns, dash-separated priority
        // columns. The third and fourth parts are required: without them inputColumns or
        // paramKeyColumns stay null and prepare throws at the partition below.
        params = parameter.split(",");
        refPath = params[0];
        if (!getRefFile().trim().equals("")) {
            refPath = getRefFile();
        }

        if (params.length > 1) {
            separator = Constanta.decodeSymbool(params[1]);
        }

        if (params.length > 2) {
            String columnSpec = params[2];
            String columnParts[] = columnSpec.split("-");
            inputColumns = new int[columnParts.length];
            for (int i = 0; i < columnParts.length; i++) {
                inputColumns[i] = str2Int(columnParts[i]);
            }
        }

        if (params.length > 3) {
            String columnSpec = params[3];
            String columnParts[] = columnSpec.split("-");
            paramKeyColumns = new int[columnParts.length];
            for (int i = 0; i < columnParts.length; i++) {
                paramKeyColumns[i] = str2Int(columnParts[i]);
            }
        }

        if (params.length > 4) {
            String columnSpec = params[4];
            String columnParts[] = columnSpec.split("-");
            priorityColumns = new int[columnParts.length];
            for (int i = 0; i < columnParts.length; i++) {
                priorityColumns[i] = str2Int(columnParts[i]);
            }
        }

        keyInputIndexes = new int[paramKeyColumns.length];
        valueInputIndexes = new int[(inputColumns.length - paramKeyColumns.length)];
        // positions within the input columns that are key columns
        ArrayList intKey = new ArrayList();
        // Example: input columns 3-5-7 and key columns 5 give key position 1 and value positions 0
        // and 2, so keyColumns is {5} and valueColumns is {3, 7}. A key column not among the input
        // columns is dropped, and each key column takes its first matching position.
        for (int i = 0; i < paramKeyColumns.length; i++) {
            for (int j = 0; j < inputColumns.length; j++) {
                if (paramKeyColumns[i] == inputColumns[j]) {
                    intKey.add(j);
                    break;
                }
            }
        }

        // all remaining input positions are value columns
        ArrayList intVal = new ArrayList();
        for (int i = 0; i < inputColumns.length; i++) {
            boolean pass = containsIndex(i, intKey);
            if (!pass) {
                intVal.add(i);
            }
        }

        keyInputIndexes = new int[intKey.size()];
        keyColumns = new int[intKey.size()];
        for (int i = 0; i < intKey.size(); i++) {
            keyInputIndexes[i] = (Integer) intKey.get(i);
            keyColumns[i] = inputColumns[(Integer) intKey.get(i)];
        }

        valueInputIndexes = new int[intVal.size()];
        valueColumns = new int[intVal.size()];
        for (int i = 0; i < intVal.size(); i++) {
            valueInputIndexes[i] = (Integer) intVal.get(i);
            valueColumns[i] = inputColumns[(Integer) intVal.get(i)];
        }

        // A lone backslash is doubled to split as a literal backslash. Otherwise doubled
        // backslashes collapse to one before Constanta.getSplitter converts the separator.
        if (separator.equals("\\")) {
            separator = "\\\\";
        } else {
            separator = separator.replace("\\\\", "\\");
        }

        separator = Constanta.getSplitter(separator);

        // The map is created anew on every call to prepare, replacing any earlier one.
        map = new PriorityReferenceMap(refPath, separator, priorityColumns, keyColumns, valueColumns);

    }

    /**
     * Linear search over the boxed positions; each entry is unboxed for the comparison with idx.
     */
    private static boolean containsIndex(int idx, ArrayList indexes) {
        boolean gotcha = false;
        for (int i = 0; i < indexes.size(); i++) {
            if (idx == (Integer) indexes.get(i)) {
                gotcha = true;
                break;
            }
        }
        return gotcha;
    }

}
