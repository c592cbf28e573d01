/*
 * Reads a command's output through a DelimitedReader and returns nothing; HgCommand.execute uses
 * it.
 */
package norterex;

import java.io.IOException;

public interface StreamConsumer {
    void run(DelimitedReader reader) throws IOException, NorteRexException;
}
