/*
 * Checks that DBInputFormat, pointed at the local MariaDB test database, returns every row of a
 * four-row table exactly once across its splits. Each test rebuilds the table, stores driver, URL
 * and account with configureDB, then sets the input and the query. The read helper runs configure,
 * getSplits and one record reader per split, collecting ids and checking after each stage that the
 * connection held in the format's connection field was closed.
 */
package cascading.jdbc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cascading.jdbc.LocalMariaDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.Reporter;
import org.junit.Test;

public class DBInputFormatTest {
	/** Keeps the id column of a row. */
	public static class Id implements DBWritable {
		int id;

		/**
		 * Reads by column name, so the same class serves both select * and select id.
		 */
		public void readFields(ResultSet resultSet) throws SQLException {
			id = resultSet.getInt("id");
		}

		/**
		 * Left empty because the tests only read rows.
		 */
		public void write(PreparedStatement statement) {
		}
	}

	@Test
	public void splitsByDistinctValuesReadEveryRowOnceIncludingNullValues() throws Exception {
		// Rows 1 and 3 share grp x and row 4 has a null grp, so splitting on grp must still
		// deliver row 4 for the id list to be complete.
		LocalMariaDB.table("parts", "id INT PRIMARY KEY, grp VARCHAR(5)",
				new Object[] { 1, "x" }, new Object[] { 2, "y" }, new Object[] { 3, "x" }, new Object[] { 4, null });
		JobConf conf = new JobConf();
		DBConfiguration.configureDB(conf, "com.mysql.jdbc.Driver", LocalMariaDB.URL, LocalMariaDB.USER, LocalMariaDB.PASSWORD);
		DBInputFormat.setInput("grp", -1, -1, conf, Id.class, "parts", null, null, -1, 2, "id", "grp");
		DBInputFormat.setQueryStatement(conf, "select * from parts");
		List<Integer> ids = new ArrayList<Integer>();
		InputSplit[] splits = read(conf, ids);

		// Sorted ids 1 to 4 with no repeats show that no row was lost or read twice across the two
		// splits.
		assertEquals(2, splits.length);
		assertEquals(Arrays.asList(1, 2, 3, 4), ids);
	}

	@Test
	public void splitsByRangeKeepGroupByBeforeOrderBy() throws Exception {
		LocalMariaDB.table("ranged", "id INT PRIMARY KEY, grp VARCHAR(5)",
				new Object[] { 1, "x" }, new Object[] { 2, "y" }, new Object[] { 3, "x" }, new Object[] { 4, null });
		JobConf conf = new JobConf();
		DBConfiguration.configureDB(conf, "com.mysql.jdbc.Driver", LocalMariaDB.URL, LocalMariaDB.USER, LocalMariaDB.PASSWORD);
		DBInputFormat.setInput("id", 0, 4, conf, Id.class, "ranged", null, null, -1, 2, "id");
		// Row 1 fails id > 1, so only 2, 3 and 4 may come back, each once, even though the query
		// also carries group by and order by.
		DBInputFormat.setQueryStatement(conf, "select id from ranged where id > 1 group by id order by id");
		List<Integer> ids = new ArrayList<Integer>();
		read(conf, ids);
		assertEquals(Arrays.asList(2, 3, 4), ids);
	}

	/**
	 * Reads every split into ids, sorted, and returns the splits. Configuring twice, getSplits and
	 * each reader's close must each leave the connection they used closed.
	 */
	private static InputSplit[] read(JobConf conf, List<Integer> ids) throws Exception {
		DBInputFormat format = new DBInputFormat();
		format.configure(conf);
		Connection used = format.connection;
		format.configure(conf);
		assertTrue(used.isClosed());

		used = format.connection;
		InputSplit[] splits = format.getSplits(conf, 1);
		assertTrue(used.isClosed());
		for (InputSplit split : splits) {
			RecordReader<LongWritable, DBWritable> reader = format.getRecordReader(split, conf, Reporter.NULL);
			// This is taken after getRecordReader returns, so the check after close applies to the
			// connection this reader used.
			used = format.connection;
			Id value = (Id) reader.createValue();
			while (reader.next(reader.createKey(), value)) {
				ids.add(value.id);
			}
			reader.close();
			assertTrue(used.isClosed());
		}
		Collections.sort(ids);
		return splits;
	}
}
