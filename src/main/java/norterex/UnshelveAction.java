/*
 * Menu action and helper for applying shelves. confirmUnshelve offers continue, abort or both for
 * an unfinished unshelve and queues the matching command. The action applies the single shelf
 * directly or lets the user pick one from a submenu. Before queuing UnshelveNamedCommand it asks
 * whether to keep the shelve or drop it after applying.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnshelveAction extends MercurialActionBase {
  /**
   * Same context as the superclass; kept for use in unshelveWith and its dialog callbacks.
   */
  final MercurialViewContext viewContext;

  public static void confirmUnshelve(
      boolean canContinue,
      boolean canAbort,
      @NotNull final RepositoryRoot repository,
      @NotNull final MercurialViewContext context) {
    // At least one option must be allowed.
    Assertions.check(canContinue || canAbort);
    // Three cases: continue only gives a one-button confirm, abort only gives a one-button
    // confirm, and both give a two-button choice.
    if (!canAbort) {
      new CheckboxDialog(StashTexts.applyStashName(), "Do you want to proceed with unshelving?",
              "There is currently an 'Unshelve'-operation in progress.", "Continue", false, null, context.getDialogParent()).show(new ConfirmOrDeclineAction() {
        @Override
        protected void onConfirmed() {
          context.getSettings().execute(
              new ContinueUnshelveCommand(repository), new BaseOutputSource("Unshelve"));
        }
      });
    } else if (!canContinue) {
      new CheckboxDialog(StashTexts.applyStashName(), "Do you want to abort unshelving?",
              "There is currently an 'Unshelve'-operation in progress.", "Abort", true, null, context.getDialogParent()).show(new ConfirmOrDeclineAction() {
        @Override
        protected void onConfirmed() {
          context.getSettings().execute(
              new AbortUnshelveCommand(repository), new BaseOutputSource("Unshelve"));
        }
      });
    } else {
      new TwoButtonDialog(StashTexts.applyStashName(), "How to proceed with unshelving?",
              "You may continue or abort the current 'Unshelve'-operation.", "Continue", "Abort", true, false, context.getDialogParent())
          .show(new TwoOptionHandler() {
            @Override
            protected void onPrimary() {
              context.getSettings().execute(
                  new ContinueUnshelveCommand(repository), new BaseOutputSource("Unshelve"));
            }

            @Override
            protected void onSecondary() {
              context.getSettings().execute(
                  new AbortUnshelveCommand(repository), new BaseOutputSource("Unshelve"));
            }
          });
    }
  }

  public UnshelveAction(@NotNull HgRepositorySelection se, @NotNull MercurialViewContext context) {
    super(se, context);
    this.viewContext = context;
    register();
  }

  /**
   * One submenu entry per shelf name from the status model, or a plain label when there are none.
   */
  @Override @Nullable public MenuFiller getDetails() {
    return new MenuFiller() {
      public void fillMenu(@NotNull MenuBuilder menu) {
        List shelves = getContext().getStatusModel().getShelfNames();
        if (shelves.size() > 0) {
          for (final String name : (List<String>) shelves) {
            menu.add(new UiAction(name) {
              @Override
              protected void executeAction() {
                HgRepositoryNode changeList = getContext().getSingleSelection();
                // The selection is read at click time and may have become empty since the menu was
                // built; in that case nothing happens.
                if(changeList == null) return;
                unshelveWith(name, changeList);
              }
            });
          }
        } else {
          menu.addLabel("No shelve available");
        }
      }
    };
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection se) {
    HgRepositoryNode changeList = se.getSingleSelection();
    // Applicable only when a single node is selected and its getExcludes set contains SHELVE.
    if(changeList == null || !changeList.getExcludes().contains(HgExtension.SHELVE))
      return false;

    // Also requires shelves in the status model and fewer than two shelves in the branch model.
    // For example, 1 shelf qualifies and 2 do not.
    return se.getStatusModel().hasShelves() && se.getBranchModel().getShelves().size() < 2;
  }

  @Override
  protected boolean computeApplicable(@NotNull HgRepositorySelection se) {
    RepoSnapshot s = se.getBranchModel();
    return !s.isDirty() || s.hasShelves();
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection se) {
    // Prefers the branch model's single shelf and falls back to the first shelf of the status
    // model.
    ShelfItem unshelve = se.getBranchModel().getSingleShelf();
    if (unshelve == null) {
      unshelve = se.getStatusModel().getFirstShelf();
    }
    HgRepositoryNode changeList = Assertions.checkNotNull(se.getSingleSelection());
    unshelveWith(unshelve.getShelf().getName(), changeList);
  }

  private void unshelveWith(final String shelfName, final HgRepositoryNode changeList) {
    // An unfinished unshelve is redirected to the continue/abort prompt instead of starting a new
    // one.
    if (changeList.getKind() == HgRepositoryState.UNSHELVING) {
      confirmUnshelve(true, true, changeList, viewContext);
      return;
    }
    TwoButtonDialog multiple = new TwoButtonDialog(StashTexts.applyStashName(), "Do you want to apply the shelve?",
        "You may opt to also get rid of the shelve after successful application.",
        StashTexts.applyName(), StashTexts.applyAndDropName(), true, false, viewContext.getDialogParent());
    // Primary applies and keeps the shelve; secondary applies and drops it.
    multiple.show(new TwoOptionHandler() {
      @Override
      protected void onPrimary() {
        applyShelve(false);
      }
      @Override
      protected void onSecondary() {
        applyShelve(true);
      }
      // The parameter is the drop flag, passed on as UnshelveNamedCommand's drop argument.
      private void applyShelve(boolean unshelve) {
        viewContext.getSettings().execute(
            new UnshelveNamedCommand(shelfName, unshelve, changeList), new BaseOutputSource("Unshelve"));
      }
    });
  }
}
