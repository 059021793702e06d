/*
 * Runs a list of buffer transformations over the tuples of each Cascading group and emits tuples
 * of their current values. Tuples go out after every record, once per group, or whenever chosen
 * key fields change. addTransformation registers each transformation with its indexes, and prepare
 * counts the input fields and resolves key names to positions. operate then drives every
 * transformation through start, onTuple, onChangeSubGroup, getValue and afterEmit in a fixed
 * order. Input and output record counts build up across groups and are published as counters in
 * cleanup.
 */
package cascading.solusi247.buffer.transform;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.buffer.BaseBuffer247;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.io.Serializable;

public class RunningBuffer247 extends BaseBuffer247 {

	public static final int EMIT_EVERY_RECORD = 0;
	public static final int EMIT_EVERY_GROUP = 1;
	public static final int EMIT_ON_CHANGE = 2;


	private long outputRecords = 0;
	private String label = null;
	private int inputFieldCount = 0;

	/**
	 * Key values of the tuple that opened the current sub group, with null stored as an empty
	 * string; operate clears this at the start of each group.
	 */
	private String[] previousKeys = null;
	/**
	 * Set by prepare only in EMIT_EVERY_GROUP mode when fieldChanges is not blank, which turns on
	 * sub group tracking inside a group.
	 */
	private boolean hasFieldChanges = false;

	private int emit = EMIT_EVERY_RECORD;
	/**
	 * Comma separated names of the input fields whose values mark a new sub group. Each name must
	 * match an entry of inputField exactly, since names are not trimmed one by one.
	 */
	private String fieldChanges = "";

	public int getEmit() {
		return emit;
	}

	public void setEmit(int emit) {
		this.emit = emit;
	}

	public String getFieldChanges() {
		return fieldChanges;
	}

	public void setFieldChanges(String fieldChanges) {
		this.fieldChanges = fieldChanges;
	}

