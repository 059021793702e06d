/*
 * Runs a list of child transformations over each incoming tuple, gathers their outputs into one
 * shared row buffer, and fans that row out into several tuples when any output is an array.
 * addTransformation registers children and passes this operation and the index mappings down each
 * child's chain. prepare readies every chain and sizes the buffer, so it must run before operate.
 * operate fills the buffer for each record and emits the rows, and cleanup adds the input and
 * output counts to counters named by the label.
 */
package cascading.solusi247.transform;

import cascading.flow.FlowProcess;
import cascading.operation.FunctionCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Transformation that acts as parent of other transformations and expands
 * array values in their results into one output tuple per element
 * 
 */
public class CRTranspose247 extends Transformation247 {

	private byte[] inputFlags = null;

	private byte[] outputFlags = null;

	/**
	 * When true, only failed records are emitted, as the input plus the error message; records
	 * that succeed then produce no output.
	 */
	private boolean passRejected = false;

	private String logName = "CRTranspose247";

	private Log log = null;

	private String label;

	/**
	 * TransParam entries in registration order; operate runs them in this order and stops at the
	 * first failure.
	 */
	@SuppressWarnings("unchecked")
	private List transformations = new ArrayList();

	private List condition = new ArrayList();

	private int[] types;

	private List logic = new ArrayList();

	/**
	 * Threshold for isOverGrens; at the default Long.MAX_VALUE no long value can exceed it.
	 */
	private long grens = Long.MAX_VALUE;

	/**
	 * Row buffer reused across records and sized in prepare to the total number of output indexes
	 * over all children. Each child writes into the slots named by its output indexes, so every
	 * index must fall below that total.
	 */
	private Object[] outputValues;

	@Override
	public long getGrens() {
		return grens;
	}

	@Override
	public void setGrens(long grens) {
		this.grens = grens;
	}

