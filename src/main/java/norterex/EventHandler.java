/*
 * Declares one handle callback. DUMMY is a shared NoOpEventHandler whose handle does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventHandler
{
    EventHandler DUMMY = new NoOpEventHandler();

    public void handle(@NotNull final RepoStatus status,
                       @NotNull final ExternalEntry commitHash,
                       @Nullable final SvnUrl type);
}