	public RunningBuffer247(Fields inputFields) {
		super(1, inputFields);

	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {

		String[] outputFields;
		// The offset given to every transformation is the number of comma separated input names,
		// e.g. three for "id,name,amt".
		inputFieldCount = inputField.split(",").length;
		outputFields = outputField.split(",");

		for (int i = 0; i < transformations.size(); i++) {
			TransParam temporary = (TransParam) transformations.get(i);
			BufferTransformation transforms = temporary.transformation;
			transforms.offset = inputFieldCount;
			transforms.prepare(flowProcess, operationCall);
		}

		// Maps each name in fieldChanges to its position in inputField. A name that is not found
		// is refused; a blank one keeps index 0.
		if (emit == EMIT_ON_CHANGE) {
			String[] key = fieldChanges.split(",");
			keyIndexes = new int[key.length];
			String[] fields = inputField.split(",");

			for (int i = 0; i < key.length; i++) {
				String k = key[i];
				keyIndexes[i] = k.equals("") ? 0 : -1;
				for (int j = 0; j < fields.length; j++) {
					if (k.equals(fields[j])) {
						keyIndexes[i] = j;
						break;
					}
				}
				if (keyIndexes[i] < 0)
					throw new IllegalArgumentException("Field not found: " + k);
			}

		}

		// With a blank fieldChanges this mode leaves hasFieldChanges false, so each group yields
		// only the tuple emitted after its last record. Otherwise names resolve as above, e.g.
		// "name" on "id,name,amt" gives keyIndexes [1].
		if (emit == EMIT_EVERY_GROUP) {
			String f = fieldChanges.trim();
			if (!f.equals("")) {
				String[] key = fieldChanges.split(",");
				keyIndexes = new int[key.length];
				String[] temp = inputField.split(",");

				for (int i = 0; i < key.length; i++) {
					String tempKey = key[i];
					keyIndexes[i] = tempKey.equals("") ? 0 : -1;
					for (int j = 0; j < temp.length; j++) {
						if (tempKey.equals(temp[j])) {
							keyIndexes[i] = j;
							break;
						}
					}
					if (keyIndexes[i] < 0)
						throw new IllegalArgumentException("Field not found: " + tempKey);
				}
				hasFieldChanges = true;
			}
		}

	}

	/**
	 * Called once per group. Every transformation is started and previousKeys cleared, so nothing
	 * carries over from the previous group. isChanged counts tuples fed since the last emit and
	 * decides whether the closing emit happens.
	 */
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {

		for (TransParam temporary : (ArrayList<TransParam>) transformations) {
			BufferTransformation transformed = temporary.transformation;
			transformed.start();
		}

		previousKeys = null;
		int isChanged = 0;
		Iterator i = bufferCall.getArgumentsIterator();

		while (i.hasNext()) {
			inputRecords++;

			// Each tuple is fed through onTuple and emitted at once. afterEmit(tupleEntry) then
			// lets each transformation reset or advance before the next tuple.
			if (emit == EMIT_EVERY_RECORD) {
				TupleEntry tupleEntry = (TupleEntry) i.next();
				Tuple tuple = new Tuple();

				for (int j = 0; j < transformations.size(); j++) {
					TransParam tempParam = (TransParam) transformations.get(j);
					BufferTransformation transformed = tempParam.transformation;
					// Only the first input index of a transformation is passed, together with the
					// type stored for that field.
					transformed.onTuple(tupleEntry, tempParam.inputIndexes[0], tempParam.inputTypes[tempParam.inputIndexes[0]]);
				}

				Comparable[] tempcomp = getValues();
				for (int j = 0; j < tempcomp.length; j++) {
					tuple.add(tempcomp[j]);
				}
				emitTuple(bufferCall, tuple);
				isChanged = 0;

				for (int j = 0; j < transformations.size(); j++) {
					TransParam tempParam = (TransParam) transformations.get(j);
					BufferTransformation transformation = tempParam.transformation;
					transformation.afterEmit(tupleEntry);
				}

			} else if (emit == EMIT_ON_CHANGE) {
				TupleEntry tupleEntry = (TupleEntry) i.next();

				// The first tuple of the group records its keys and opens the first sub group, and
				// nothing is emitted yet.
				if (previousKeys == null) {
					previousKeys = new String[keyIndexes.length];

					for (int j = 0; j < keyIndexes.length; j++) {
						previousKeys[j] = tupleEntry.getString(keyIndexes[j]);
						if (previousKeys[j] == null) {
							previousKeys[j] = "";
						}
					}

					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.onTuple(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
					}
					isChanged++;

					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.onChangeSubGroup(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
					}

					continue;
				}

				// Null keys read as empty strings, so null and "" count as the same key. For
				// example, with keys a, a, b the second a is only fed by onTuple. Then b emits the
				// a sub group, and the closing emit after the loop writes the b sub group.
				String[] nexthKeys = new String[keyIndexes.length];
				for (int j = 0; j < keyIndexes.length; j++) {
					nexthKeys[j] = tupleEntry.getString(keyIndexes[j]);
					if (nexthKeys[j] == null) {
						nexthKeys[j] = "";
					}
				}
				// Tuples whose keys match the previous ones are fed to every transformation
				// by onTuple. On a change, onChangeSubGroup sees the new tuple before the
				// emit, and onTuple feeds it in after afterEmit has reset the state.
				if (!arrEquals(previousKeys, nexthKeys)) {

					previousKeys = nexthKeys;
					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.onChangeSubGroup(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
					}
					Comparable[] tempcomp = getValues();
					Tuple tuple = new Tuple();
					for (int j = 0; j < tempcomp.length; j++) {
						tuple.add(tempcomp[j]);
					}
					emitTuple(bufferCall, tuple);
					isChanged = 0;

					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.afterEmit(tupleEntry);
					}

					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.onTuple(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
					}

					isChanged++;
				} else {
					for (int j = 0; j < transformations.size(); j++) {
						TransParam param = (TransParam) transformations.get(j);
						BufferTransformation transformation = param.transformation;
						transformation.onTuple(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
					}
					isChanged++;
				}
			} else if (emit == EMIT_EVERY_GROUP) {
				// Every tuple is fed by onTuple. With key tracking on, a key change only calls
				// onChangeSubGroup and never emits, so the group still yields one tuple at its
				// end.
				TupleEntry tupleEntry = (TupleEntry) i.next();
				for (int j = 0; j < transformations.size(); j++) {
					TransParam param = (TransParam) transformations.get(j);
					BufferTransformation transformation = param.transformation;
					transformation.onTuple(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
				}
				isChanged++;
				if (hasFieldChanges) {
					if (previousKeys == null) {
						previousKeys = new String[keyIndexes.length];
						for (int j = 0; j < keyIndexes.length; j++) {
							previousKeys[j] = tupleEntry.getString(keyIndexes[j]);
							if (previousKeys[j] == null) {
								previousKeys[j] = "";
							}
						}
						for (int j = 0; j < transformations.size(); j++) {
							TransParam param = (TransParam) transformations.get(j);
							BufferTransformation transformation = param.transformation;
							transformation.onChangeSubGroup(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
						}
						continue;
					}
					String[] nexthKeys = new String[keyIndexes.length];
					for (int j = 0; j < keyIndexes.length; j++) {
						nexthKeys[j] = tupleEntry.getString(keyIndexes[j]);
						if (nexthKeys[j] == null) {
							nexthKeys[j] = "";
						}
					}
					if (!arrEquals(previousKeys, nexthKeys)) {

						previousKeys = nexthKeys;
						for (int j = 0; j < transformations.size(); j++) {
							TransParam param = (TransParam) transformations.get(j);
							BufferTransformation transformation = param.transformation;
							transformation.onChangeSubGroup(tupleEntry, param.inputIndexes[0], param.inputTypes[param.inputIndexes[0]]);
						}
					}
				}
			}

		}

		// Emits the values still pending after the last tuple, while an empty group leaves
		// isChanged at 0 and emits nothing. Here afterEmit is called without a tuple entry.
		if (emit == EMIT_EVERY_GROUP || emit == EMIT_ON_CHANGE) {
			if (isChanged > 0) {
				Comparable[] tempcomp = getValues();
				Tuple tuple = new Tuple();
				for (int j = 0; j < tempcomp.length; j++) {
					tuple.add(tempcomp[j]);
				}
				emitTuple(bufferCall, tuple);

				for (int j = 0; j < transformations.size(); j++) {
					TransParam param = (TransParam) transformations.get(j);
					BufferTransformation transformation = param.transformation;
					transformation.afterEmit();
				}

			}
		}

	}

	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			// getLabel is called only when Helper reports such a method on this object. Any
			// exception leaves label unchanged.
			boolean marked = Helper.methodExist(this, "getLabel");
			if (marked == true) {
				label = this.getLabel();
			}
		} catch (Exception e) {
		}
		// Counters are published only for a non-blank label, used as the counter group. Both
		// counts restart from zero either way.
		if (label != null && !label.trim().equals("")) {
			flowProcess.increment(label, "OutputRecord", outputRecords);
			flowProcess.increment(label, "InputRecord", inputRecords);

		}
		inputRecords = 0;
		outputRecords = 0;
		for (TransParam temporary : (ArrayList<TransParam>) transformations) {
			BufferTransformation transformation = temporary.transformation;
			transformation.cleanup();
		}
	}

	/**
	 * Every output tuple goes through here, so outputRecords matches the tuples added to the
	 * collector.
	 */
	public void emitTuple(BufferCall operationCall, Tuple tuple) {
		operationCall.getOutputCollector().add(tuple);
		outputRecords++;
	}

	/**
	 * Compares over the length of a with String.equals and stops at the first difference. operate
	 * always passes two arrays of keyIndexes.length with no null entries.
	 */
	public boolean arrEquals(String[] a, String[] b) {
		boolean rst = true;
		for (int i = 0; i < a.length; i++) {
			rst = rst && (a[i].equals(b[i]));
			if (!rst)
				break;
		}
		return rst;
	}

	/**
	 * Sets the indexes and parameter on the transformation. The TransParam keeps the same input
	 * indexes and this buffer's inputFieldType array as field types.
	 */
	public void addTransformation(BufferTransformation bft, int[] inputIndexes,int[] outputIndexes, String param) {
		TransParam val = new TransParam();
		bft.setInputIndexes(inputIndexes);
		bft.setOutputIndexes(outputIndexes);
		bft.parameter = param;
		val.inputIndexes = inputIndexes;
		val.inputTypes = inputFieldType;
		val.transformation = bft;
		transformations.add(val);
	}

	/**
	 * Places each transformation's value at its output index, so output indexes must lie between 0
	 * and the number of transformations minus one. Any slot that no transformation fills stays
	 * null.
	 */
	Comparable[] getValues() {
		Comparable[] values = new Comparable[transformations.size()];
		for (int i = 0; i < transformations.size(); i++) {
			TransParam tempParam = (TransParam) transformations.get(i);
			BufferTransformation transformation = tempParam.transformation;
			values[transformation.getOutputIndex()] = transformation.getValue();
		}
		return values;
	}

	/**
	 * Positions in inputField of the fieldChanges names, filled by prepare for EMIT_ON_CHANGE and
	 * for EMIT_EVERY_GROUP with keys.
	 */
	private int[] keyIndexes;
	private long inputRecords = 0;
	private ArrayList transformations = new ArrayList();

	/**
	 * Pairs a transformation with its input indexes and field types, and is Serializable so the
	 * list can travel with the operation.
	 */
	class TransParam implements Serializable {

		TransParam()
		{

		}

		BufferTransformation transformation;
		int inputIndexes[];
		byte inputTypes[];
	}
}
