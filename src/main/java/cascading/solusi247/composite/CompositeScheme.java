/*
 * Turns the records of a Hadoop map-side join into Cascading tuples, and writes tuples out through
 * an XML output format. On the source side, sourceConfInit installs CompositeInputFormat.
 * sourcePrepare then creates one key holder and one value holder from the record reader. Each
 * source call refills those same holders and flattens the join result into a tuple: the key,
 * followed by one entry per joined table. On the sink side, sinkConfInit installs XMLOutputFormat,
 * and each tuple is handed to the output collector as its value.
 */
package cascading.solusi247.composite;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.solusi247.xml.XMLOutputFormat;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.apache.hadoop.mapred.join.CompositeInputFormat;
import org.apache.hadoop.mapred.join.TupleWritable;

public class CompositeScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]>{

	public static final String DEFAULT_CHARSET = "UTF-8";
	private static final long serialVersionUID = 1L;
	private String charsetName = DEFAULT_CHARSET;
	
	/**
	 * A source tuple holds the join key plus one entry per joined table, and these fields name
	 * those positions.
	 */
	public CompositeScheme(Fields sourceFields) { 
		setSourceFields(sourceFields); 
	}

	public void sourcePrepare(FlowProcess flowProcess, SourceCall sourceCall) {
		// Slots 0 and 1 hold key and value objects made once per task and refilled in place by
		// every next call; slot 2 holds the Charset resolved from charsetName.
		sourceCall.setContext(new Object[3]);
		
		((Object[]) sourceCall.getContext())[0] = (Writable) ((RecordReader) sourceCall.getInput()).createKey();
        ((Object[]) sourceCall.getContext())[1] = (Writable) ((RecordReader) sourceCall.getInput()).createValue();
        ((Object[]) sourceCall.getContext())[2] = Charset.forName(charsetName);
		
	}

	public boolean source(FlowProcess flowProcess, SourceCall sourceCall) throws IOException {
		Object key = ((Object[]) sourceCall.getContext())[0];
		Object value = ((Object[]) sourceCall.getContext())[1];
        // next overwrites the reused key and value in place and returns false once the reader has
        // no more records.
        boolean result = ((RecordReader) sourceCall.getInput()).next(key, value);
        Tuple tuple = createCompositeTuple(key,value);
        sourceCall.getIncomingEntry().setTuple(tuple);
        return result;
	}
	/**
	 * Example: for a three-table join where the second table has no row for key k, value slots (a,
	 * absent, c) give the tuple (k, a, "", c). A value that is not a TupleWritable yields an empty
	 * tuple, with no key either.
	 */
	public Tuple createCompositeTuple(Object key, Object value){
		Tuple tuple=new Tuple();
		if(value instanceof TupleWritable){
			TupleWritable tupleWritable=(TupleWritable)value;
			tuple.add(key);
			for(int i=0;i<tupleWritable.size();i++){
				if(tupleWritable.has(i)){
					tuple.add(tupleWritable.get(i));
				}else{
					tuple.add("");
				}
			}
		}	
		return tuple;
	}

	@Override
	public void sourceConfInit(FlowProcess fp, Tap tap, JobConf conf) {
		conf.setInputFormat(CompositeInputFormat.class);
	}

	@Override
	public void sink(FlowProcess flowProcess, SinkCall sinkCall) throws IOException {
		// The key passed to collect is null, so the whole tuple goes out as the value for the
		// output format to render.
		Tuple tuple = sinkCall.getOutgoingEntry().getTuple();
		((OutputCollector) sinkCall.getOutput()).collect(null, tuple);	
	}

	@Override
	public void sinkConfInit(FlowProcess flowProcess, Tap tap,JobConf conf) {
		conf.setOutputFormat(XMLOutputFormat.class);
		
	}
}
