/*
 * Menu action that adds a tag at the head commit of the selected repository. isApplicableTo
 * requires a single selected repository node, and computeApplicable requires the branch model to
 * be clean or shallow. Performing it first checks that the repository is not empty, then installs
 * a CreateTagCommand for the head commit as the host's runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CreateTagAction extends MercurialActionBase {
    public CreateTagAction(@NotNull HgRepositorySelection selectable, @NotNull MercurialViewContext mercurialViewContext) {
        super(selectable, mercurialViewContext);
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selectable) {
        return selectable.getSingleSelection() != null;
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        RepoSnapshot snapshot = selection.getBranchModel();
        return !snapshot.isDirty() || snapshot.isShallow();
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        HgRepositoryNode repoNode = Assertions.checkNotNull(selection.getSingleSelection());
        if (this.checkRepositoryNotEmpty(repoNode, this.context.getDialogParent())) {
            CommandHost host = this.context.getSettings();
            TextSource2 revision = Assertions.checkNotNull(repoNode.getHeadCommit());
            host.setRunner(new CreateTagCommand(repoNode, "Add tag to CURRENT revision", this.context, host, revision));
        }
    }
}
