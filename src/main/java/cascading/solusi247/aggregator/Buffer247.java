/*
 * A Cascading Buffer that numbers the rows within each group: for every argument tuple it emits a
 * one-field tuple holding a running count that starts at 1. The count is local to operate, so it
 * restarts for each group. The constructors declare one argument and keep no types or dummies;
 * only the four-argument form stores emptyRejected, and addAggregator records an empty parameter
 * holder per call.
 */
package cascading.solusi247.aggregator;

import cascading.flow.FlowProcess;
import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.operation.Buffer;
import cascading.operation.BufferCall;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Buffer247 extends BaseOperation247 implements Buffer {
    private boolean emptyRejected=false;
    private List aggregatorParams = new ArrayList();

    public boolean isEmptyRejected() {
        return emptyRejected;
    }

    public void setEmptyRejected(boolean emptyRejected) {
        this.emptyRejected = emptyRejected;
    }

    public Buffer247(Fields fieldDeclaration) {
        // The 1 passed to the superclass is the number of argument fields this buffer declares.
        super(1, fieldDeclaration);
    }

    public Buffer247(Fields fieldDeclaration, byte[] types) {
        super(1, fieldDeclaration);
    }

    public Buffer247(Fields fieldDeclaration, byte[] types, byte[] dummies) {
        super(1, fieldDeclaration);
    }

    public Buffer247(Fields fieldDeclaration, byte[] types, byte[] dummies, boolean empty) {
        super(1, fieldDeclaration);
        emptyRejected = empty;
    }

    public void addAggregator(Aggregation aggregator, int inputFieldIndex, int outputFieldIndex, int outputFieldCount, int declaredFieldIndex) {
        AggregatorParam param = new AggregatorParam();
        this.aggregatorParams.add(param);
    }

    public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
        // Because the counter is local, a group of three arguments emits 1, 2 and 3, and the next
        // group starts again at 1.
        long rowCount=0;
        TupleEntry tupleEntry=bufferCall.getGroup();
        tupleEntry.getFields();
        Iterator iterator = bufferCall.getArgumentsIterator();
        
        // emits a running row number for every argument in the group
        while (iterator.hasNext()) {
            rowCount++;
            iterator.next();
            // rowCount is boxed to a Long, so each emitted tuple holds a single Long.
            bufferCall.getOutputCollector().add(new Tuple(new Object[]{rowCount}));            
        }        
    }

    private class AggregatorParam implements Serializable {
    }

    public static class Context {
    }
}
