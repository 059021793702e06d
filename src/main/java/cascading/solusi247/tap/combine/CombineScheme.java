/*
 * A source-only Cascading scheme that reads records through a Hadoop RecordReader from a
 * configurable input format (CombinedInputFormat by default) and emits one-value tuples.
 * sourcePrepare allocates a key/value pair that every source call reuses. source skips null and
 * blank records and splits each line on a fixed separator character. It then keeps the first piece
 * or, when the header flag is set, joins the first two pieces with the delimiter. The sink methods
 * do nothing.
 */
package cascading.solusi247.tap.combine;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.solusi247.utility.Constanta;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

/**
 * A Scheme sub-class used to read text files, one line at a time, using a combined input format.
 * 
 */
public class CombineScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {
	/** Field serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Field hasHeader */
	private boolean hasHeader = false;

	/** Field delimiter */
	private String delimiter = "|";

	/**
	 * Set by every constructor and handed to the JobConf in sourceConfInit.
	 */
	public Class classInputFormat = null;

	public CombineScheme() {
		super();
		setSourceFields(new Fields("line"));
		this.classInputFormat = CombinedInputFormat.class;

	}

	/**
	 * The whole string becomes one field name, even if it holds commas.
	 */
	public CombineScheme(String filedName){
		super();
		setSourceFields(new Fields(filedName));
		filedName.split(",");
		this.classInputFormat = CombinedInputFormat.class;

	}

	public CombineScheme(String filedName, String paramText){
		super();
		setSourceFields(new Fields(filedName));
		filedName.split(",");
		this.classInputFormat = CombinedInputFormat.class;

		// paramText is read as "flag,delimiter". For example, "yes,x" sets hasHeader and passes
		// "x" to Constanta.getDelimiter. A missing comma, or a comma at index 0, leaves the
		// defaults. A null paramText throws.
		if (!paramText.equals("")) {
			int pos = paramText.indexOf(",");
			if (pos > 0) {
				String headerFlag = paramText.substring(0, pos);
				String delimiterTmp = paramText.substring(pos + 1);

				if (headerFlag.trim().equalsIgnoreCase("Yes")) hasHeader = true;
				delimiter = Constanta.getDelimiter(delimiterTmp);
			}
		}

	}


	public CombineScheme(Class inputFormat) {
		this.classInputFormat = inputFormat;
		setSourceFields(new Fields("line"));
	}

	/**
	 * Unlike the String constructors, this splits the names, so "a,b" gives two source fields.
	 */
	public CombineScheme(Class inputFormat, String filedName) {
		this.classInputFormat = inputFormat;
		String[] fieldNames = filedName.split(",");
		setSourceFields(new Fields(fieldNames));
	}

	public void sinkPrepare(FlowProcess flowProcess, SinkCall sinkCall) {
	}

	public void sink(FlowProcess flowProcess, SinkCall sinkCall) {
	}

	@SuppressWarnings("rawtypes")
	public void sourcePrepare(FlowProcess flowProcess, SourceCall sourceCall) {
		// Slot 0 holds the key and slot 1 the value; both are created once and refilled in place
		// by every next call.
		sourceCall.setContext(new Object[2]);
		( (Object[]) sourceCall.getContext() )[0] = (Writable) ( (RecordReader) sourceCall.getInput() ).createKey();
		( (Object[]) sourceCall.getContext() )[1] = (Writable) ( (RecordReader) sourceCall.getInput() ).createValue();
	}

	@SuppressWarnings("unchecked")
	public boolean source(FlowProcess flowProcess, SourceCall sourceCall) throws IOException {
		Object key = ( (Object[]) sourceCall.getContext() )[0];
		Object value = ( (Object[]) sourceCall.getContext() )[1];
		boolean result;
		String out;
		while (true) {
			result = ( (RecordReader) sourceCall.getInput() ).next(key, value);

			// false from next means the input is exhausted, so the source ends.
			if (!result)
				return false;

			// A null value or a blank line is skipped and the next record is read.
			if (value == null) continue;

			out = value.toString().trim();

			if (!out.equals("")) break;
		}
		Tuple tuple = new Tuple();
		// The header branch needs each line to contain the separator, so that at least two pieces
		// exist.
		String columnValue[] = out.split("Ò");
		if (hasHeader) {
			if (delimiter.equals("\t")) {
				tuple.add(columnValue[0] + "\t" + columnValue[1]);
			} else {
				tuple.add(columnValue[0] + delimiter + columnValue[1]);
			}
		} else {
			// Keeps only the text before the first separator, or the whole trimmed line if there
			// is none.
			tuple.add(columnValue[0]);
		}

		// The tuple always holds one value, whatever number of source fields was declared.
		sourceCall.getIncomingEntry().setTuple(tuple);

		return true;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void sourceConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
		// Makes Hadoop build splits and readers with the chosen input format for this tap.
		conf.setInputFormat(classInputFormat);
	}

	@Override
	public void sinkConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
	}
}
