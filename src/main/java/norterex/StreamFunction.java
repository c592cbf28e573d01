/*
 * Like StreamConsumer, but returns a value, which HgCommand.query hands back to its caller.
 */
package norterex;

import java.io.IOException;

public interface StreamFunction {
	Object run(DelimitedReader reader) throws IOException;
}
