/*
 * Update action that works on one selected repository node and is applicable only when the
 * selection has one. When run, it checks that the repository is not empty. It then opens an
 * UpdateToCommitDialog over the node's tree node and hands it an UpdateCommitJob to run on
 * confirmation. The log context and window state are kept only to build that dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HgUpdateAction extends MercurialActionBase {

  private final LogContext logContext;
  private final WindowStateProvider windowState;

  public HgUpdateAction(@NotNull HgRepositorySelection selection, @NotNull LogContext logContext, @NotNull WindowStateProvider windowState, @NotNull MercurialViewContext context) {
    super(selection, context);
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (logContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (windowState == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      this.logContext = logContext;
      this.windowState = windowState;
      this.register();
      // Sets the title through the superclass because this class's setName does nothing.
      super.setName(UpdateLabels.getLocalizedUpdateText());
    }
  }

  @Override
  public void setName(String title) {
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return selection.getSingleSelection() != null;
    }
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // The single selection is read again here rather than kept from isApplicableTo.
      HgRepositoryNode repositoryNode = Assertions.checkNotNull(selection.getSingleSelection());
      DialogParent parent = this.context.getDialogParent();
      // When checkRepositoryNotEmpty returns false, no dialog is shown and no job is created.
      if (this.checkRepositoryNotEmpty(repositoryNode, parent)) {
        CommandHost executor = this.context.getSettings();
        ChangesNode node = repositoryNode.getTreeNode();
        UpdateToCommitDialog dialog = new UpdateToCommitDialog(node, this.logContext, this.windowState, parent);
        // The job receives this action, the dialog, the executor and the node; its work starts
        // only on confirmation.
        dialog.show(new UpdateCommitJob(this, dialog, executor, repositoryNode));
      }

    }
  }
}
