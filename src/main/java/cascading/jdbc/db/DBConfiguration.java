/*
 * Stores the JDBC settings of a job as string keys in a Hadoop Configuration. The static
 * configureDB writes the connection keys, and getConnection reads them back to open a connection.
 * Instance getters and setters cover the input keys. String setters go through set, which skips
 * null, so a null argument leaves any earlier value in place. When a key is unset, limit and
 * bounds read as -1, max concurrent reads as 1, and the input class as NullDBWritable.
 */
package cascading.jdbc.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.hadoop.conf.Configuration;

/**
 * Reads and writes the JDBC settings of a job in its configuration: the connection and what
 * DBInputFormat reads.
 */
public class DBConfiguration
  {
  public static final String DRIVER_CLASS_PROPERTY = "mapred.jdbc.driver.class";
  public static final String URL_PROPERTY = "mapred.jdbc.url";
  public static final String USERNAME_PROPERTY = "mapred.jdbc.username";
  public static final String PASSWORD_PROPERTY = "mapred.jdbc.password";
  public static final String INPUT_TABLE_NAME_PROPERTY = "mapred.jdbc.input.table.name";
  public static final String INPUT_FIELD_NAMES_PROPERTY = "mapred.jdbc.input.field.names";
  public static final String INPUT_CONDITIONS_PROPERTY = "mapred.jdbc.input.conditions";
  public static final String INPUT_ORDER_BY_PROPERTY = "mapred.jdbc.input.orderby";
  public static final String INPUT_QUERY = "mapred.jdbc.input.query";
  public static final String INPUT_COUNT_QUERY = "mapred.jdbc.input.count.query";
  public static final String QUERY_STATEMENT = "mapred.jdbc.query.statement";
  public static final String INPUT_LIMIT = "mapred.jdbc.input.limit";
  public static final String MAX_CONCURRENT_READS = "mapred.jdbc.input.max.concurrent.reads";
  public static final String INPUT_CLASS_PROPERTY = "mapred.jdbc.input.class";
  public static final String PARTITION_FIELD = "mapred.jdbc.input.partition.field";
  public static final String LOWER_BOUND = "mapred.jdbc.input.lower.bound";
  public static final String UPPER_BOUND = "mapred.jdbc.input.upper.bound";

  /**
   * Every accessor reads and writes this configuration directly, so changes are visible to
   * anything else holding it.
   */
  private Configuration job;

  /** Sets the driver class, the URL and, where given, the user and password of the database. */
  public static void configureDB( Configuration job, String driverClass, String dbUrl, String userName, String passwd )
    {
    job.set( DRIVER_CLASS_PROPERTY, driverClass );
    job.set( URL_PROPERTY, dbUrl );

    // A null user name leaves the key unset, which makes getConnection use the URL-only overload.
    if( userName != null )
      job.set( USERNAME_PROPERTY, userName );

    if( passwd != null )
      job.set( PASSWORD_PROPERTY, passwd );
    }

  public DBConfiguration( Configuration job )
    {
    this.job = job;
    }

  /** Opens a connection with the configured driver, URL, user and password. */
  public Connection getConnection() throws IOException
    {
    try
      {
      // Loading the class lets the driver register itself with DriverManager; a missing driver key
      // makes forName throw, and that failure is wrapped below.
      Class.forName( job.get( DRIVER_CLASS_PROPERTY ) );

      // With no user name, the connection uses the URL alone, even when a password is configured.
      if( job.get( USERNAME_PROPERTY ) == null )
        return DriverManager.getConnection( job.get( URL_PROPERTY ) );

      return DriverManager.getConnection( job.get( URL_PROPERTY ), job.get( USERNAME_PROPERTY ), job.get( PASSWORD_PROPERTY ) );
      }
    catch( Exception exception )
      {
      // Every failure, from a missing class to a refused login, arrives as one IOException that
      // names the URL.
      throw new IOException( "unable to connect to " + job.get( URL_PROPERTY ), exception );
      }
    }

  private void set( String name, String value )
    {
    // Skipping null means these setters can never remove a key once it has been set.
    if( value != null )
      job.set( name, value );
    }

  public String getInputTableName()
    {
    return job.get( INPUT_TABLE_NAME_PROPERTY );
    }

  public void setInputTableName( String tableName )
    {
    set( INPUT_TABLE_NAME_PROPERTY, tableName );
    }

  public String[] getInputFieldNames()
    {
    // Hadoop splits the stored value on commas and returns null when the key is unset.
    return job.getStrings( INPUT_FIELD_NAMES_PROPERTY );
    }

  public void setInputFieldNames( String... fieldNames )
    {
    // The names are stored as one comma-joined string, so a name that contains a comma is split
    // into two on reading.
    job.setStrings( INPUT_FIELD_NAMES_PROPERTY, fieldNames );
    }

  public String getInputConditions()
    {
    return job.get( INPUT_CONDITIONS_PROPERTY );
    }

  public void setInputConditions( String conditions )
    {
    set( INPUT_CONDITIONS_PROPERTY, conditions );
    }

  public void setInputOrderBy( String orderby )
    {
    set( INPUT_ORDER_BY_PROPERTY, orderby );
    }

  public void setInputQuery( String query )
    {
    set( INPUT_QUERY, query );
    }

  public void setInputCountQuery( String query )
    {
    set( INPUT_COUNT_QUERY, query );
    }

  public String getQueryStatement()
    {
    return job.get( QUERY_STATEMENT );
    }

  public void setQueryStatement( String query )
    {
    set( QUERY_STATEMENT, query );
    }

  public long getInputLimit()
    {
    // -1 stands for no limit set; an explicit -1 reads back the same way.
    return job.getLong( INPUT_LIMIT, -1 );
    }

  public void setInputLimit( long limit )
    {
    job.setLong( INPUT_LIMIT, limit );
    }

  public int getMaxConcurrentReadsNum()
    {
    // Defaults to a single reader when unset.
    return job.getInt( MAX_CONCURRENT_READS, 1 );
    }

  public void setMaxConcurrentReadsNum( int maxConcurrentReads )
    {
    job.setInt( MAX_CONCURRENT_READS, maxConcurrentReads );
    }

  public Class getInputClass()
    {
    // Falls back to NullDBWritable when no class is configured.
    return job.getClass( INPUT_CLASS_PROPERTY, DBInputFormat.NullDBWritable.class );
    }

  public void setInputClass( Class inputClass )
    {
    // Hadoop's setClass rejects a class that does not implement DBWritable with a
    // RuntimeException.
    job.setClass( INPUT_CLASS_PROPERTY, inputClass, DBWritable.class );
    }

  public String getPartitionField()
    {
    return job.get( PARTITION_FIELD );
    }

  /**
   * Writes the key that getPartitionField reads; a null argument leaves the current value
   * unchanged.
   */
  public void setPartitionFeld( String partitionField )
    {
    set( PARTITION_FIELD, partitionField );
    }

  public long getLowerBound()
    {
    // -1 when unset, the same default getUpperBound uses.
    return job.getLong( LOWER_BOUND, -1 );
    }

  public void setLowerBound( long lowerBound )
    {
    job.setLong( LOWER_BOUND, lowerBound );
    }

  public long getUpperBound()
    {
    return job.getLong( UPPER_BOUND, -1 );
    }

  public void setUpperBound( long upperBound )
    {
    job.setLong( UPPER_BOUND, upperBound );
    }
  }
