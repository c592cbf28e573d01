/*
 * IOException wrapping the cause of a failed stream read.
 */
package norterex;

import java.io.IOException;

public final class StreamReadException extends IOException {

	public StreamReadException(Throwable t) {
		super(t);
	}
}
