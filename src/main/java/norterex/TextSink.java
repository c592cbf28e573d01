/*
 * Receiver of status text; DUMMY discards whatever it is given.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface TextSink {
	TextSink DUMMY = s -> { };

	void setText( @Nullable String txt );
}
