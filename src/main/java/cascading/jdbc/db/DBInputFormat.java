package cascading.jdbc.db;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.ClusterStatus;
import org.apache.hadoop.mapred.InputFormat;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.JobConfigurable;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.util.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An InputFormat that reads rows from a database over JDBC, optionally split
 * by ranges or distinct values of a partition field.
 */
public class DBInputFormat implements InputFormat, JobConfigurable
  {
  static final Logger logger = LoggerFactory.getLogger( DBInputFormat.class );

  protected String tableName;
  protected DBConfiguration dbConf;
  protected String[] fieldNames;
  protected String conditions;
  /** DBMS connection. */
  protected Connection connection;
  protected long limit;
  /** Number maximum of concurrent reads allowed */
  protected int maxConcurrentReads;
  protected String partitionField;
  protected long upperBound;
  protected long lowerBound;

  public void configure( JobConf job )
    {
    dbConf = new DBConfiguration( job );

    tableName = dbConf.getInputTableName();

    fieldNames = dbConf.getInputFieldNames();

    conditions = dbConf.getInputConditions();

    limit = dbConf.getInputLimit();

    maxConcurrentReads = dbConf.getMaxConcurrentReadsNum();

    partitionField = dbConf.getPartitionField();
    lowerBound = dbConf.getLowerBound();
    upperBound = dbConf.getUpperBound();

    // Concurrency is clamped to at least one read, and without a partition field there is always
    // exactly one read, because neither split strategy can work without a column to split on.
    if( maxConcurrentReads <= 0 )
      maxConcurrentReads = 1;

    if( partitionField == null )
      maxConcurrentReads = 1;

    try
      {
      // A second configure of the same instance, as Cascading's record reader iterator does,
      // releases the connection of the first.
      if( connection != null )
        closeConnection();
      connection = dbConf.getConnection();
      }
    catch( IOException e )
      {
      // Only the cause of the IOException is kept, so the stack trace shows the underlying failure
      // rather than the wrapper.
      throw new RuntimeException( "unable to create connection", e.getCause() );
      }

    // Isolation and auto-commit are set here. getSplits and the close of a record reader release
    // this connection, and a record reader made after that opens and configures its own.
    configureConnection( connection );
    }

  protected void configureConnection( Connection connection )
    {
    setTransactionIsolationLevel( connection );

    setAutoCommit( connection );
    }

  protected void setAutoCommit( Connection connection )
    {
    try
      {
      // force jdbc driver not to go into auto commit mode
      connection.setAutoCommit( false );
      }
    catch( Exception exception )
      {
      throw new RuntimeException( "unable to set auto commit", exception );
      }
    }

  protected void setTransactionIsolationLevel( Connection connection )
    {
    try
      {
      connection.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
      }
    catch( SQLException exception )
      {
      throw new RuntimeException( "unable to configure transaction isolation level", exception );
      }
    }

  public RecordReader getRecordReader( InputSplit split, JobConf job, Reporter reporter ) throws IOException
    {
    final Class inputClass = dbConf.getInputClass();

    try
      {
      return new DBRecordReader( (DBInputSplit) split, inputClass, job );
      }
    catch( SQLException ex )
      {
      throw new IOException( ex.getMessage(), ex );
      }
    }

  private static String[] getActiveHosts( JobConf conf )
    {
    String[] activeHosts = null;

    try
      {
      JobClient jobClient = new JobClient( conf );
      ClusterStatus status = jobClient.getClusterStatus( true );
      jobClient.close();
      Collection<String> names = status.getActiveTrackerNames();

      activeHosts = new String[ names.size() ];

      int n = 0;

      for( String name : names )
        {
        StringTokenizer nameTokenizer = new StringTokenizer( name, ":" );

        String trackerName = nameTokenizer.nextToken();
        StringTokenizer trackerNameTokenizer = new StringTokenizer( trackerName, "_" );

        trackerNameTokenizer.nextToken(); // We do not use this
        String host = trackerNameTokenizer.nextToken();

        activeHosts[ n++ ] = host;
        }

      }
    catch( Exception e )
      {
      // Any failure, including a name without "_", is only printed. The method then returns null
      // if it failed before the array was allocated, or an array with trailing null entries if it
      // failed partway.
      e.printStackTrace();
      }

    return activeHosts;
    }

  /**
   * Round-robin index over size slots. Starting from -1 with size 3, it gives 0, 1, 2, 0, and so
   * on. A size of 0 or less always gives -1, which callers treat as "no host".
   */
  private static int nextIndex( int current, int size )
    {
    if( size <= 0 )
      return -1;

    current++;

    if( current >= size )
      current = 0;

    return current;
    }

  private void closeConnection()
    {
    try
      {
      connection.close();
      connection = null;
      }
    catch( SQLException exception )
      {
      throw new RuntimeException( "unable to close connection", exception );
      }
    }

  private static void closeQuietly( ResultSet results, Statement statement )
    {
    try
      {
      if( results != null )
        results.close();
      }
    catch( SQLException exception )
      {
      logger.warn( "unable to close result set", exception );
      }

    try
      {
      if( statement != null )
        statement.close();
      }
    catch( SQLException exception )
      {
      logger.warn( "unable to close statement", exception );
      }
    }

  /**
   * Returns the input splits, either by ranges of the partition field or by
   * its distinct values, spread over the active hosts.
   */
  public InputSplit[] getSplits( JobConf conf, int numSplits )
    {
    String[] hosts = getActiveHosts( conf );

    if( hosts == null )
      hosts = new String[ 0 ];
    // This is a local copy because the distinct-value branch may lower it to the number of values,
    // and that must not change the configured field.
    int maxConcurrentReads = this.maxConcurrentReads;
    InputSplit[] splits = null;

    if( maxConcurrentReads == 1 )
      {
      // 1 split
      splits = new InputSplit[ maxConcurrentReads ];

      // A start and end of 0 make createSelectQuery return the query statement unchanged, so this
      // single split reads everything.
      splits[ 0 ] = new DBInputSplit( 0, 0, 1 );

      closeConnection();
      return splits;
      }
    else if( lowerBound != -1 && upperBound != -1 )
      {
      // Worked example: bounds 0 and 100 with 3 reads give a splitsize of 33 and the ranges
      // [0,33), [33,66) and [66, Long.MAX_VALUE). Integer division leaves the remainder to the
      // last split.
      long splitsize = ( upperBound - lowerBound ) / maxConcurrentReads;
      long start = lowerBound;

      splits = new InputSplit[ maxConcurrentReads ];

      // Starting at -1 makes the first split go to hosts[0].
      int splitcounter = -1;

      for( int i = 0; i < maxConcurrentReads; i++ )
        {
        splitcounter = nextIndex( splitcounter, hosts.length );

        String host = null;

        if( splitcounter >= 0 )
          host = hosts[ splitcounter ];

        DBInputSplit tmp;

        // The last split ends at Long.MAX_VALUE, which the query builder treats as "no upper
        // bound". Rows at or above upperBound are therefore still read.
        if( ( i + 1 ) == maxConcurrentReads )
          tmp = new DBInputSplit( start, Long.MAX_VALUE, ( i + 1 ), host );
        else
          tmp = new DBInputSplit( start, ( start + splitsize ), ( i + 1 ), host );

        splits[ i ] = tmp;

        start += splitsize;
        }
      }
    else
      {
      // Distinct values are read as strings and later matched as quoted string literals.
      String q = "select distinct(" + partitionField + ") from " + tableName;
      Statement statement = null;
      ResultSet results = null;

      try
        {
        statement = connection.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
        results = statement.executeQuery( q );

        ArrayList values = new ArrayList();

        while( results.next() )
          values.add( results.getString( 1 ) );

        results.close();
        statement.close();

        // The number of splits is capped at the number of distinct values so that no split gets an
        // empty value list. With zero values, the array has length zero.
        if( maxConcurrentReads > values.size() )
          maxConcurrentReads = values.size();

        splits = new InputSplit[ maxConcurrentReads ];

        int splitcounter = -1;

        for( int i = 0; i < maxConcurrentReads; i++ )
          {
          splitcounter = nextIndex( splitcounter, hosts.length );

          String host = null;

          if( splitcounter >= 0 )
            host = hosts[ splitcounter ];

          // A non-null partitionField is what makes the reader build a value-list query instead of
          // a range query. The start, end and chunk values are not used for these splits.
          splits[ i ] = new DBInputSplit( 0, 0, 0, host, partitionField );
          }
        int i = 0;
        // Values are dealt round-robin. For example, five values over 3 splits give split 0 v0 and
        // v3, split 1 v1 and v4, and split 2 v2.
        for( Iterator iterator = values.iterator(); iterator.hasNext(); i++ )
          {
          String string = (String) iterator.next();
          ( (DBInputSplit) splits[ i % maxConcurrentReads ] ).addPartValue( string );
          }
        }
      catch( Exception exception )
        {
        closeQuietly( results, statement );
        throw new RuntimeException( "unable to read distinct partition values", exception );
        }
      }

    closeConnection();
    return splits;
    }

  /**
   * Initializes the map-part of the job with the appropriate input settings.
   *
   * @param jobConf         The map-reduce job configuration
   * @param inputClass      the class object implementing DBWritable, which is the
   *                        Java object holding tuple fields.
   * @param tableName       The table to read data from
   * @param conditions      The condition which to select data with, eg. '(updated &gt;
   *                        20070101 AND length &gt; 0)'
   * @param orderBy         the fieldNames in the orderBy clause.
   * @param fieldNames      The field names in the table
   * @param maxConcurrent   The max number of concurrent reads to be executed
   * @param partitionFecild The field used to partition
   */
  public static void setInput( String partitionFecild, long min, long max, JobConf jobConf, Class inputClass,
    String tableName, String conditions, String orderBy, long limit, int maxConcurrent, String... fieldNames )
    {
    jobConf.setInputFormat( DBInputFormat.class );

    DBConfiguration dbConf = new DBConfiguration( jobConf );
    dbConf.setInputClass( inputClass );
    dbConf.setInputTableName( tableName );
    dbConf.setInputFieldNames( fieldNames );
    dbConf.setInputConditions( conditions );
    dbConf.setInputOrderBy( orderBy );

    // A limit of -1 means "not set", so the configured limit is left untouched.
    if( limit != -1 )
      dbConf.setInputLimit( limit );

    dbConf.setMaxConcurrentReadsNum( maxConcurrent );
    dbConf.setPartitionFeld( partitionFecild );
    dbConf.setLowerBound( min );
    dbConf.setUpperBound( max );
    }

  /**
   * Initializes the map-part of the job with the appropriate input settings.
   *
   * @param jobConf        The map-reduce job configuration
   * @param inputClass     the class object implementing DBWritable, which is the
   *                       Java object holding tuple fields.
   * @param inputQuery     the input query to select fields. Example :
   *                       "SELECT f1, f2, f3 FROM Mytable ORDER BY f1"
   * @param inputCountQuery the input query that returns the number of records in the
   *                       table. Example : "SELECT COUNT(f1) FROM Mytable"
   */
  public static void setInput( JobConf jobConf, Class inputClass, String inputQuery, String inputCountQuery,
    long limit, int maxConcurrent, String partitionField, long min, long max )
    {
    jobConf.setInputFormat( DBInputFormat.class );

    DBConfiguration dbConf = new DBConfiguration( jobConf );
    dbConf.setInputClass( inputClass );
    dbConf.setInputQuery( inputQuery );
    dbConf.setInputCountQuery( inputCountQuery );

    if( limit != -1 )
      dbConf.setInputLimit( limit );

    // Only a non-blank partition field is stored. Likewise, bounds of 0 or less are not stored, so
    // DBConfiguration's own defaults apply to them.
    if( partitionField != null )
      if( !partitionField.trim().equals( "" ) )
        dbConf.setPartitionFeld( partitionField );

    if( min > 0 )
      dbConf.setLowerBound( min );

    if( max > 0 )
      dbConf.setUpperBound( max );

    dbConf.setMaxConcurrentReadsNum( maxConcurrent );
    }

  public static void setQueryStatement( JobConf jobConf, String query )
    {
    DBConfiguration dbConf = new DBConfiguration( jobConf );
    dbConf.setQueryStatement( query );
    }

  /**
   * Implementation detail for DBInputFormat
   *
   * @see cascading.jdbc.db.DBInputFormat.DBInputSplit
   */
  public class DBRecordReader implements RecordReader<LongWritable, DBWritable>
    {

    /** Result set for iterating throw the splits recodrs. */
    private ResultSet results;
    /** Statement. */
    private Statement statement;
    /** Value class to store Result Row into. */
    private Class inputClass;

    private JobConf job;
    private DBInputSplit split;
    private long pos;

    protected DBRecordReader( DBInputSplit aSplit, Class anInputClass, JobConf aJob ) throws SQLException, IOException
      {
      pos = 0;

      inputClass = anInputClass;
      split = aSplit;
      job = aJob;
      // This uses the connection opened in configure of the enclosing instance, or a new one when
      // getSplits or an earlier reader has closed it, so configure must have run first. The
      // statement is forward-only and read-only because rows are read once, in order.
      if( connection == null )
        {
        connection = dbConf.getConnection();
        configureConnection( connection );
        }
      statement = connection.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );

      String q;

      // The kind of split decides the query. A null partition field means a range split, and a
      // non-null one means a value-list split.
      if( split.partitionField == null )
        q = createSelectQuery( split.start, split.end );
      else
        q = createSelectQuery( split.partitionField, split.partValues );

      try
        {
        logger.info( q );
        results = statement.executeQuery( q );
        logger.info( "done executing select query" );
        }
      catch( SQLException sqlException )
        {
        logger.error( "unable to execute select query: " + q, sqlException );
        closeQuietly( null, statement );
        throw new IOException( "unable to execute select query: " + q, sqlException );
        }
      }

    /**
     * Returns the query for selecting the records, subclasses can override this
     * for custom behaviour.
     */
    protected String createSelectQuery( long headSize, long tailSize )
      {
      logger.info( "Creating select query" );
      String query = "";

      // A start and end of both 0 mark the single whole-table split.
      if( headSize == 0 && tailSize == 0 )
        return dbConf.getQueryStatement();
      else
        {
        String inputQuery = dbConf.getQueryStatement();
        String upperSqlStatement = dbConf.getQueryStatement().toUpperCase();
        // Clause positions are found in an upper-cased copy but used to cut the original string,
        // which relies on upper-casing keeping the length. Only the first occurrence of each
        // keyword counts. The surrounding spaces keep words such as "ORDERS" from matching.
        int whereClausePos = upperSqlStatement.indexOf( " WHERE " );
        int orderByClausePos = upperSqlStatement.indexOf( " ORDER " );
        int groupByClausePos = upperSqlStatement.indexOf( " GROUP " );

        if( whereClausePos >= 0 )
          {
          if( tailSize != Long.MAX_VALUE )
            if( orderByClausePos >= 0 || groupByClausePos >= 0 )
              {
              if( orderByClausePos >= 0 && ( groupByClausePos < 0 || orderByClausePos < groupByClausePos ) )
                query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + " and "
                  + partitionField + "<" + tailSize + ") and (" + inputQuery.substring( whereClausePos + 7, orderByClausePos ) + ") " + inputQuery.substring( orderByClausePos );
              else
                query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + " and "
                  + partitionField + "<" + tailSize + ") and (" + inputQuery.substring( whereClausePos + 7, groupByClausePos ) + ") " + inputQuery.substring( groupByClausePos );
              }
            else
              query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + " and "
                + partitionField + "<" + tailSize + ") and (" + inputQuery.substring( whereClausePos + 7 ) + ")";
          else
            // tailSize eq Long.max
            if( orderByClausePos >= 0 || groupByClausePos >= 0 )
              {
              if( orderByClausePos >= 0 && ( groupByClausePos < 0 || orderByClausePos < groupByClausePos ) )
                query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + ") and (" + inputQuery.substring( whereClausePos + 7, orderByClausePos ) + ") " + inputQuery.substring( orderByClausePos );
              else
                query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + ") and (" + inputQuery.substring( whereClausePos + 7, groupByClausePos ) + ") " + inputQuery.substring( groupByClausePos );
              }
            else
              query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + partitionField + ">=" + headSize + ") and (" + inputQuery.substring( whereClausePos + 7 ) + ")";
          }
        else
          {
          // Without a WHERE clause, a new one is inserted before ORDER or GROUP so that those
          // clauses stay at the end.
          if( orderByClausePos >= 0 )
            {
            if( tailSize != Long.MAX_VALUE )
              query = inputQuery.substring( 0, orderByClausePos ) + " where (" + partitionField + ">=" + headSize + " and "
                + partitionField + "<" + tailSize + ")" + inputQuery.substring( orderByClausePos );
            else
              query = inputQuery.substring( 0, orderByClausePos ) + " where (" + partitionField + ">=" + headSize + ")" + inputQuery.substring( orderByClausePos );
            }

          if( groupByClausePos >= 0 )
            {
            if( tailSize != Long.MAX_VALUE )
              query = inputQuery.substring( 0, groupByClausePos ) + " where (" + partitionField + ">=" + headSize + " and "
                + partitionField + "<" + tailSize + ")" + inputQuery.substring( groupByClausePos );
            else
              query = inputQuery.substring( 0, groupByClausePos ) + " where (" + partitionField + ">=" + headSize + ")" + inputQuery.substring( groupByClausePos );
            }

          // A new WHERE clause is appended at the end only when the query has neither ORDER nor
          // GROUP.
          if( orderByClausePos < 0 && groupByClausePos < 0 )
            if( tailSize != Long.MAX_VALUE )
              query = inputQuery + " where (" + partitionField + ">=" + headSize + " and " + partitionField + "<" + tailSize + ")";
            else
              query = inputQuery + " where (" + partitionField + ">=" + headSize + ")";
          }
        }

      return query;
      }

    /**
     * Returns the query for selecting the records, subclasses can override this
     * for custom behaviour.
     */
    protected String createSelectQuery( String partefield, ArrayList parts )
      {
      logger.info( "Creating select query" );
      String query = "";

      String inputQuery = dbConf.getQueryStatement();
      String upperSqlStatement = dbConf.getQueryStatement().toUpperCase();
      int whereClausePos = upperSqlStatement.indexOf( " WHERE " );
      int orderByClausePos = upperSqlStatement.indexOf( " ORDER " );
      int groupByClausePos = upperSqlStatement.indexOf( " GROUP " );

      String condition = "";
      Iterator iter = parts.iterator();

      while( iter.hasNext() )
        {
        String part = (String) iter.next();

        // escape single quotes inside the SQL string literal
        if( part != null )
          part = part.replace( "'", "''" );

        if( condition.equals( "" ) )
          condition = " " + partefield + ( part == null ? " is null" : "='" + part + "'" );
        else
          condition += " or " + partefield + ( part == null ? " is null" : "='" + part + "'" );
        }

      // An empty value list selects rows whose field is null.
      if( condition.equals( "" ) )
        condition = " " + partefield + " is null ";

      if( whereClausePos >= 0 )
        if( orderByClausePos >= 0 || groupByClausePos >= 0 )
          {
          if( orderByClausePos >= 0 && ( groupByClausePos < 0 || orderByClausePos < groupByClausePos ) )
            query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + condition + ") and (" + inputQuery.substring( whereClausePos + 7, orderByClausePos ) + ") " + inputQuery.substring( orderByClausePos );
          else
            query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + condition + ") and (" + inputQuery.substring( whereClausePos + 7, groupByClausePos ) + ") " + inputQuery.substring( groupByClausePos );
          }
        else
          query = inputQuery.substring( 0, whereClausePos + 7 ) + "(" + condition + ") and (" + inputQuery.substring( whereClausePos + 7 ) + ")";
      else
        {
        if( orderByClausePos >= 0 )
          query = inputQuery.substring( 0, orderByClausePos ) + " where (" + condition + ")" + inputQuery.substring( orderByClausePos );

        if( groupByClausePos >= 0 )
          query = inputQuery.substring( 0, groupByClausePos ) + " where (" + condition + ")" + inputQuery.substring( groupByClausePos );

        if( orderByClausePos < 0 && groupByClausePos < 0 )
          query = inputQuery + " where (" + condition + ")";
        }

      return query;
      }

    /** {@inheritDoc} */
    public void close() throws IOException
      {
      try
        {
        results.close();
        statement.close();
        connection.commit();
        connection.close();
        connection = null;
        }
      catch( SQLException exception )
        {
        throw new IOException( "unable to commit and close", exception );
        }
      }

    /** {@inheritDoc} */
    public LongWritable createKey()
      {
      return new LongWritable();
      }

    /** {@inheritDoc} */
    public DBWritable createValue()
      {
      return (DBWritable) ReflectionUtils.newInstance( inputClass, job );
      }

    /** {@inheritDoc} */
    public long getPos() throws IOException
      {
      return pos;
      }

    /** {@inheritDoc} */
    public float getProgress() throws IOException
      {
      return split.getLength() == 0 ? 0 : (float) pos / split.getLength();
      }

    /** {@inheritDoc} */
    public boolean next( LongWritable key, DBWritable value ) throws IOException
      {
      try
        {
        boolean next = results.next();

        if( !next )
          return false;

        // Keys continue from the split's start. Range splits therefore number rows from their
        // lower bound, and value-list splits, whose start is 0, number them from 0.
        key.set( pos + split.getStart() );

        value.readFields( results );

        // The position advances only after readFields succeeds.
        pos++;
        }
      catch( SQLException exception )
        {
        throw new IOException( "unable to get next value", exception );
        }

      return true;
      }

    }

  /** A InputSplit that spans a set of rows */
  public static class DBInputSplit implements InputSplit
    {
    long end = 0;
    long start = 0;
    private long chunks = 0;
    private String location;
    String partitionField;
    ArrayList partValues = new ArrayList();

    public DBInputSplit()
      {
      }

    public void setField( String partitionFecild )
      {
      this.partitionField = partitionFecild;
      }

    public void addPartValue( String value )
      {
      this.partValues.add( value );
      }

    /**
     * Convenience Constructor
     *
     * @param start the index of the first row to select
     * @param end   the index of the last row to select
     * @param chunk the index of the split
     */
    public DBInputSplit( long start, long end, long chunk )
      {
      this.start = start;
      this.end = end;
      this.chunks = chunk;
      }

    /**
     * Convenience Constructor
     *
     * @param start    the index of the first row to select
     * @param end      the index of the last row to select
     * @param location node address from the cluster
     * @param chunk    the index of the split
     */
    public DBInputSplit( long start, long end, long chunk, String location )
      {
      this.start = start;
      this.end = end;
      this.chunks = chunk;
      this.location = location;
      }

    /**
     * Convenience Constructor
     *
     * @param start    the index of the first row to select
     * @param end      the index of the last row to select
     * @param location node address from the cluster
     * @param chunk    the index of the split
     */
    public DBInputSplit( long start, long end, long chunk, String location,
      String partitionfield )
      {
      this.start = start;
      this.end = end;
      this.chunks = chunk;
      this.location = location;
      this.partitionField = partitionfield;
      }

    /**
     * {@inheritDoc}
     */
    public String[] getLocations() throws IOException
      {
      // A split with no host reports no locations, so it can be scheduled anywhere.
      return location == null ? new String[]{} : new String[]{location};
      }

    public long getStart()
      {
      return start;
      }

    public long getEnd()
      {
      return end;
      }

    public long getLength()
      {
      return end - start;
      }

    public long getChunks()
      {
      return chunks;
      }

    /**
     * {@inheritDoc}
     */
    public void readFields( DataInput input ) throws IOException
      {
      // The read order must match write exactly: start, end, chunks, field, count, then the
      // values.
      start = input.readLong();
      end = input.readLong();
      chunks = input.readLong();

      // The string "0" marks a null partition field, matching write.
      String tempstring = input.readUTF();

      if( !tempstring.equals( "0" ) )
        partitionField = tempstring;

      int elems = input.readInt();

      // Values from any earlier read are cleared, so a reused instance does not accumulate them.
      partValues.clear();

      for( int i = 0; i < elems; i++ )
        partValues.add( input.readBoolean() ? input.readUTF() : null );
      }

    /**
     * {@inheritDoc}
     */
    public void write( DataOutput output ) throws IOException
      {
      int i;

      output.writeLong( start );
      output.writeLong( end );
      output.writeLong( chunks );

      // writeUTF cannot take null, so a null field is written as "0" and mapped back in
      // readFields.
      if( partitionField != null )
        {
        output.writeUTF( partitionField );
        }
      else
        output.writeUTF( "0" );

      // The count is written before the values so that readFields knows how many strings to read.
      output.writeInt( partValues.size() );

      for( i = 0; i < partValues.size(); i++ )
        {
        String value = (String) partValues.get( i );
        output.writeBoolean( value != null );

        if( value != null )
          output.writeUTF( value );
        }
      }
    }

  /**
   * A value class whose reads and writes all do nothing. It can stand in where no column data
   * needs to be kept.
   */
  public static class NullDBWritable implements DBWritable, Writable
    {

    public void readFields( DataInput in )
      {
      }

    /** {@inheritDoc} */
    public void readFields( ResultSet resultSet )
      {
      }

    public void write( DataOutput out )
      {
      }

    /** {@inheritDoc} */
    public void write( PreparedStatement statement )
      {
      }
    }

  }
