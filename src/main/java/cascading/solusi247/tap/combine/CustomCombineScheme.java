/*
 * Turns each record from a Hadoop RecordReader into a one-field Cascading tuple and skips blank
 * records; its sink methods do nothing. sourceConfInit installs the chosen input format,
 * sourcePrepare creates one key and value for reuse, and source fills them for each record. Each
 * record is split on a fixed separator character, and either its first piece or its first two
 * pieces joined by fieldDelimiter become the tuple value, depending on the setting passed to the
 * constructor.
 */
package cascading.solusi247.tap.combine;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class CustomCombineScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {

	/**
	 * Handed to the job in sourceConfInit. The constructors without a Class default it to
	 * CombinedInputFormat.
	 */
	public Class classInputFormat;

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false unless a constructor with a setting turns it on; source then joins the first two
	 * pieces of a record.
	 */
	private boolean combineFields = false;
	
	private String fieldDelimiter = "|";

	public CustomCombineScheme() {
		this.setSourceFields(new Fields("line"));
		classInputFormat = CombinedInputFormat.class;
	}

	/**
	 * The whole string is passed to Fields as a single field name, unlike the constructors that
	 * take a Class, which split it on commas first.
	 */
	public CustomCombineScheme(String fields) {
		this.setSourceFields(new Fields(fields));
		String[] arrstr = fields.split(",");

		classInputFormat = CombinedInputFormat.class;
	}

	public CustomCombineScheme(String fields, String setting) {
		this.setSourceFields(new Fields(fields));

		String[] arrstr = fields.split(",");

		classInputFormat = CombinedInputFormat.class;
		
		int index;
		
		// A setting such as "Yes,;" turns on combining with ";" as the delimiter, and "No,;" still
		// sets the delimiter. A setting without a comma, or one that begins with a comma, changes
		// nothing.
		if (!setting.equals("")) {
			index = setting.indexOf(",");
			if (index > 0) {
				String flag = setting.substring(0, index);
				String delimiter = setting.substring(index + 1);
				if (flag.trim().equalsIgnoreCase("Yes")) {
					this.combineFields = true;
				}
				this.fieldDelimiter = delimiter;

			}
		}

	}

	public CustomCombineScheme(Class classInput) {

		classInputFormat = classInput;
		this.setSourceFields(new Fields("line"));

	}

	/**
	 * "a,b" is split into two source fields, a and b.
	 */
	public CustomCombineScheme(Class classInput, String fields) {

		classInputFormat = classInput;

		String[] arrstr = fields.split(",");

		this.setSourceFields(new Fields(arrstr));

	}

	public CustomCombineScheme(Class classInput, String setting, String fields) {

		classInputFormat = classInput;

		String[] arrstr = fields.split(",");

		this.setSourceFields(new Fields(arrstr));

		int index;
		
		if (!setting.equals("")) {
			index = setting.indexOf(",");
			if (index > 0) {
				String flag = setting.substring(0, index);
				String delimiter = setting.substring(index + 1);
				if (flag.trim().equalsIgnoreCase("Yes")) {
					this.combineFields = true;
				}
				this.fieldDelimiter = delimiter;

			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void sinkConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
		// nothing to do
	}

	@SuppressWarnings("rawtypes")
	public void sinkPrepare(FlowProcess flowProcess, SinkCall sinkCall) {
		// do nothing
	}

	public void sink(FlowProcess flowProcess, SinkCall sinkCall) {
	}

	@SuppressWarnings({ "rawtypes" })
	public void sourcePrepare(FlowProcess flowProcess, SourceCall sourceCall) {
		// The key and value are created once per reader and reused by every call to source, which
		// overwrites them in place.
		sourceCall.setContext(new Object[2]);

		((Object[]) sourceCall.getContext())[0] = (Writable) ((RecordReader) sourceCall.getInput())
				.createKey();
		((Object[]) sourceCall.getContext())[1] = (Writable) ((RecordReader) sourceCall.getInput())
				.createValue();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean source(FlowProcess flowProcess, SourceCall sourceCall) throws IOException {

		Object key = ((Object[]) sourceCall.getContext())[0];
		Object value = ((Object[]) sourceCall.getContext())[1];

		// The loop keeps reading until it gets a non-blank value or reaches the end of input.
		boolean result = ((RecordReader) sourceCall.getInput()).next(key, value);

		// Blank lines are skipped by reading the next record.
		while (result && value != null && value.toString().trim().equals(""))
			result = ((RecordReader) sourceCall.getInput()).next(key, value);

		if (!result) {
			return false; // EOF
		}

		// When the reader's value is null, nothing is written to the incoming entry but true is
		// still returned.
		if (value != null) {
			Tuple tuple;
			String str_value = value.toString().trim();

			if (str_value.equals("")) {
				return true;
			}

			tuple = new Tuple();

			// Splits on the character U+00D2; pieces after the second are never used.
			String[] arrstr = str_value.split("\u00d2");

			// With combining on and delimiter "|", a value made of abc, the separator and def
			// becomes "abc|def"; otherwise the tuple holds only "abc".
			if (this.combineFields && arrstr.length > 1) {
				tuple.add(arrstr[0] + this.fieldDelimiter + arrstr[1]);
			} else {
				tuple.add(arrstr[0]);
			}

			sourceCall.getIncomingEntry().setTuple(tuple);

		}

		return true; // successfully read the next tuple
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void sourceConfInit(FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap,
			JobConf conf) {
		// The constructors without a Class argument leave this as CombinedInputFormat.
		conf.setInputFormat(classInputFormat);

	}

}
