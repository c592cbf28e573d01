/*
 * Menu action that creates a shelve. After the shelve-extension check, it either diverts to the
 * continue/abort prompt for an unfinished unshelve or opens ShelveDialog. On confirm it queues a
 * ShelveCommand with the dialog's name and flag.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ShelveAction extends MercurialActionBase {
  public ShelveAction(@NotNull HgRepositorySelection se, @NotNull MercurialViewContext context) {
    super(se, context);
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection se) {
    return se.getSingleSelection() != null;
  }

  @Override
  protected boolean computeApplicable(@NotNull HgRepositorySelection se) {
    RepoSnapshot s = se.getBranchModel();
    // Requires the base condition and, in addition, a clean working copy or a locked one.
    return super.computeApplicable(se) && (!s.isDirty() || s.isLocked());
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection se) {
    final HgRepositoryNode changeList = Assertions.checkNotNull(se.getSingleSelection());
    DialogParent progress = context.getDialogParent();
    // The dialog step is wrapped in a Runnable handed to the extension check for SHELVE, rather
    // than being called directly.
    MercurialActionBase.checkExtensionsEnabled(changeList, Collections.singleton(HgExtension.SHELVE), HgExtension.SHELVE.getDisplayName(), context,
        new Runnable() {
          @Override
          public void run() {
            showShelveDialog(se, changeList, progress);
          }
        });
  }

  final void showShelveDialog(HgRepositorySelection se, final HgRepositoryNode changeList, DialogParent progress) {
    // A repository stuck mid-unshelve gets the continue/abort choice instead of a new shelve.
    if (changeList.getKind() == HgRepositoryState.UNSHELVING) {
      UnshelveAction.confirmUnshelve(true, true, changeList, context);
      return;
    }
    // Existing names let the dialog offer them and detect a name that is already taken.
    final List names = se.getStatusModel().getShelfNames();
    final ShelveDialog dialog = new ShelveDialog(names, progress);
    dialog.show(new ConfirmOrDeclineAction() {
      @Override
      protected void onConfirmed() {
        // Both values are read only after confirmation, because the dialog sets them during its
        // affirmation step.
        final String name = dialog.getShelveName();
        boolean includeUntracked = dialog.hasChildShells();
        context.getSettings().execute(
            new ShelveCommand(name, includeUntracked, changeList), new BaseOutputSource("Shelve"));
      }
    });
  }
}
