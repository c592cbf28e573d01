/*
 * Receives a log load's outcome: a model with an optional initial scroll, an error, or neither.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModelListener
{
	void setModel(@NotNull ModelRegistry2 reference, @NotNull ModelKey key, @Nullable LogModel model, @Nullable Revelation initialScroll, @Nullable NorteRexException error);
}
