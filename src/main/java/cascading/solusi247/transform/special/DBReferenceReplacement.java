/*
 * Rewrites one string field by replacing keys found in it with values from a database lookup
 * table. prepare parses the comma-separated parameter into JDBC settings, builds a two-column
 * select and loads every row through getRefferences into references, sorted longest key first; it
 * must run before either transform. Each transform walks that list and, depending on matchMode,
 * swaps a matching prefix, suffix or inner occurrence through replaceOccurrences. It then returns
 * the result as a one-field Tuple or hands it to nextTransform. The connection opened while
 * loading stays in a field until cleanup closes it.
 */
package cascading.solusi247.transform.special;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;

public class DBReferenceReplacement extends BaseTransform implements Transformation {
    private static final long serialVersionUID = 8939059857449852700L;
    private String[] parameterParts;
    /**
     * KeyVal entries from the lookup table, ordered by descending key length so a longer key is
     * tried before any shorter key it contains; empty until prepare runs and cleared by cleanup.
     */
    private ArrayList references;
    private Connection connection; // JDBC Connection
    private String driverClass = ""; // Driver Jdbc
    private String jdbcUrl = ""; // Url Jdbc
    private String username = ""; // db username
    private String password = ""; // db password
    private String tableName = ""; // table name
    private String keyColumn = ""; // key column
    private String valueColumn = ""; // value column
    /**
     * Built in prepare as a select of the key column, then the value column, from tableName;
     * getRefferences reads the key from column 1 and the value from column 2.
     */
    private String query = ""; // query
    private int matchMode = 0; // 0 = start with; 1 = end with; other = contains
    /**
     * Limit on how many distinct keys may match in contains mode; zero or below means no limit.
     * Prefix and suffix modes stop after the first match anyway.
     */
    private int maxReplacements = -1;
    private int replaceAll = 0; // 0 = first occurrence only; other = all occurrences

    public DBReferenceReplacement(HGridLabel h) {
        super(h);
    }

    public DBReferenceReplacement(HGridLabel h, String para) {
        super(h, para);
    }

    public Tuple transform(TupleEntry data,
            int[] inputPos, byte[] inputTypes,
            int[] outputPos, byte[] outputTypes,
            String special) {

        Tuple result = null;
        try {
            // Only the first input position is read; a null field makes the startsWith, endsWith
            // or contains call throw, which lands in the catch below.
            String input = data.getString(inputPos[0]);

            int counter = 0;
            // Because the list is sorted longest first, with keys "AB"->"x" and "A"->"y" and
            // matchMode 0, input "ABC" matches "AB" first and becomes "xC"; "A" is never tried.
            for (int i = 0; i < references.size(); i++) {
                KeyVal keyval = (KeyVal) references.get(i);
                String key = keyval.getKey();
                String value = null;
                if (matchMode == 0) {
                    if (input.startsWith(key)) {
                        value = keyval.getValue();
                        // A NULL value column means the key is deleted rather than replaced.
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        break;
                    }
                } else if (matchMode == 1) {
                    if (input.endsWith(key)) {
                        value = keyval.getValue();
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        break;
                    }
                } else {
                    if (input.contains(key)) {
                        value = keyval.getValue();
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        // counter counts keys that matched, not single occurrences; later keys see
                        // the string as already rewritten by earlier ones.
                        counter++;
                    }
                }
                // Example: with maxReplacements 2 and three keys all present, the third key is
                // skipped. With the default -1, every key is tried.
                if (maxReplacements > 0 && counter >= maxReplacements) {
                    break;
                }
            }

            // Without a chained transform the replaced string is emitted as a single-field Tuple;
            // otherwise the chain produces the output, and a null from it marks this step failed
            // with the chained message.
            if (nextTransform == null) {
                result = new Tuple();
                result.add(input);
            } else {
                result = nextTransform.transform(input, data, inputPos, inputTypes, outputPos, outputTypes);
                if (result == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
            return result;
        } catch (Exception err) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(err.getMessage());
                result = null;
            } else {
                throw new RuntimeException(getErrorMessage(err, data));
            }
        }
        return result;
    }

    /**
     * Chained variant: receives the value from a previous transform instead of reading the
     * TupleEntry and runs the same key loop on it. A non-String value fails the cast and is
     * handled by the catch.
     */
    public Tuple transform(Comparable obj,
            TupleEntry data,
            int[] inputPos, byte[] inputTypes,
            int[] outputPos, byte[] outputTypes) {

        Tuple result = null;
        try {
            String input = (String) obj;

            int counter = 0;
            for (int i = 0; i < references.size(); i++) {
                KeyVal keyval = (KeyVal) references.get(i);
                String key = keyval.getKey();
                String value = null;
                if (matchMode == 0) {
                    if (input.startsWith(key)) {
                        value = keyval.getValue();
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        break;
                    }
                } else if (matchMode == 1) {
                    if (input.endsWith(key)) {
                        value = keyval.getValue();
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        break;
                    }
                } else {
                    if (input.contains(key)) {
                        value = keyval.getValue();
                        if (value == null) {
                            value = "";
                        }
                        input = replaceOccurrences(input, key, value, matchMode);
                        counter++;
                    }
                }
                if (maxReplacements > 0 && counter >= maxReplacements) {
                    break;
                }
            }

            if (nextTransform == null) {
                result = new Tuple();
                result.add(input);
            } else {
                result = nextTransform.transform(input, data, inputPos, inputTypes, outputPos, outputTypes);
                if (result == null) {
                    setSuccess(false);
                    setErrMessage(nextTransform.getErrMessage());
                }
            }
            return result;
        } catch (Exception err) {
            setSuccess(false);
            if (isErrorStreamExist()) {
                setErrMessage(err.getMessage());
                result = null;
            } else {
                // Unlike the first overload, the error message here is built without the record
                // data.
                throw new RuntimeException(getErrorMessage(err));
            }
        }
        return result;
    }

