/*
 * Declares a callback that receives an opened SVNKit SVNRepository and a local flag. NONE does
 * nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.io.SVNRepository;

public interface SvnRepositoryOpenListener
{
    SvnRepositoryOpenListener NONE = new NoOpRepositoryListener();

    public void onRepositoryOpen(@NotNull final SVNRepository repository,
                                 final boolean local);
}
