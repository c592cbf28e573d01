package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only view of a graph build: current snapshot, repository state, node set, handle and
 * current ref.
 */
public interface GraphSource extends IndexedValue2 {

    @Nullable
    StatusSnapshot getCurrent();

    @NotNull
    RepoState getRepo();

    FileSet getNodes();

    @Nullable
    TextSource2 getHandle();

    @Nullable
    BranchList getCurrentRef();
}
