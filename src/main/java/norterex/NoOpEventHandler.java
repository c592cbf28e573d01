/*
 * Implements EventHandler with an empty handle method. EventHandler.DUMMY holds one shared
 * instance, so calling it has no effect.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NoOpEventHandler implements EventHandler
{
    @Override
    public void handle(@NotNull final RepoStatus status,
                       @NotNull final ExternalEntry commitHash,
                       @Nullable final SvnUrl type)
    {
    }
}
