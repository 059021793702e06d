/*
 * Looks up values for each tuple in a relational table through JDBC. prepare splits the inherited
 * parameter string on commas into seven fields and passes each through Constanta.decodeSymbool. It
 * then builds a parameterized select of the chosen columns, with one bound placeholder per key
 * column. Each transform call fills the key values and runs the query through getRefferences on a
 * connection opened on first use and kept until cleanup; only the first matching row is read.
 * Several selected columns return as a converted tuple, while a single one is converted directly
 * or handed to nextTransform. Any failure marks the step unsuccessful with a message and returns
 * null.
 */
package cascading.solusi247.transform.refference;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBLookup extends BaseTransform implements
        Transformation {

    private static final long serialVersionUID = 8939059857449852701L;
    /**
     * Opened by the first lookup and reused by every later query until cleanup closes it.
     */
    private Connection connection;
    private String driverClass = "";
    private String url = "";
    private String user = "";
    private String password = "";
    private String tableName = "";
    private String keyColumns = "";
    private String selectExpr = "";
    /**
     * One slot per key column, sized in prepare and overwritten on each call; slot i binds the
     * i-th placeholder.
     */
    private String[] refValues = null;
    /**
     * Number of select expressions, which sets the size of each result array and how many columns
     * are read from the row.
     */
    private int resultCount;
    private String query = "";
    private int keyCount = 0;
    private int[] selectIndexes = null;
    private String[] params = null;

    public DBLookup(HGridLabel label) {
        super(label);
    }

    @Override
    public Tuple transform(TupleEntry value,
            int[] inputColumns, byte[] input,
            int[] outputColumns, byte[] output, String parameter) {

        try {
            // Key i comes from input column inputColumns[i]. Only the first keyCount positions are
            // used, so inputColumns needs at least that many entries.
            for (int i = 0; i < keyCount; i++) {
                String tmp = value.getString(inputColumns[i]).toString();
                refValues[i] = tmp;
            }
            // A missing row yields an array of nulls rather than null. A database error throws and
            // is caught below.
            String[] sArrays = getRefferences(refValues);
            // With more than one selected column, result i is converted using the type byte at
            // output[outputColumns[i]]. outputColumns must therefore be at least as long as the
            // select list, or the index error is reported as a failure.
            if (selectIndexes.length > 1) {
                Tuple ret = new Tuple();

                if (sArrays == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        ret.add(null);
                    }
                } else if (selectIndexes == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        ret.add(Helper.convert(sArrays[i], output[outputColumns[i]]));
                    }
                } else {
                    for (int i = 0; i < selectIndexes.length; i++) {
                        ret.add(Helper.convert(sArrays[i], output[outputColumns[i]]));
                    }
                }
                return ret;
            } else {
                // A single selected column yields one string, which is null when no row matched.
                String parsedValue = "";
                if (sArrays == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        parsedValue = null;
                    }
                } else if (selectIndexes == null) {
                    parsedValue = sArrays[0];
                } else {
                    for (int i = 0; i < selectIndexes.length; i++) {
                        parsedValue = sArrays[0];
                    }
                }

                if (nextTransform == null) {
                    Tuple tuple = new Tuple();
                    tuple.add(Helper.convert(parsedValue, output[outputColumns[0]]));
                    return tuple;
                } else {
                    Tuple ret = nextTransform.transform(parsedValue, value,
                            inputColumns, input, outputColumns, output);
                    // A null result from the next step marks this step as failed too and carries
                    // that step's message upward.
                    if (ret == null) {
                        super.setSuccess(false);
                        super.setErrMessage(nextTransform.getErrMessage());
                    }
                    return ret;
                }
            }

        } catch (Exception e) {
            // Database errors reach this point wrapped in RuntimeException by getRefferences and
            // end as a failed, null result.
            super.setSuccess(false);
            super.setErrMessage(e.getMessage());
            return null;
        }

    }

    @Override
    public Tuple transform(Comparable parsedValue,
            TupleEntry value,
            int[] inputColumns,
            byte[] input,
            int[] outputColumns,
            byte[] output) {
        try {
            // The value from the previous step fills every key slot, so with two key columns both
            // placeholders receive the same value.
            for (int i = 0; i < keyCount; i++) {
                String tmp = parsedValue.toString();
                refValues[i] = tmp;
            }
            String[] sArrays = getRefferences(refValues);
            if (selectIndexes.length > 1) {
                Tuple ret = new Tuple();

                if (sArrays == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        ret.add(null);
                    }
                } else if (selectIndexes == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        ret.add(Helper.convert(sArrays[i], output[outputColumns[i]]));
                    }
                } else {
                    for (int i = 0; i < selectIndexes.length; i++) {
                        ret.add(Helper.convert(sArrays[i], output[outputColumns[i]]));
                    }
                }
                return ret;
            } else {
                String pValue = "";
                if (sArrays == null) {
                    for (int i = 0; i < outputColumns.length; i++) {
                        pValue = null;
                    }
                } else if (selectIndexes == null) {
                    pValue = sArrays[0];
                } else {
                    for (int i = 0; i < selectIndexes.length; i++) {
                        pValue = sArrays[0];
                    }
                }

                if (nextTransform == null) {
                    Tuple tuple = new Tuple();
                    tuple.add(Helper.convert(pValue, output[outputColumns[0]]));
                    return tuple;
                } else {
                    Tuple ret = nextTransform.transform(pValue, value,
                            inputColumns, input, outputColumns, output);
                    if (ret == null) {
                        super.setSuccess(false);
                        super.setErrMessage(nextTransform.getErrMessage());
                    }
                    return ret;
                }
            }

        } catch (Exception e) {
            super.setSuccess(false);
            super.setErrMessage(e.getMessage());
            return null;
        }

    }

    @Override
    public void prepare(
            FlowProcess flowProcess,
            OperationCall operationCall,
            int[] inputColumns,
            byte[] input,
            int[] outputColumns,
            byte[] output) {

        // Fewer than seven comma-separated fields throw ArrayIndexOutOfBoundsException here.
        // Splitting happens before decoding, so a raw field cannot hold a comma.
        params = parameter.split(",");
        driverClass = Constanta.decodeSymbool(params[0]);
        url = Constanta.decodeSymbool(params[1]);
        user = Constanta.decodeSymbool(params[2]);
        password = Constanta.decodeSymbool(params[3]);
        tableName = Constanta.decodeSymbool(params[4]);
        keyColumns = Constanta.decodeSymbool(params[5]);
        selectExpr = Constanta.decodeSymbool(params[6]);
        // Example: select "a,b", table "t" and keys "k1,k2" build "Select a,b from t where k1=?
        // and k2=? ". Only the key values become bound parameters; table and column names go into
        // the SQL text as given.
        query = "Select ";
        String[] tmp = this.selectExpr.split(",");
        resultCount = tmp.length;
        for (int i = 0; i < tmp.length; i++) {
            if (i > 0) {
                query += "," + tmp[i];
            } else {
                query += tmp[i];
            }
        }

        tmp = selectExpr.split(",");
        // Only the length of this array is used later, where it chooses between the single-column
        // and multi-column paths.
        selectIndexes = new int[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            selectIndexes[i] = str2Int(tmp[i]);
        }

        query += " from " + tableName + " where ";
        tmp = keyColumns.split(",");
        for (int i = 0; i < tmp.length; i++) {
            if (i > 0) {
                query += " and " + tmp[i] + "=? ";
            } else {
                query += tmp[i] + "=? ";
            }
        }
        // keyCount equals the number of placeholders, and getRefferences binds keys.length values,
        // so the two counts must match.
        keyCount = tmp.length;
        refValues = new String[tmp.length];

    }

    public String[] getRefferences(String[] keys) {
        ResultSet result = null;
        PreparedStatement statement = null;

        // Sized by resultCount; when no row matches, every entry stays null.
        String[] retVal = new String[resultCount];
        try {
            // The driver class is loaded on every call, but a connection is opened only when none
            // is held.
            Class.forName(driverClass);
            if (connection == null) {
                connection = DriverManager.getConnection(url, user, password);

            }

            // A new statement is prepared and closed for each lookup; JDBC placeholders and result
            // columns are numbered from 1.
            statement = connection.prepareStatement(query);
            for (int i = 0; i < keys.length; i++) {
                statement.setString(i + 1, keys[i]);
            }

            result = statement.executeQuery();
            // Only the first row is read, and any further matching rows are ignored.
            if (result.next()) {
                for (int i = 0; i < resultCount; i++) {
                    retVal[i] = result.getString(i + 1);
                }
            }

            result.close();
            statement.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // These closes matter when an exception skipped the ones above. After a normal close
            // they have no effect, since closing a closed JDBC object does nothing.
            try {
                if (result != null) {
                    result.close();
                }
            } catch (Exception e) {
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    @Override
    public void cleanup() {
        // Errors on close are swallowed, including the NullPointerException when no connection was
        // opened. If close throws, the field keeps the old connection. After a clean close, the
        // next lookup opens a new one.
        try {
            connection.close();
            connection = null;
        } catch (Exception e) {
        }

    }
}
