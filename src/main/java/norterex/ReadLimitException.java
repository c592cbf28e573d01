/*
 * Thrown by LimitedInputStream when reads pass its configured byte maximum.
 */
package norterex;

import java.io.IOException;

public final class ReadLimitException extends IOException {

	public ReadLimitException(final String message) {
		super(message);
	}

}
