/*
 * Turns the rows of a SQL query into Cascading tuples, for reading only. setQueryStatement must
 * run before sourceConfInit, which registers Row as the input class together with the query.
 * sourcePrepare creates one key and one Row per reader, and source reuses them for every call: the
 * reader fills the Row, then source copies the wanted values into a new Tuple. Both sink methods
 * throw.
 */
package cascading.jdbc;

import cascading.flow.FlowProcess;
import cascading.jdbc.db.DBInputFormat;
import cascading.jdbc.db.DBWritable;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

/**
 * A source Scheme over DBInputFormat: the rows of the query statement become tuples. Without
 * columns each row is one string of its column values joined by a tab; with columns the tuple
 * holds the values of those columns.
 */
public class JDBCInputScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]>
  {
  /**
   * An empty array selects the whole row as one tab-joined string; a null array fails at the
   * length check in source.
   */
  private String[] columns;
  /**
   * Read only in sourceConfInit, so a value set after the job is configured has no effect.
   */
  private String queryStatement;

  public JDBCInputScheme( Fields fields, String[] columns )
    {
    super( fields );
    this.columns = columns;
    }

  public void setQueryStatement( String queryStatement )
    {
    this.queryStatement = queryStatement;
    }

  @Override
  public void sourceConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf conf )
    {
    // Row is registered as the class each result row is read into; source relies on this when it
    // casts the context value.
    DBInputFormat.setInput( conf, Row.class, queryStatement, null, -1, 1, null, -1, -1 );
    DBInputFormat.setQueryStatement( conf, queryStatement );
    }

  @Override
  public void sinkConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf conf )
    {
    throw new UnsupportedOperationException( "JDBCInputScheme is a source only" );
    }

  @Override
  public void sourcePrepare( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall )
    {
    // Slot 0 holds the key and slot 1 the Row; both are reused for every row, so Row must reset
    // itself on each read.
    sourceCall.setContext( new Object[]{sourceCall.getInput().createKey(), sourceCall.getInput().createValue()} );
    }

  @Override
  public boolean source( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall ) throws IOException
    {
    Row row = (Row) sourceCall.getContext()[ 1 ];

    // A false return means the split has no more rows and ends this source.
    if( !sourceCall.getInput().next( sourceCall.getContext()[ 0 ], row ) )
      return false;

    Tuple tuple = new Tuple();

    // For example, a row with values 1 and "a" gives the single field "1\ta".
    if( columns.length == 0 )
      tuple.add( row.values.toString( "\t", false ) );
    else
      for( String column : columns )
        tuple.add( row.values.getObject( row.labels.indexOf( column ) ) );

    sourceCall.getIncomingEntry().setTuple( tuple );

    return true;
    }

  @Override
  public void sink( FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall ) throws IOException
    {
    throw new UnsupportedOperationException( "JDBCInputScheme is a source only" );
    }

  /** One row of the result: its column labels and values, in column order. */
  public static class Row implements DBWritable
    {
    List<String> labels = new ArrayList<String>();
    Tuple values = new Tuple();

    /**
     * Clears both lists first because the same Row is refilled for each row; JDBC columns are
     * 1-based, and labels and values stay parallel by index.
     */
    public void readFields( ResultSet resultSet ) throws SQLException
      {
      ResultSetMetaData metaData = resultSet.getMetaData();

      labels.clear();
      values.clear();

      for( int i = 1; i <= metaData.getColumnCount(); i++ )
        {
        labels.add( metaData.getColumnLabel( i ) );
        values.add( resultSet.getObject( i ) );
        }
      }

    /**
     * Value i is bound to parameter i + 1, since JDBC parameters start at 1.
     */
    public void write( PreparedStatement statement ) throws SQLException
      {
      for( int i = 0; i < values.size(); i++ )
        statement.setObject( i + 1, values.getObject( i ) );
      }
    }
  }
