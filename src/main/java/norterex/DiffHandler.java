/*
 * Callbacks DiffSequence.diff uses to classify marks and build chunks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DiffHandler {
	boolean isEqual( @NotNull String info );

	Object createChunk( int startOld, int endOld, int startNew, int endNew, @NotNull String info );

}
