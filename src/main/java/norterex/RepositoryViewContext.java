package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accessors for the repository view's models. Each one is declared never to return null.
 */
public interface RepositoryViewContext extends ServiceLocator {
    @NotNull
    HgRepositoryRegistry getRepositoryModel();

    @NotNull
    RevisionResolver getHistoryModel();

    @NotNull
    ContextSource2 getCommitList();

    @NotNull
    RootSettingsSource getChangedFiles();

    @NotNull
    ContextVisitor getStatusModel();

    @NotNull
    BranchTreeModel getTreeNode(ActionCallback callback);
}
