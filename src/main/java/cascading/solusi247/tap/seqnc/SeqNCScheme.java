package cascading.solusi247.tap.seqnc;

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

/**
 * Read-only scheme over old-API mapred record readers. Each record becomes a tuple of its first
 * columns, one per source field, or a one-value tuple of the first two columns joined. The sink
 * methods do nothing.
 */
public class SeqNCScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {
	
	private static final long serialVersionUID = 1L;
	public Class classInputFormat;
	private boolean joinColumns = false;
    /**
     * Used only when joinColumns is set. It is replaced verbatim by the text after the first comma
     * of joinOption.
     */
    private String delimiter = "|";
    /*
     * SeqNC Scheme Constructor SeqNCScheme()
     * 
     * Uses a single source field "line" and SeqNCInputFormat
     * 
     */
    public SeqNCScheme() {
    	setSourceFields(new Fields("line"));
    	classInputFormat = SeqNCInputFormat.class;
    }
	    
    /*
     * SeqNC Scheme Constructor SeqNCScheme(String inputFields)
     * 
     * @param inputFields Comma separated column list corresponding to the incoming sequence file
     * 
     */
    public SeqNCScheme(String inputFields) {
    	setSourceFields(new Fields(inputFields));
    	String[] fieldList = inputFields.split(",");		
    	classInputFormat = SeqNCInputFormat.class;
    }
    
    /*
     * SeqNC Scheme Constructor SeqNCScheme(String inputFields, String joinOption)
     * 
     * @param inputFields Comma separated column list corresponding to the incoming sequence file
     * @param joinOption "Yes" or "No" for joining the first two columns, followed by a comma and the delimiter
     * 
     */
    public SeqNCScheme(String inputFields, String joinOption) {
    	setSourceFields(new Fields(inputFields));
    	String[] fieldList = inputFields.split(",");
    	classInputFormat = SeqNCInputFormat.class;
    	// joinOption must not be null. "Yes,|" joins with "|". "No,;" keeps single-column output
    	// but still stores ";". A value with no comma, or starting with a comma, leaves both
    	// defaults.
    	if (!joinOption.equals("")) {
	    	int fsindex = joinOption.indexOf(",");
	    	if(fsindex > 0 ) {
	    		
	    		String yesNoField = joinOption.substring(0,fsindex);
    			// The delimiter is not trimmed, so "Yes, -" joins with " -".
    			String delimField = joinOption.substring(fsindex+1);
    			
    			// Only the yes/no part is trimmed and compared case-insensitively. Anything other
    			// than "yes" leaves joining off.
    			if (yesNoField.trim().equalsIgnoreCase("Yes"))
    				joinColumns = true;
    			
    			delimiter = delimField;
	    	}
    	}
    	
    }
    
    /*
     * SeqNC Scheme Constructor SeqNCScheme(String inputFields, String joinOption, Class formatClass)
     * 
     * @param inputFields Comma separated column list corresponding to the incoming sequence file
     * @param joinOption "Yes" or "No" for joining the first two columns, followed by a comma and the delimiter
     * @param formatClass input format class
     * 
     */
    public SeqNCScheme(String inputFields, String joinOption, Class formatClass) {
    	setSourceFields(new Fields(inputFields));
    	String[] fieldList = inputFields.split(",");		
    	classInputFormat = formatClass;
    	// Same joinOption parsing as the two-argument constructor.
    	if (!joinOption.equals("")) {
	    	int fsindex = joinOption.indexOf(",");
	    	if(fsindex > 0 ) {
	    		
	    		String yesNoField = joinOption.substring(0,fsindex);
    			String delimField = joinOption.substring(fsindex+1);
    			
    			if (yesNoField.trim().equalsIgnoreCase("Yes"))
    				joinColumns = true;
    			
    			delimiter = delimField;
	    	}
    	}
    }
    
    /*
     * SeqNC Scheme Constructor SeqNCScheme(String inputFields, String joinOption, Class formatClass, String formatOptions)
     * 
     * @param inputFields comma separated column list corresponding to the incoming sequence file
     * @param joinOption "Yes" or "No" for joining the first two columns, followed by a comma and the delimiter
     * @param formatClass input format class
     * @param formatOptions format class options (not used)
     * 
     */
    public SeqNCScheme(String inputFields, String joinOption, Class formatClass, String formatOptions) {
    	setSourceFields(new Fields(inputFields));
    	String[] fieldList = inputFields.split(",");		
    	classInputFormat = formatClass;
    	// Same joinOption parsing as above. formatOptions is not read here.
    	if (!joinOption.equals("")) {
	    	int fsindex = joinOption.indexOf(",");
	    	if(fsindex > 0 ) {
	    		
	    		String yesNoField = joinOption.substring(0,fsindex);
    			String delimField = joinOption.substring(fsindex+1);
    			
    			if (yesNoField.trim().equalsIgnoreCase("Yes"))
    				joinColumns = true;
    			
    			delimiter = delimField;
	    	}
    	}
    }
    
