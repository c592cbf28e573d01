/*
 * UI action that removes the local ref of a pull request shown as a comment node, after asking
 * first. executeAction parses the number from the ref, and if that fails it shows an error and
 * stops. Otherwise it opens a dialog whose confirmation runs DropConfirmHandler with the same ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DropLocalDataAction extends UiAction {

    private final ProviderPrCommentNode node;
    final GitRepoSnapshot repository;
    final ViewActionContext context;
    final LabelSet labels;

    public DropLocalDataAction(@NotNull ProviderPrCommentNode node,
                               @NotNull GitRepoSnapshot repository,
                               @NotNull ViewActionContext context,
                               @NotNull LabelSet labels) {
        this.node = node;
        this.repository = repository;
        this.context = context;
        this.labels = labels;
        // The ellipsis marks that the action opens a dialog before doing anything.
        setName(DialogStrings.appendEllipsis("Drop Local Data"));
    }

    @Override
    protected void executeAction() {
        BranchName ref = node.getPullRequest().getRef();
        Long id = PullRequestRef.parseId(ref);
        // A ref without a parsable number cannot be handled here, so the user is told to remove it
        // by hand.
        if (id == null) {
            Dialogs.showErrorAsync(getName(), "Could not parse " + labels.getSecond() + " number from ref '" + ref.getTitle() + "'.",
                    "'" + ref.getTitle() + "' is no valid reference to a local " + labels.getSecond() + ". Please remove this ref manually.",
                    false, context.getDialogParent());
            return;
        }
        new CheckboxDialog("Drop " + labels.getThird(), "Do you really want to drop the local commits of " + labels.getSecond() + " #" + id
                + "?", "The " + labels.getSecond() + " itself will not be deleted on the server.", "Drop", false, null,
                context.getDialogParent()).showAndRunOnConfirm(new DropConfirmHandler(this, ref));
    }

}
