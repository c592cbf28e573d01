/*
 * Handles a triggered pull. It takes the first repository node from the set and reads that node's
 * remotes. With no remotes it shows an error; otherwise it opens PullDialog with a PullRunnable
 * that performs the pull on confirmation.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PullExecutor extends ActionBase {
    final PullAction owner;

    PullExecutor(PullAction owner, HgRepositorySelection selection, MercurialViewContext context,
                 ContextSource listener, UiAction action) {
        super(selection, context, listener, action);
        this.owner = owner;
    }

    @Override
    protected boolean isApplicable(@NotNull Set set, @NotNull CommitSelection commits) {
        if (set == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (commits == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Only the first node in the set is used, even if several are selected.
            HgRepositoryNode node = (HgRepositoryNode)set.iterator().next();
            DialogParent parent = owner.viewContext.getDialogParent();
            RemotePushView repository = owner.listener.createPushView(node);
            ExcludeSet excludes = node.getExcludes();
            RemoteList list = node.getRefStatus();
            // With no remotes no dialog is shown; the error is shown asynchronously instead.
            if (list.getRemotes().isEmpty()) {
                Dialogs.showErrorAsync(PullStrings.rawName(),
                        "No remote repository has been found.",
                        "You first need to add a remote repository to pull from.",
                        false, parent);
                // Both branches return true; the pull itself runs later, and only if the dialog is
                // confirmed.
                return true;
            } else {
                PullDialog dialog = new PullDialog(repository, list, excludes, this.owner.handler, parent);
                dialog.show(new PullRunnable(this, dialog, excludes, set));
                return true;
            }
        }
    }
}
