/*
 * Adapts per-repository change reports for one repository root and forwards them to a shared
 * PathChangeListener. Relative paths are combined with the stored root, and for a collection each
 * path's parent is also reported.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class KeyedChangeNotifier implements CollectionChangeListener {
    final PathChangeListener listener;
    final RepositoryRoot repoKey;
    final GroupedOperation owner;

    KeyedChangeNotifier(GroupedOperation owner, PathChangeListener listener,
                        RepositoryRoot repoKey) {
        this.owner = owner;
        this.listener = listener;
        this.repoKey = repoKey;
    }

    @Override
    public void notifyChanged(@NotNull Changeset fileId, @NotNull DepthLevel depth, boolean shallowOnly) {
        // The changeset already identifies its repository, so it is forwarded unchanged.
        listener.notifyChanged(fileId, depth, shallowOnly);
    }

    @Override
    public void notifyItemChanged(UnixPath path, DepthLevel level, boolean b3) {
        // The relative path becomes a RepoPath under this root.
        listener.notifyChanged(new RepoPath(repoKey, path), level, b3);
    }

    @Override
    public void notifyItemsChanged(Collection paths, DepthLevel level, boolean b3) {
        for (UnixPath path : (Collection<UnixPath>) paths) {
            notifyItemChanged(path, level, b3);
            // The parent is also refreshed at IMMEDIATES depth. For a/b.txt, a/b.txt is reported
            // at the given level and a at IMMEDIATES; when getParent returns null, only the path
            // itself is reported.
            UnixPath parent = path.getParent();
            if(parent!=null)
                notifyItemChanged(parent, DepthLevel.IMMEDIATES, b3);
        }
    }
}
