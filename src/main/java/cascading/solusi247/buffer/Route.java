package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Route = combine the records of a group into one field.
 * every change of the ref-field value (in record order) is appended to the output, separated by commas.
 * 
 * ref-field = field whose values are collected (first parameter)
 * sort-field = fields whose values form the sort key of a collected value
 * 
 * the output will have two mode. one for include sort-field in output field (y), one another for excluding sort-field (n)
 * with include sort-field, each entry is written as sortvalue1:sortvalue2-refvalue
 */
public class Route extends BaseBuffer247 {
	
	private int refIndex = 0;
	private int[] sortFieldIndices;
	private String previousValue = null;
	private ArrayList sortKeys = new ArrayList();
	private ArrayList values = new ArrayList();
	private boolean firstPrepare=true;
	private boolean includeSortKey=false;
	private String refField="";
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;
	
	public Route(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
	}
	
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall call) {
		// The parameter is parsed only once per instance, but the field indices are looked up
		// again on every prepare.
		if(firstPrepare){
			firstPrepare=false;			
			// The parameter has the form "ref-field,y": only "y" (any case) as the second part
			// turns on sort keys.
			String par[]=parameter.split(","); //ref-field, y/n
			refField=par[0];
			if (par.length>1 ){
				String include=par[1].trim();
				if(include.equalsIgnoreCase("y")) includeSortKey=true;
			}
		}
		refIndex = getRefIndex();
    	sortFieldIndices = getSortFieldIndex();
	}

	public void operate(FlowProcess flowProcess, BufferCall call) {
		Iterator iterator = call.getArgumentsIterator();
		previousValue = null;
		values.clear();
		while (iterator.hasNext()) {
			TupleEntry tupleEntry = (TupleEntry) iterator.next();
			String refValue = tupleEntry.getString(refIndex);
			inputCount++;
			// Only changes between consecutive records are kept, so A,A,B,A gives A,B,A. Each sort
			// key comes from the first record of its run.
			if (values.isEmpty()) {
				previousValue = refValue;
				values.add(refValue);
				if(includeSortKey) sortKeys.add(buildSortKey(tupleEntry));
			}else {
				if(refValue == null ? previousValue != null : !refValue.equals(previousValue)) {
					previousValue = refValue;
					values.add(refValue);
					if(includeSortKey) sortKeys.add(buildSortKey(tupleEntry));
				}
			}
		}// end iteration field in buffer
		Tuple result = new Tuple();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			// With sort keys the output looks like "3:7-A,4:1-B".
			if(includeSortKey) { sb.append((String) sortKeys.get(i)); sb.append("-"); }
			sb.append((String) values.get(i));
		}
		result.add(sb.toString());
		call.getOutputCollector().add(result);
		// Exactly one tuple is emitted per group. An empty group gives an empty string.
		outputCount++;
		values.clear();
		sortKeys.clear();
	}

	/**
	 * A ref-field that is not among the input fields is refused; a blank one gives index 0.
	 */
	private int getRefIndex() {
		int res = refField.trim().equals("") ? 0 : -1;
		String[] inputField = this.inputField.split(",");
		for (int i = 0; i < inputField.length; i++) {
			String value = inputField[i].trim();

			if (value.equals(refField.trim())) {
				res = i;
				break;
			}
		}
		if (res < 0)
			throw new IllegalArgumentException("Field not found: " + refField);
		return res;
	}

	/**
	 * With sort keys on, a sort field that is not found among the input fields is refused.
	 */
	private int[] getSortFieldIndex() {
		String[] sortField = this.sortField.split(",");
		String[] inputField = this.inputField.split(",");
		int[] res = new int[sortField.length];
		for (int i = 0; i < sortField.length; i++) {
			String value = sortField[i].trim();
			res[i] = includeSortKey && !value.equals("") ? -1 : 0;
			for (int j = 0; j < inputField.length; j++) {
				String checked = inputField[j].trim();
				if (value.equals(checked)) {
					res[i] = j;
					break;
				}
			}
			if (res[i] < 0)
				throw new IllegalArgumentException("Field not found: " + value);
		}
		return res;
	}

	/**
	 * Sort values "3" and "7" give "3:7".
	 */
	private String buildSortKey(TupleEntry tupleEntry) {
		String result = "";
		for (int i = 0; i < sortFieldIndices.length; i++) {
			String field = tupleEntry.getString(sortFieldIndices[i]);
			if (i == 0) {
				result = "" + field;
			} else {
				result += ":" + field;
			}
		}
		return result;
	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall call) {
		try{
			if (Helper.methodExist(this,"getLabel")){
				label=getLabel();
			}
		}catch (Exception ex){
		}
        if (label!=null && !label.trim().equals("")){
            flowProcess.increment(label,"OutputRecord", outputCount);
            flowProcess.increment(label,"InputRecord", inputCount);
        }
        outputCount=0;
        inputCount=0;
	}

}
