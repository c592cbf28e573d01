package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Ignores the callback; RepositoryListener2.NONE uses it.
 */
final class NoOpRepositoryListener implements RepositoryListener2
{
    @Override
    public void onRepositoryOpen(@NotNull final SVNRepository repository,
                                 final boolean local)
    {
    }
}