	@Override
	public boolean isOverGrens(long value) {
		if (value > grens) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List getCondition() {
		return condition;
	}

	@Override
	public void setCondition(List condition) {
		this.condition = condition;
	}

	@Override
	public List getLogic() {
		return logic;
	}

	@Override
	public void setLogic(List logic) {
		this.logic = logic;
	}

	@Override
	public int[] getTypes() {
		return types;
	}

	@Override
	public void setTypes(int[] types) {
		this.types = types;
	}

	public CRTranspose247() {
	}

	/**
	 * Only constructors taking a logName create a logger; with the others log stays null, and
	 * failed records that are not passed on are dropped without a log line.
	 */
	public CRTranspose247(String logName) {
		this.logName = logName;
		log = LogFactory.getLog(this.logName);
	}

	/**
	 * constructor for CRTranspose247
	 * 
	 * @param fieldDeclaration
	 */
	public CRTranspose247(Fields fieldDeclaration) {
		super(fieldDeclaration);
	}

	public CRTranspose247(Fields fieldDeclaration, String logName) {
		super(fieldDeclaration);
		this.logName = logName;
		log = LogFactory.getLog(this.logName);
	}

	/**
	 * constructor for CRTranspose247
	 * 
	 * @param fieldDeclaration
	 * @param outputFlags
	 */
	public CRTranspose247(Fields fieldDeclaration, byte[] outputFlags) {
		super(fieldDeclaration);
		this.outputFlags = outputFlags;
	}

	public CRTranspose247(Fields fieldDeclaration, byte[] outputFlags,
			String logName) {
		super(fieldDeclaration);
		this.outputFlags = outputFlags;
		this.logName = logName;
		log = LogFactory.getLog(this.logName);
	}

	/**
	 * constructor for CRTranspose247
	 * 
	 * @param fieldDeclaration
	 * @param inputFlags
	 * @param outputFlags
	 */
	public CRTranspose247(Fields fieldDeclaration, byte[] inputFlags,
			byte[] outputFlags) {
		super(fieldDeclaration);
		this.inputFlags = inputFlags;
		this.outputFlags = outputFlags;
	}

	public CRTranspose247(Fields fieldDeclaration, byte[] inputFlags,
			byte[] outputFlags, String logName) {
		super(fieldDeclaration);
		this.inputFlags = inputFlags;
		this.outputFlags = outputFlags;
		this.logName = logName;
		log = LogFactory.getLog(this.logName);
	}

	@Override
	public void operate(FlowProcess flowProcess, FunctionCall functionCall) {
		boolean hasError = false;
		String errMsg = "";
		Tuple tuple = new Tuple();
		inputCount++;
		// Number of output rows for this record: the longest array among all child results, or 1
		// if no child returns an array; for example, results holding ["x","y"] and ["1","2","3"]
		// give 3.
		int length = 1;

		int tSize = transformations.size();
		int i = 0;
		TransParam transParam = null;
		while (i < tSize && !hasError) {
			transParam = (TransParam) transformations.get(i);
			Transformation t = transParam.transformation;
			t.setFlowProcess(flowProcess);
			i++;
			Tuple result = t.transform(functionCall.getArguments(),
					transParam.inputIndexes, inputFlags,
					transParam.outputIndexes, outputFlags, transParam.parameter);
			t.isSuccess();

			if (result == null) {
				hasError = true;
				errMsg = t.getErrMessage();
			} else {
				for (int j = 0; j < result.size(); j++) {
					Object o = result.getObject(j);
					if (o instanceof Object[]) {
						Object[] objs = (Object[]) o;
						if (length < objs.length) {
							length = objs.length;
						}
					}
				}
			}

			// Slots come from the child's own output indexes, set in addTransformation; a failed
			// child nulls its slots, while the slots of children that never ran keep the previous
			// record's values.
			int[] indexes = t.getOutputIndexes();
			if (indexes != null) {
				for (int j = 0; j < indexes.length; j++) {
					if (result != null) {
						outputValues[indexes[j]] = result.getObject(j);
					} else {
						outputValues[indexes[j]] = null;
					}
				}
			}
		}

		for (int j = 0; j < outputValues.length; j++) {
			tuple.add(outputValues[j]);
		}
		if (!hasError) {
			if (!passRejected) {
				// Example: a buffer of ("a", ["x","y","z"], null) with length 3 gives rows
				// (a,x,null), (a,y,null) and (a,z,null).
				ArrayList list = expandColumns(tuple, length);

				for (int j = 0; j < length; j++) {
					Tuple newTuple = new Tuple();
					for (int k = 0; k < list.size(); k++) {
						Object obj = ((Object[]) list.get(k))[j];
						// A Tuple held in one slot has its values spliced in flat, so an emitted
						// row can be wider than the buffer.
						if (obj instanceof Tuple) {
							Tuple tmpTpl = (Tuple) obj;
							for (int i1 = 0; i1 < tmpTpl.size(); i1++)
								newTuple.add(tmpTpl.getObject(i1));
						} else {
							newTuple.add(obj);
						}
					}
					functionCall.getOutputCollector().add(newTuple);
					outputCount++;
				}
			}
		} else {
			// Rejected records are passed on as the original argument values followed by the error
			// message of the child that failed.
			if (passRejected) {
				Tuple newTpl = new Tuple();
				newTpl.addAll(functionCall.getArguments().getTuple());
				newTpl.add(errMsg);
				functionCall.getOutputCollector().add(newTpl);
				outputCount++;
			} else {
				if (log != null)
					log.info(functionCall.getArguments().toString() + " : "
							+ errMsg);
			}
		}
	}

	/**
	 * Registers a child and configures its whole chain: every linked transformation gets this
	 * operation as its base operation and the same input and output indexes. The given parameter
	 * is used only when the child's own parameter is empty. The child must be a BaseTransform, or
	 * the cast fails.
	 */
	@Override
	public void addTransformation(Transformation transformation,
			int[] inputIndexes, int[] outputIndexes, String parameter) {
		TransParam transParam = new TransParam();
		{
			transformation.setBaseOperation(this);
			if (transformation.getParameter().equals("")) {
				transformation.setParameter(parameter);
			}

			BaseTransform bt = (BaseTransform) transformation;
			setBaseOperationNext(bt);
			setInputOutputNext(bt, inputIndexes, outputIndexes);
			transformation.setInputIndexes(inputIndexes);
			transformation.setOutputIndexes(outputIndexes);
			transParam.inputIndexes = inputIndexes;
			transParam.outputIndexes = outputIndexes;
			transParam.parameter = parameter;
			transParam.transformation = transformation;
			transformations.add(transParam);
		}
	}

	@Override
	public void setBaseOperationNext(BaseTransform baseTransform) {
		BaseTransform nextTransform = baseTransform.getNextTransformation();
		if (nextTransform != null) {
			nextTransform.setBaseOperation(this);
			setBaseOperationNext(nextTransform);
		}
	}

	@Override
	public void setInputOutputNext(BaseTransform baseTransform,
			int[] inputIndexes, int[] outputIndexes) {
		BaseTransform nextTransform = baseTransform.getNextTransformation();
		if (nextTransform != null) {
			nextTransform.setInputIndexes(inputIndexes);
			nextTransform.setOutputIndexes(outputIndexes);
			setInputOutputNext(nextTransform, inputIndexes, outputIndexes);
		}
	}

	@Override
	public void setPassRejected(boolean passRejected) {
		this.passRejected = passRejected;
	}

	class TransParam implements Serializable {
		Transformation transformation;
		int[] inputIndexes;
		int[] outputIndexes;
		String parameter;
	}

	/**
	 * Sets the base operation and indexes on the child alone, not on the transformations linked
	 * after it, and stores no parameter, so transform receives null.
	 */
	@Override
	public void addTransformation(Transformation transformation,
			int[] inputIndexes, int[] outputIndexes) {
		TransParam transParam = new TransParam();
		{
			transformation.setInputIndexes(inputIndexes);
			transformation.setOutputIndexes(outputIndexes);
			transformation.setBaseOperation(this);
			transParam.inputIndexes = inputIndexes;
			transParam.outputIndexes = outputIndexes;
			transParam.transformation = transformation;
			transformations.add(transParam);
		}
	}

	/**
	 * Cleans up only the registered children, not the transformations linked after them. It adds
	 * the counts to the label's counters only when a non-blank label is found, then resets them to
	 * zero.
	 */
	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		int tSize = transformations.size();
		TransParam transParam = null;
		for (int i = 0; i < tSize; i++) {
			transParam = (TransParam) transformations.get(i);
			Transformation t = transParam.transformation;
			t.cleanup();
		}
		try {
			// The label is read only when the reflection check finds getLabel; any exception
			// leaves the previous label in place.
			if (Helper.methodExist(this, "getLabel")) {
				label = this.getLabel();
			}
		} catch (Exception e) {
		}
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label.trim(), "OutputRecord", outputCount);
			flowProcess.increment(label.trim(), "InputRecord", inputCount);
		}
		inputCount = 0;
		outputCount = 0;
	}

	/**
	 * Turns each column into an array of exactly length values: a null column becomes an all-null
	 * array, an array column is copied element by element, and any other value is repeated in
	 * every position.
	 */
	private static ArrayList expandColumns(Tuple tuple, int length) {
		ArrayList list = new ArrayList();
		for (int j = 0; j < tuple.size(); j++) {
			if (tuple.getObject(j) == null) {
				list.add(new String[length]);
			} else {
				Object obj = tuple.getObject(j);
				Object[] arr = new Object[length];

				if (obj instanceof Object[]) {
					Object[] objs = (Object[]) obj;
					for (int k = 0; k < length; k++) {
						// An array shorter than length leaves the remaining positions null because
						// the out-of-range read is caught; with length 3, ["p"] becomes [p, null,
						// null].
						try {
							arr[k] = objs[k];
						} catch (Exception e) {

						}
					}
				} else {
					for (int k = 0; k < length; k++) {
						arr[k] = obj;
					}
				}
				list.add(arr);
			}
		}
		return list;
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			if (Helper.methodExist(this, "getLabel")) {
				label = this.getLabel();
			}
		} catch (Exception e) {
		}
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label.trim(), "InputRecord", 0);
		}
		int i = 0;

		int tSize = transformations.size();
		TransParam transParam = null;
		Transformation t = null;
		int size = 0;
		int outputWidth = 0;
		for (i = 0; i < tSize; i++) {
			transParam = (TransParam) transformations.get(i);
			t = transParam.transformation;
			int[] inputIndexes = t.getInputIndexes();
			int[] outputIndexes = t.getOutputIndexes();
			if (outputIndexes != null) {
				size = outputIndexes.length;
			} else {
				size = 0;
			}
			// Children with null output indexes add no width; for example, children with 2 and 3
			// output indexes give a buffer of 5.
			outputWidth += size;
			prepareChain(t, flowProcess, operationCall, inputIndexes,
					inputFlags, outputIndexes, outputFlags);
		}
		outputValues = new Object[outputWidth];
	}

	/**
	 * Calls prepare on the given transformation and then on each one reached through
	 * getNextTransformation, all with the same indexes and flags, until the chain ends.
	 */
	private void prepareChain(Transformation transformation,
			FlowProcess flowProcess, OperationCall operationCall,
			int[] inputIndexes, byte[] inputFlags, int[] outputIndexes,
			byte[] outputFlags) {
		Transformation t = transformation;
		while (true) {
			t.prepare(flowProcess, operationCall, inputIndexes, inputFlags,
					outputIndexes, outputFlags);
			Transformation next = (Transformation) t
					.getNextTransformation();

			if (next == null) {
				break;
			}
			t = next;
		}
	}
}
