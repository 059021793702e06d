package cascading.solusi247.operation;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.pipe.SubAssembly;

public class PipeSplitter extends SubAssembly {
	
    /**
     * Constructor
     *
     * @param pipe the pipe
     * @param numtails the number of tails
     * @param tailid the tail id
     */
    public PipeSplitter(Pipe pipe, int numtails, String tailid) {
        setPrevious(new Pipe[] { pipe });

        // Each tail is a plain branch of the same pipe, named by 1-based position. For example,
        // pipe "src" with numtails 3 gives src_1, src_2, src_3. Zero gives no tails, and a
        // negative count throws.
        Pipe[] tails = new Pipe[numtails];
        for (int i = 0; i < tails.length; i++) {
            if (i == 0) {
                if (pipe instanceof Each) {
                    tails[i] = new Pipe(pipe.getName() + "_" + (i + 1), pipe);
                } else {
                    tails[i] = new Pipe(pipe.getName() + "_" + (i + 1), pipe);
                }
            } else {
                tails[i] = new Pipe(pipe.getName() + "_" + (i + 1), pipe);
            }
        }

        setTails(tails);
    }

    /**
     * Constructor
     *
     * @param name the name
     * @param pipe the pipe
     * @param numtails the number of tails
     * @param tailid the tail id
     */
    public PipeSplitter(String name, Pipe pipe, int numtails, String tailid) {
        this(pipe, numtails, tailid);
        this.name = name;
    }
}
