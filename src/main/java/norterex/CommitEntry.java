package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as a row of the journal: where it sits in the graph, which branch it belongs to and
 * whether it was pushed.
 */
public interface CommitEntry extends EditableCommit, CommitInfo4 {
    /**
     * The id of the commit.
     */
    @NotNull
    TextSource2 getSha();

    /**
     * The ref the entry was reached from.
     */
    @NotNull
    TextSource2 getRef();

    @Nullable
    RepoRef getRepoRef();

    @Nullable
    String getBranchName();

    @NotNull
    CommitBranchKind getBranchKind();

    /**
     * The refs that point at the commit.
     */
    @NotNull
    List getRefs();

    @NotNull
    CommitGraphNode getNode();

    /**
     * The link to the parent the graph draws, or null for a root commit.
     */
    @Nullable
    CommitLink getParentLink();

    boolean isMerge();

    boolean isPushed();

    /**
     * A short text about a problem with the commit, or null if there is none.
     */
    @Nullable
    String getLabel();
}
