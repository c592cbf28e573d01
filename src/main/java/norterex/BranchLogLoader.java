/*
 * Runs a submodule update for a repository, either directly through the static load or as a
 * grouped task. load rejects null for its required arguments. It builds a SubmoduleUpdater that
 * uses the default auto-init setting only when autoInitSubmodules is true, and null otherwise. It
 * then hands the items, the recursion settings, the listener and the sink's output mode to
 * updateSubmodules. As a task, each group of items goes to load with recursion on, mode always and
 * auto-init off, using a cache looked up for the group's environment and the callback given at
 * construction.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchLogLoader extends RepositoryGroupedTask {
    private final BranchCallback callback;

    /**
     * items may be null and is passed on unchanged; recursive, mode and autoInitSubmodules are not
     * checked. The argument numbers in the messages are parameter positions, which is why 2 to 5
     * never appear.
     */
    public static void load(@NotNull RepositoryRoot repository4, @NotNull ClientEnvironmentCache cache, @Nullable Collection items, boolean recursive, SubmoduleRecursionMode mode, boolean autoInitSubmodules, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull BranchCallback callback, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        if (repository4 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (cache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
        } else if (token == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
        } else {
            SubmoduleUpdater createCtx = SubmoduleUpdater.create(repository4, true, autoInitSubmodules ? SubmoduleUpdater.defaultAutoInit : null, cache, callback);
            createCtx.updateSubmodules(items, recursive, mode, true, listener, sink.getOutputMode(), monitor, token);
        }
    }

    public BranchLogLoader(@NotNull Collection collection, @NotNull BranchCallback callback) {
        super(collection);
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.callback = callback;
        }
    }

    /**
     * The group's list becomes load's items and the group's environment supplies the repository
     * root, so each call covers one environment's share of the collection.
     */
    @Override
    protected void executeGroup(List list, ClientEnvironment environment, OutputLineSink sink, CollectionChangeListener listener, ProgressMonitor taskHandle, CancelToken token) throws NorteRexException {
        ClientEnvironmentCache cache = ClientEnvironmentCache.forEnvironment(environment);
        load(environment.getRepository(), cache, list, true, SubmoduleRecursionMode.always, false, sink, listener, callback, taskHandle, token);
    }
}
