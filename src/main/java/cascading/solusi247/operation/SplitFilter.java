/*
 * Splits one pipe into two tails over the same fields. The accept branch runs the given filter and
 * the reject branch runs a NotFilter built on it. Both start from previous and are passed to
 * setTails accept first.
 */
package cascading.solusi247.operation;

import cascading.operation.Filter;
import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.pipe.SubAssembly;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;

public class SplitFilter extends SubAssembly {

    private Fields fields;
    private Filter filter;

    public SplitFilter(Pipe previous, Fields fields, Filter filter) {
        this.fields = fields;
        this.filter = filter;

        setPrevious(previous);

        Pipe parentPipe, pipe;
        pipe = new Pipe("accept" + previous.getName(), previous);

        pipe = new Each(pipe, this.fields, this.filter);
        parentPipe = pipe;

        // The cast below requires NotFilter to be a BaseOperation247. A "_Reject" suffix keeps its
        // counter group apart from the accept filter's.
        Filter reverseFilter = new NotFilter(this.filter);

        if (this.filter instanceof BaseOperation247) {
            String label = ((BaseOperation247) this.filter).getLabel();
            if (label != null && !label.trim().equals("")) {

                ((BaseOperation247) reverseFilter).setLabel(((BaseOperation247) this.filter).getLabel() + "_Reject");
            }
        }
        pipe = new Pipe("reject" + previous.getName(), previous);
        pipe = new Each(pipe, this.fields, reverseFilter);

        setTails(parentPipe, pipe);
    }

}
