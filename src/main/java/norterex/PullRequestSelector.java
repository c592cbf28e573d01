/*
 * Drop-down list of pull request targets, each labelled as owner/branch title.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class PullRequestSelector extends ObjectListField {
    final CreatePullRequestDialog dialog;

    PullRequestSelector(CreatePullRequestDialog createPullRequestDialog, String s, Composite composite) {
        super(s, composite);
        this.dialog = createPullRequestDialog;
    }

    @NotNull
    protected String describe(@NotNull RepoRevisionKey RepoRevisionKey) {
        final RepositoryId owner = (RepositoryId) RepoRevisionKey.getRepo();
        return owner.getOwner() + "/" + RepoRevisionKey.getRevision().getTitle();
    }

    @Override
    @NotNull
    protected String toLabel(@NotNull Object o) {
        return this.describe((RepoRevisionKey) o);
    }
}
