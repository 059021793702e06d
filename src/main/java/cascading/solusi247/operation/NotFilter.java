/*
 * Inverts a wrapped Cascading filter, keeping exactly the tuples it would remove, and counts
 * tuples seen and kept. prepare and cleanup delegate to the wrapped filter; cleanup then reports
 * both counts as counters and zeroes them, so each report covers one prepare-to-cleanup span.
 */
package cascading.solusi247.operation;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.operation.Filter;
import cascading.operation.FilterCall;
import cascading.operation.OperationCall;

public class NotFilter extends BaseOperation247 implements Filter {
	
	private final Filter filter;

	private long inputCount = 0;
	private long outputCount = 0;

	/**
	 * Defaults to Long.MAX_VALUE, so isOverGrens is false for every long until setGrens lowers it;
	 * after setGrens(10), 11 is over but 10 is not.
	 */
	private long threshold = Long.MAX_VALUE;

	public long getGrens() {
		return threshold;
	}

	public void setGrens(long threshold) {
		this.threshold = threshold;
	}

	public boolean isOverGrens(long current) {
		if (current > threshold)
			return true;
		else
			return false;
	}

	public NotFilter(Filter filter) {
		this.filter = filter;

		if (filter == null)
			throw new IllegalArgumentException("filter may not be null");
	}

	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		filter.prepare(flowProcess, operationCall);
	}

	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		filter.cleanup(flowProcess, operationCall);
		// Counters are published only when the label is non-null and not blank after trimming,
		// grouped under that label.
		if (getLabel() != null) {
			if (!getLabel().trim().equals("")) {
				flowProcess.increment(getLabel(), "OutputRecord", outputCount);
				flowProcess.increment(getLabel(), "InputRecord", inputCount);
			}
		}
		inputCount = 0;
		outputCount = 0;
	}

	public boolean isRemove(FlowProcess flowProcess, FilterCall filterCall) {
		// return true if the filter is not true
		inputCount++;
		boolean isMatch = filter.isRemove(flowProcess, filterCall);
		// A match by the wrapped filter means this tuple is kept, so it counts as output.
		if (isMatch) 
			outputCount++; 
		return !isMatch;
	}

	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof NotFilter)) {
			return false;
		}
		if (!super.equals(object)) {
			return false;
		}

		NotFilter restrictFilter = (NotFilter) object;

		if (filter != null ? !filter.equals(restrictFilter.filter)
				: restrictFilter.filter != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (filter != null ? filter.hashCode() : 0);
		return result;
	}
}
