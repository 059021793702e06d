/*
 * Read-only Tap that carries the database connection settings and hands row reading to its
 * JDBCInputScheme. sourceConfInit writes the connection keys into the job and then passes on to
 * the scheme, which adds the query. Reading wraps the RecordReader in a
 * HadoopTupleEntrySchemeIterator, and writing throws. The tap never creates or deletes anything
 * and always reports the resource as present.
 */
package cascading.jdbc;

import cascading.flow.FlowProcess;
import cascading.jdbc.db.DBConfiguration;
import cascading.tap.Tap;
import cascading.tap.hadoop.io.HadoopTupleEntrySchemeIterator;
import cascading.tuple.TupleEntryCollector;
import cascading.tuple.TupleEntryIterator;

import java.io.IOException;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

/**
 * A source Tap over a database: it puts the connection settings into the job configuration and
 * reads the rows its JDBCInputScheme selects.
 */
public class JDBCInputTap extends Tap<JobConf, RecordReader, OutputCollector>
  {
  private String connectionUrl;
  private String username;
  private String password;
  /**
   * Loaded by name when a connection is opened through DBConfiguration.getConnection.
   */
  private String driverClassName;

  public JDBCInputTap( String connectionUrl, String username, String password, String driverClassName, JDBCInputScheme scheme )
    {
    super( scheme );
    this.connectionUrl = connectionUrl;
    this.username = username;
    this.password = password;
    this.driverClassName = driverClassName;
    }

  @Override
  public String getIdentifier()
    {
    // Two taps on the same URL have the same identifier, even when their queries differ.
    return connectionUrl;
    }

  @Override
  public void sourceConfInit( FlowProcess<? extends JobConf> flowProcess, JobConf conf )
    {
    // The connection keys are written before super passes control to the scheme, so both sets of
    // settings end up in the same JobConf.
    DBConfiguration.configureDB( conf, driverClassName, connectionUrl, username, password );

    super.sourceConfInit( flowProcess, conf );
    }

  @Override
  public TupleEntryIterator openForRead( FlowProcess<? extends JobConf> flowProcess, RecordReader input ) throws IOException
    {
    return new HadoopTupleEntrySchemeIterator( flowProcess, this, input );
    }

  @Override
  public TupleEntryCollector openForWrite( FlowProcess<? extends JobConf> flowProcess, OutputCollector output ) throws IOException
    {
    throw new UnsupportedOperationException( "JDBCInputTap is a source only" );
    }

  @Override
  public boolean createResource( JobConf conf ) throws IOException
    {
    // The database is never created by the tap.
    return false;
    }

  @Override
  public boolean deleteResource( JobConf conf ) throws IOException
    {
    // Nothing is dropped, so a delete by the flow leaves the tables unchanged.
    return false;
    }

  @Override
  public boolean resourceExists( JobConf conf ) throws IOException
    {
    // The database is not queried; it is assumed to exist.
    return true;
    }

  @Override
  public long getModifiedTime( JobConf conf ) throws IOException
    {
    // the rows may change at any time, so the table always counts as new
    return System.currentTimeMillis();
    }
  }
