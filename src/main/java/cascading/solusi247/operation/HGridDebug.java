/*
 * Splits one incoming pipe into two branches named after it with the suffixes _1 and _2, and
 * exposes both as tails so each can feed its own downstream steps.
 */
package cascading.solusi247.operation;

import cascading.pipe.Each;
import cascading.pipe.Pipe;
import cascading.pipe.SubAssembly;

public class HGridDebug extends SubAssembly {

    public HGridDebug(Pipe parent, String name)
    {
        setPrevious(new Pipe[]{parent});

        Pipe pipes[] = new Pipe[2];

        for (int i = 0; i < 2; i++)
        {

            if (i == 0)
            {
                // Both outcomes of this test build the same pipe.
                if (parent instanceof Each)
                {
                    pipes[0] = new Pipe(parent.getName() + "_1", parent);
                }
                else
                {
                    pipes[0] = new Pipe(parent.getName() + "_1", parent);
                }
            }
            else
            {
                pipes[1] = new Pipe(parent.getName() + "_2", parent);
            }
        }

        setTails(pipes);
    }
    /**
     * Passes symbol as the name argument, which the other constructor ignores, then sets the
     * inherited name field.
     */
    public HGridDebug(String name, Pipe parent, String symbol)
    {
        this(parent, symbol);
        this.name = name;
    }
}
