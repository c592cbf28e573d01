/*
 * Implements SvnRepositoryOpenListener with an empty onRepositoryOpen, so calling it has no effect
 * whatever the local flag says.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Ignores the callback; SvnRepositoryOpenListener.NONE uses it.
 */
final class NoOpRepositoryListener implements SvnRepositoryOpenListener
{
    @Override
    public void onRepositoryOpen(@NotNull final SVNRepository repository,
                                 final boolean local)
    {
    }
}
