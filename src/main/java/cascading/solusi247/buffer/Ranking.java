package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.util.Iterator;

/**
 * <p>Give rank to subgroup records. the rank is started with 1. 
 * this ranking can be limited. records ranked beyond the limit are ignored.
 * example, if you have already defined the limit by 10, then records from the 11th rank on are ignored
 * 
 * Output field:
 * the rank field
 */ 
public class Ranking extends BaseBuffer247 {

	private boolean limited = false;
	private long limit = 0;
	private long inputCount = 0;
	private long outputCount = 0;
	private String label;
	
	/**
	 * Ranking constructor
	 */
	public Ranking(Fields fieldDeclaration) {
		super(1, fieldDeclaration);
		this.fieldDeclaration = fieldDeclaration;
	}
	
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall call) {
		// A missing or non-numeric parameter leaves limit at 0, and zero or a negative value means
		// no limit, so every record is ranked.
		try { limit=Long.parseLong(parameter); } catch (Exception ex) { }
        if(limit>0) limited=true;
	}
	
    public void operate(FlowProcess flowProcess, BufferCall call) {
		long i=0;
		long j=0;
        Iterator argumentsIterator = call.getArgumentsIterator();
		while(argumentsIterator.hasNext()){
			// The rank is the 1-based position in iteration order. For example, limit 3 over 5
			// records emits ranks 1, 2 and 3, adds 5 to inputCount and adds 3 to outputCount.
			i++;
			argumentsIterator.next();
			if (!limited){
				call.getOutputCollector().add(new Tuple(new Object[]{i}));j++;
			}else if(i<=limit){
				call.getOutputCollector().add(new Tuple(new Object[]{i}));j++;
			}
		}
        // Counters add up across groups until cleanup reports them.
        inputCount += i;
        outputCount += j;
    }
    
    @Override
	public void cleanup(FlowProcess flowProcess, OperationCall call){
        super.cleanup(flowProcess, call);
		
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
        // Resetting means a reused instance counts from zero again.
        outputCount=0;
        inputCount=0;
	}
    
    
	
}
