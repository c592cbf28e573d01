/*
 * Represents the root of a repository or submodule: its ModelKey, the snapshot it was read from,
 * and reach states for the working tree and the index. Paths are root-relative, so getPath points
 * at the root of the snapshot and getRelativePath gives the key's path below the top-level
 * repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Model node of a repository (or submodule) root with its working tree and index state.
 */
public class RepositoryModel extends ModelNode implements RepoItem {
    private final GitRepoSnapshot snapshot;
    private final ReachKind workTree;
    private final ReachKind index;
    private final UnixPath localPath;

    public RepositoryModel(@NotNull ModelKey key, @NotNull GitRepoSnapshot snapshot, @NotNull ReachKind workTree, @NotNull ReachKind index){
        super(key);
        this.snapshot = snapshot;
        this.workTree = workTree;
        this.index = index;
        // Copied from the key, so it is the root for a top-level repository and the joined
        // submodule path for a child key.
        this.localPath = key.getRef();
    }

    @Override
    public String getName() {
        // A repository root has no file name of its own.
        return "";
    }

    @Override
    public ReachKind getIndirectState() {
        // The indirect state is the index state and the direct state the working tree state.
        return index;
    }

    @Override
    public ReachKind getDirectState() {
        return workTree;
    }

    @Override
    public @NotNull KeyedSource getPath() {
        // Points at the snapshot root rather than localPath, because paths inside a snapshot are
        // relative to that repository.
        return new SourceRef(snapshot, UnixPath.ROOT);
    }

    @Override
    public @NotNull GitRepoSnapshot getCommit() {
        return snapshot;
    }

    @Override
    public FileStatus6 getFileStatus() {
        // A repository root is always reported as tracked.
        return FileStatus6.TRACKED;
    }

    @Override
    public @NotNull UnixPath getRelativePath() {
        return localPath;
    }

    @Override
    public String toString(){
        return getKey()
                + "(wt=" + workTree
                + ";index=" + index
                + ";localPath=" + localPath + ")";
    }

    @Override
    public @NotNull RepositoryRoot getContext(){
        return getCommit();
    }
}
