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
 * Emits one output tuple per input tuple of a group. Each output column is a running aggregate
 * over the group's tuples in the order they arrive.
 */
public class Running extends BaseBuffer247{	
	private long inputCount = 0;
	private long outputCount = 0;
	private String label; 
	private ArrayList accumulators;
	public Running(Fields fieldDeclaration) {
		super(1,fieldDeclaration);
		accumulators=new ArrayList();
	}
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		// Both strings are comma-separated. Each parameter item is "FUNC" or "FUNC:operand". For
		// example, "SUM:price,COUNT" yields a running sum of the price column, then a running
		// count.
		String[] arrIf=inputField.split(",");
		String[] arrParam=parameter.trim().split(",");
		for(int index=0;index<arrParam.length;index++){
			String[] process=arrParam[index].split(":");				
			String func=process[0];
			// idx stays -1 when the operand contains an operator or matches no trimmed input field
			// name exactly. The String constructors are used in that case.
			int idx=-1;
			String funval="";
			if(process.length>1){
				funval = process[1].trim();
				// a plain field name is resolved to its input column; anything with an operator is parsed as an expression
				if(!funval.contains("+") && !funval.contains("-") && !funval.contains("*") && !funval.contains("/") && !funval.contains("^") && !funval.contains("%")){
					for(int j=0;j<arrIf.length;j++){
						String val=arrIf[j].trim();
						if(funval.equals(val)){
							idx=j;
							break;
						}
					}
					
				}
			}
				 
				
			// Names match case-insensitively, and aliases build the same accumulator: AVG, CNT,
			// MIN/MINIMUM, MAX/MAXIMUM, STD/STDDEV/STANDARD. Unknown names add nothing, so output
			// columns follow the order of the recognised items only.
			if(func.equalsIgnoreCase("SUM")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Sum(this, idx);
				}
				else{
					curMethod = new Running$Sum(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("AVERAGE")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Average(this, idx);
				}
				else{
					curMethod = new Running$Average(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("AVG")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Average(this, idx);
				}
				else{
					curMethod = new Running$Average(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("COUNT")){
				RunningAble curMethod  = null;
				curMethod = new Running$Count(this);
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("CNT")){
				RunningAble curMethod = null;
				curMethod = new Running$Count(this);
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MINIMUM")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Min(this, idx);
				}
				else{
					curMethod = new Running$Min(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MIN")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Min(this, idx);
				}
				else{
					curMethod = new Running$Min(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MAXIMUM")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Max(this, idx);
				}
				else{
					curMethod = new Running$Max(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MAX")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$Max(this, idx);
				}
				else{
					curMethod = new Running$Max(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STDDEV")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$StandardDeviation(this, idx);
				}
				else{
					curMethod = new Running$StandardDeviation(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STANDARD")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$StandardDeviation(this, idx);
				}
				else{
					curMethod = new Running$StandardDeviation(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STD")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Running$StandardDeviation(this, idx);
				}
				else{
					curMethod = new Running$StandardDeviation(this, funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("RANKING")){
				RunningAble curMethod = null;
				if(idx>=0){
					curMethod = new Running$Rank(this, idx);
				}
				if(curMethod != null){
					accumulators.add(curMethod);
				}
			}
			else if(func.equalsIgnoreCase("Median")){
				RunningAble curMethod = null;
				if(idx>=0){
					curMethod = new Running$Median(this, idx);
				}
				else{
					curMethod = new Running$Median(this, funval);
				}
				accumulators.add(curMethod);
			}
		}
	}
	@Override
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		// Accumulators are reused across groups, so each one must be reset before the next group's
		// first tuple.
		for(Iterator i=accumulators.iterator();i.hasNext();){
			RunningAble curRunning=(RunningAble)i.next();
			curRunning.reset();
		}
		
		for (Iterator iter = bufferCall.getArgumentsIterator(); iter.hasNext();) {
			TupleEntry entry = (TupleEntry) iter.next();
			
			Tuple newTuple=new Tuple(); 
			// Output column i comes from accumulator i. Its value covers every tuple of this group
			// up to and including the current one.
			for(int i=0;i<accumulators.size();i++){
				RunningAble curRunning=(RunningAble)accumulators.get(i);
				Comparable curComp=curRunning.getValue(entry);
				newTuple.add(curComp);
			}
			bufferCall.getOutputCollector().add(newTuple);
			// These counters span all groups until cleanup reports them.
			inputCount++;
			outputCount++;
		}	

	}
	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			// getLabel is called only if the method exists, and any exception leaves label as it
			// was. Counters are reported only for a non-blank label.
			if(Helper.methodExist(this, "getLabel")){
				label = getLabel();
			}
		} catch (Exception e) {
			
		}
		if(label != null && !label.trim().equals("")){
			flowProcess.increment(label,   "OutputRecord",outputCount);
			flowProcess.increment(label,   "InputRecord" ,inputCount );
		}
		// Cleared after reporting so a reused instance starts again from zero.
		inputCount=0;
		outputCount=0;
		for(int i=0;i<accumulators.size();i++){
			RunningAble curRunning=(RunningAble)accumulators.get(i);
			curRunning.cleanup();
		}
	}
	
}
