package cascading.jdbc.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An object that writes its fields into a prepared statement and reads them from a row of a
 * result set.
 */
public interface DBWritable
  {
  /** Sets the fields of this object as the parameters of the statement. */
  void write( PreparedStatement statement ) throws SQLException;

  /** Reads the fields of this object from the current row of the result set. */
  void readFields( ResultSet resultSet ) throws SQLException;
  }