    /**
     * Clears the lookup list and closes the shared connection; any exception, including one from a
     * connection that was never opened, is ignored.
     */
    public void cleanup() {
        try {
            references.clear();
            connection.close();
            connection = null;
        } catch (Exception e) {
        }
    }

    public void prepare(FlowProcess flowProcess, OperationCall operationCall,
            int[] argMap, byte[] argTypes, int[] resultMap, byte[] retTypes) {
        // Parameter layout: seven required parts (driver class, JDBC URL, user, password, table,
        // key column, value column), each decoded with Constanta.decodeSymbool, then optional
        // maxReplacements, matchMode and replaceAll as plain integers. Fewer than seven parts
        // throws an index exception.
        parameterParts = parameter.split(",");

        driverClass = Constanta.decodeSymbool(parameterParts[0]);
        jdbcUrl = Constanta.decodeSymbool(parameterParts[1]);
        username = Constanta.decodeSymbool(parameterParts[2]);
        password = Constanta.decodeSymbool(parameterParts[3]);
        tableName = Constanta.decodeSymbool(parameterParts[4]);
        keyColumn = Constanta.decodeSymbool(parameterParts[5]);
        valueColumn = Constanta.decodeSymbool(parameterParts[6]);

        // An optional part that does not parse as an integer is ignored, and the field keeps its
        // default of -1, 0 or 0.
        if (parameterParts.length >= 8) {
            try {
                maxReplacements = Integer.parseInt(parameterParts[7]);
            } catch (Exception e) {
            }
        }

        if (parameterParts.length >= 9) {
            try {
                matchMode = Integer.parseInt(parameterParts[8]);
            } catch (Exception e) {
            }
        }

        if (parameterParts.length >= 10) {
            try {
                replaceAll = Integer.parseInt(parameterParts[9]);
            } catch (Exception e) {
            }
        }

        // For example, table REF with columns CODE and NAME gives "Select CODE,NAME from REF".
        query = "Select ";
        query += keyColumn + "," + valueColumn + " from " + tableName;
        // Loads the whole table once per prepare call; the transforms only read the in-memory list
        // afterwards.
        references = getRefferences();

    }

    /**
     * Replaces key in input according to mode: prefix and suffix modes replace only at that edge,
     * and contains mode replaces the first occurrence, or every occurrence when replaceAll is
     * non-zero. Input comes back unchanged if the key is absent.
     */
    private String replaceOccurrences(String input, String key, String value, int matchMode) {
        String output = input;
        if (matchMode == 0) {
            if (output.startsWith(key)) {
                String push = output.substring(key.length());
                output = value + push;
            }
        } else if (matchMode == 1) {
            if (output.endsWith(key)) {
                String push = output.substring(0, (output.length() - key.length()));
                output = push + value;
            }
        } else {
            int i = output.indexOf(key, 0);
            int offsetTambahan = 0;
            while (i >= 0) {
                String before = output.substring(0, i);
                String after = output.substring(i + key.length());
                StringBuilder builder = new StringBuilder(before);

                builder.append(value).append(after);
                // Searching resumes after the inserted value, so a value that itself contains the
                // key is not replaced again. Example: input "a-a", key "a", value "aa", replaceAll
                // 1: the first pass gives "aa-a" with offset 2, the next match at 3 gives "aa-aa"
                // with offset 5, and then no match remains.
                offsetTambahan = before.length() + value.length();
                output = builder.toString();

                if (replaceAll == 0) {
                    i = -1;
                } else {
                    i = output.indexOf(key, offsetTambahan);
                }
            }

        }
        return output;
    }

    /**
     * The connection is opened once and kept open until cleanup; later calls reuse it. Any failure
     * is thrown as a RuntimeException carrying the cause.
     */
    public ArrayList getRefferences() {
        ArrayList results = new ArrayList();
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        try {
            // Loads the driver class by name so DriverManager can find it; a missing class
            // surfaces as the RuntimeException.
            Class.forName(driverClass);
            if (connection == null) {
                connection = DriverManager.getConnection(jdbcUrl, username, password);
            }

            stmt = connection.prepareStatement(query);
            resultSet = stmt.executeQuery();
            KeyVal keyval;
            String key;
            String value;
            while (resultSet.next()) {
                key = resultSet.getString(1);
                value = resultSet.getString(2);
                keyval = new KeyVal();
                keyval.setKey(key);
                keyval.setValue(value);
                // A NULL key throws here.
                keyval.setPanjang(key.length());
                results.add(keyval);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Close failures are ignored so they cannot replace the loaded result or the original
            // exception.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        // Sorted with KeyVal.compareTo by descending key length; Collections.sort is stable, so
        // keys of equal length keep the order the database returned them in.
        Collections.sort(results);
        return results;
    }
}
