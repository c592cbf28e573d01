/*
 * Extends the commit context menu builder by appending pull request actions at its end. This
 * happens only for a non-null changeset list and a head repository in the change table. The
 * provider adds its actions using the view's tool registry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileListCallback
    extends ToolCommitMenuBuilder
{
    final PullRequestActionProvider listener;
    final RepositoryView owner;

    FileListCallback( RepositoryView owner, boolean isStash, boolean isCombi, StashViewModel actionRequest, ToolRegistry toolRegistry, ViewActionContext actionContext2, RemoteCatalog remoteCatalog, PullRequestActionProvider listener )
    {
        super( isStash, isCombi, actionRequest, toolRegistry, actionContext2, remoteCatalog );
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    protected void addTrailingItems( @Nullable List changesets, @NotNull MenuAccessor menu )
    {
        // The head is read only when there are changesets. A missing list or head leaves the menu
        // as the superclass built it.
        GitRepoSnapshot repository = changesets != null ? owner.changeTableView.getHead() : null;
        if ( changesets == null || repository == null ) {
            return;
        }

        listener.addActions( changesets, menu, repository, owner.viewControls.getToolRegistry() );
    }
}
