/*
 * Groups the changesets by repository root, sorts the roots by directory name and runs
 * applyToGroup once per root. Each run gets its own session from the factory and a
 * KeyedChangeNotifier bound to that root. Paths inside a group are ordered parents first. run is
 * the entry point and expects a SessionFactory as its context object.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs provided operation on group of local files for each involved repository separately.
 * <p>
 * Repositories are processed sorted by their name in ascending order.
 */
public abstract class GroupedOperation implements CommandContext {
    /**
     * Each element is treated as a Changeset; a different element type throws ClassCastException
     * in getKeys and runForEachRepo.
     */
    private final Collection items;

    protected GroupedOperation(@NotNull Collection files) {
        this.items = files;
    }

    @NotNull
    @Override
    public final Set getKeys() {
        // The keys are directory names rather than roots, so two roots whose directories share a
        // name give a single key.
        Set cs = new HashSet();
        for (Changeset file : (Collection<Changeset>) items)
            cs.add(file.getRoot().getDirectory().getName());
        return cs;
    }

    /**
     * Runs sub-operation for each grouped repository separately.
     */
    public final EdtResult runForEachRepo(@NotNull SessionFactory repos, @NotNull OutputLineSink logger,
                                                 @NotNull PathChangeListener handler,
                                                 @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        //
        // group paths by repository
        //
        Map<RepositoryRoot, List> byRepo=new HashMap<>();
        // Each changeset adds its path to its root's list. For example, a/x and a/y in root R1 and
        // b/z in R2 give R1 → [a/x, a/y] and R2 → [b/z].
        for (Changeset model : (Collection<Changeset>) items) {
            RepositoryRoot repoKey = model.getRoot();
            List<UnixPath> paths = byRepo.get(repoKey);
            // A root seen for the first time gets a new list.
            if (paths == null) {
                paths = new ArrayList<>();
                byRepo.put(repoKey, paths);
            }
            paths.add(model.getRepoPath());
        }

        Collection<RepositoryRoot> remoteKeys=byRepo.keySet();
        // KeyComparator orders the roots by directory name; HashMap key order is not used.
        List<RepositoryRoot> sortedInts=CollectionUtils.sortedCopy(remoteKeys, new KeyComparator(this));

        //
        // run operation for each repository
        //
        for (RepositoryRoot repoKey : sortedInts) {
            List paths = byRepo.get(repoKey);
            // The wrapper lets subclasses report repository-relative paths, which it turns into
            // paths under this root.
            CollectionChangeListener localHandler = new KeyedChangeNotifier(this, handler, repoKey);

            // The session is released in finally even when applyToGroup throws; such an exception
            // also stops the remaining repositories.
            CommandSession session= repos.create(repoKey);
            try {
                // Parents come before their children, so a directory is handled ahead of the files
                // inside it.
                applyToGroup(PathComparator.sortParentFirst(paths),
                        session, logger, localHandler, monitor, token);
            } finally {
                session.release();
            }
        }
        // Always returns null, so there is nothing to run on the event thread afterwards.
        return null;
    }

    /**
     * Applies sub-operation to given paths (which all belong to the same repository).
     */
    protected abstract void applyToGroup(List paths, CommandSession repository,
                                         OutputLineSink logger, CollectionChangeListener handler, ProgressMonitor monitor,
                                         CancelToken token) throws NorteRexException;

    @Override
    public EdtResult run(@NotNull Object ctx, @NotNull OutputLineSink logger,
                                  @NotNull PathChangeListener output, @NotNull ProgressMonitor monitor,
                                  @NotNull CancelToken token) throws NorteRexException {
        // ctx must be a SessionFactory; any other object throws ClassCastException.
        return runForEachRepo((SessionFactory) ctx, logger, output, monitor, token);
    }
}