    /*
     * SeqNC Scheme Constructor SeqNCScheme(Class formatClass)
     * 
     * @param formatClass input format class
     * 
     */
    public SeqNCScheme(Class formatClass) {
    	classInputFormat = formatClass;
    	setSourceFields(new Fields("line"));
    }

    /*
     * SeqNC Scheme Constructor SeqNCScheme(Class formatClass, String formatOptions)
     * 
     * @param formatClass input format class
     * @param formatOptions comma separated list of source field names
     * 
     */
    public SeqNCScheme(Class formatClass, String formatOptions) {
    	classInputFormat = formatClass;
    	// Here formatOptions is split on commas into separate source field names, so "a,b" gives
    	// fields a and b.
    	String[] fieldList = formatOptions.split(",");
    	setSourceFields(new Fields(fieldList));
    }
    

    
    /*
     * sinkPrepare(FlowProcess flowProcess, SinkCall sinkCall)
     * 
     * Sinking is not supported; does nothing
     * 
     */
    public void sinkPrepare(FlowProcess flowProcess, SinkCall sinkCall) {
    	 
	}
    
    /*
     * sink(FlowProcess flowProcess, SinkCall sinkCall)
     * 
     * Sinking is not supported; does nothing
     * 
     */
	public void sink(FlowProcess flowProcess, SinkCall sinkCall) {

	}

	/*
	 * sourcePrepare(FlowProcess flowProcess, SourceCall sourceCall)
	 * 
	 * Allocates the key and value holders used by the record reader
	 * 
	 */
	public void sourcePrepare(FlowProcess flowProcess, SourceCall sourceCall) {
		// One context array per reader, with slot 0 holding the key and slot 1 the value. next()
		// refills these same objects on every call, so they are created only once here.
		sourceCall.setContext(new Object[2]);
		

		Writable key = (Writable) ((RecordReader) sourceCall.getInput()).createKey();
		Writable val = (Writable) ((RecordReader) sourceCall.getInput()).createValue();
	    
		((Object[]) sourceCall.getContext())[0] = key;
		((Object[]) sourceCall.getContext())[1] = val;
		
	}
	
	/*
	 * source(FlowProcess flowProcess, SourceCall sourceCall)
	 * 
	 * Reads the next record and emits its first columns, one per source field, or
	 * the first two columns joined by the delimiter when joining is enabled
	 * 
	 */
	@SuppressWarnings("unchecked")
	public boolean source(FlowProcess flowProcess, SourceCall sourceCall) throws IOException {
		
		Object key = ((Object[]) sourceCall.getContext())[0];
		Object value = ((Object[]) sourceCall.getContext())[1];
		
		// false marks the end of the input and stops iteration.
		boolean result = ((RecordReader) sourceCall.getInput()).next(key, value);
		// Blank records are skipped by reading on to the next record.
		while (result && value != null && value.toString().trim().equals(""))
			result = ((RecordReader) sourceCall.getInput()).next(key, value);
		
		if (!result)
			return false;

	    // A null value still counts as a record read (returns true) but does not replace
	    // the incoming tuple.
	    if(value != null) {	    	
	    String valStr = value.toString().trim();
	    if (!valStr.equals("")) {			 
	    
	    	Tuple splitTuple = new Tuple();
	    		   	
	    	String[] fields = valStr.split("\u00D2");
	    	if (joinColumns && fields.length > 1) {
	    		splitTuple.add(fields[0] + delimiter + fields[1]);
	    	}
	    	else {
	    		for (int i = 0; i < getSourceFields().size(); i++)
	    			splitTuple.add(fields[i]);
	    	}
	    	 	    	
	    	sourceCall.getIncomingEntry().setTuple(splitTuple);
	    }
	    }
	    return true;
    }
	
	
	@Override
    @SuppressWarnings("unchecked")
    public void sourceConfInit(FlowProcess flowProcess, Tap tap, final JobConf conf) {
			
		// Must be an old-API mapred InputFormat, since JobConf.setInputFormat is used. The class
		// comes from the constructor, SeqNCInputFormat by default.
		conf.setInputFormat(this.classInputFormat);
		
	}

	@Override
	public void sinkConfInit(FlowProcess flowProcess, Tap tap, JobConf conf) {
		
		
	}
	    	
}
