/*
 * Callback that receives commit info, which is never null, and a log entry that may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResultCallback {
    void accept(@NotNull CommitInfo6 commitInfo, @Nullable GitLogEntry entry);
}
