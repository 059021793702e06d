/*
 * Branches one incoming pipe into an accept branch and a reject branch that share the same head
 * pipe. Each branch runs its own Transformation247 through an Each over the selected fields, and
 * the two Each pipes become the sub-assembly's tails.
 */
package cascading.solusi247.transform;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.pipe.SubAssembly;
import cascading.tuple.Fields;

/**
 *
 * Memisahkan pipe menjadi dua cabang, accept dan reject, masing-masing dengan Transformation247 sendiri
 *
 *
 */
public class SplitAcceptReject extends SubAssembly {

    private Pipe head;
    private Fields selectFields;
    private Transformation247 acceptFunction;
    private Transformation247 rejectFunction;

    public SplitAcceptReject(Pipe previous, Fields select, Fields out, Transformation247 acceptFunction, Transformation247 rejectFunction) {
        this.head = previous;
        setPrevious(head);
        this.selectFields = select;
        this.acceptFunction = acceptFunction;
        this.rejectFunction = rejectFunction;

        // Branch names are the prefix plus the head's name, so a head named "src" gives
        // "acceptsrc" and "rejectsrc".
        Pipe acceptPipe = new Pipe("accept" + head.getName(), head);
        Each acceptEach = new Each(acceptPipe, selectFields, acceptFunction);

        Pipe rejectPipe = new Pipe("reject" + head.getName(), head);
        Each rejectEach = new Each(rejectPipe, selectFields, rejectFunction);

        // The accept branch is registered as the first tail and the reject branch as the second.
        setTails(acceptEach, rejectEach);
    }

    /**
     * Takes a name instead of a pipe and creates a new head Pipe with that name, which getHead
     * returns.
     */
    public SplitAcceptReject(String previous, Fields select, Fields out, Transformation247 acceptFunction, Transformation247 rejectFunction) {
        this.selectFields = select;
        this.acceptFunction = acceptFunction;
        this.rejectFunction = rejectFunction;
        this.head = new Pipe(previous);
        setPrevious(head);


        Pipe acceptPipe = new Pipe("accept" + previous, head);
        Each acceptEach = new Each(acceptPipe, selectFields, acceptFunction);

        Pipe rejectPipe = new Pipe("reject" + previous, head);
        Each rejectEach = new Each(rejectPipe, selectFields, rejectFunction);

        setTails(acceptEach, rejectEach);
    }

    public Pipe getHead(){
        return head;
    }
}
