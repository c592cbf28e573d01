/*
 * Adapts one repository's path change reports to the shared PathChangeListener, turning
 * repository-relative UnixPaths into RepoPaths for the repository it was built for.
 * RepositoryGroupedTask creates one per repository group and passes it to executeGroup.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class RepositoryChangeNotifier implements CollectionChangeListener
{

    final PathChangeListener listener;

    final RepositoryRoot repository;

    final RepositoryGroupedTask task;

    RepositoryChangeNotifier(RepositoryGroupedTask task, PathChangeListener listener, RepositoryRoot repository)
    {
        this.task = task;
        this.listener = listener;
        this.repository = repository;
    }

    @Override
    public void notifyChanged(@NotNull Changeset changeset, @NotNull DepthLevel level, boolean change)
    {
        if (changeset == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        else if (level == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        else
        {
            // Changesets already name their repository through getRoot, so they are forwarded as
            // they are.
            listener.notifyChanged(changeset, level, change);
        }
    }

    @Override
    public void notifyItemChanged(UnixPath path, DepthLevel level, boolean change)
    {
        listener.notifyChanged(new RepoPath(repository, path), level, change);
    }

    @Override
    public void notifyItemsChanged(Collection paths, DepthLevel level, boolean change)
    {
        Iterator iter = paths.iterator();
        while (iter.hasNext())
        {
            UnixPath path = (UnixPath) iter.next();

            // Each path also reports its parent at IMMEDIATES depth. For a/b/c the calls are
            // (a/b/c, level) then (a/b, IMMEDIATES). A path whose getParent is null reports only
            // itself.
            notifyItemChanged(path, level, change);
            UnixPath parent = path.getParent();
            if (parent != null)
            {
                notifyItemChanged(parent, DepthLevel.IMMEDIATES, change);
            }
        }

    }

}
