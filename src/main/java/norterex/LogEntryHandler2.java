/*
 * Receives each parsed log entry with its path. LogEntryParser ignores the boolean result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogEntryHandler2 {
    boolean handleLogEntry(@NotNull LogEntry entry, @Nullable UnixPath path) throws NorteRexException;
}
