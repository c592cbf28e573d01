/*
 * Base class for the toolbar rebase button. canExecute gates it on repository state, and execute
 * runs the repository and block checks before the subclass's applyRebase. onShow switches the icon
 * between the normal and rebasing looks when RebaseIconOption allows it. The static
 * rebaseIfAllowed handles a repository that is already rebasing: it opens RebaseInProgressDialog,
 * whose RebaseStartTask queues the step. createMenu adds a dropdown only when a rebasing action is
 * supplied.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseToolbarAction extends RepositoryAction {
  /**
   * Read once when the class loads, so this flag keeps that value for the class's lifetime.
   */
  private static final boolean changeIconEnabled = new RebaseIconOption().getValue();

  /**
   * Does nothing and returns false unless the repository is in the REBASING state. Otherwise it
   * opens the dialog, passing !repo.isDirty(), and returns true.
   */
  public static boolean rebaseIfAllowed(@NotNull GitRepoSnapshot repo, @NotNull BranchCallback context, @NotNull ViewActionContext settings) {
    if (repo.getLayout() != GitRepositoryState.REBASING) {
      return false;
    }
    RebaseInProgressDialog dialog = new RebaseInProgressDialog(!repo.isDirty(), context, settings.getDialogParent());
    dialog.show(new RebaseStartTask(dialog, repo, settings));
    return true;
  }

  private final BranchCallback branchCallback;
  /**
   * When true, the action stays enabled in the REBASING state without consulting
   * isRebaseApplicable.
   */
  private final boolean onlyWhenRebasing;
  /**
   * All four UiActions may be null. A null rebasingIcon turns off both the icon switch and the
   * dropdown, while createMenu asserts that the other three are set whenever rebasingIcon is.
   */
  private final UiAction rebasingIcon;
  private final UiAction pendingIcon;
  private final UiAction inactiveIcon;
  private final UiAction idleIcon;

  protected RebaseToolbarAction(boolean onlyWhenRebasing,
                                @NotNull ViewActionContext settings,
                                @Nullable UiAction rebasingIcon,
                                @Nullable UiAction pendingIcon,
                                @Nullable UiAction inactiveIcon,
                                @Nullable UiAction idleIcon,
                                @NotNull BranchCallback context) {
    super(settings);
    this.onlyWhenRebasing = onlyWhenRebasing;
    this.rebasingIcon = rebasingIcon;
    this.pendingIcon = pendingIcon;
    this.inactiveIcon = inactiveIcon;
    this.idleIcon = idleIcon;
    this.branchCallback = context;
  }

  protected abstract boolean isRebaseApplicable(@NotNull RepoView selection);

  protected abstract void applyRebase(@NotNull GitRepoSnapshot repo, @NotNull RepoView selection);

  @Override
  public boolean canExecute(@NotNull RepoView selection) {
    GitRepoSnapshot repo = selection.getHead();
    if (repo == null) {
      return false;
    }
    GitRepositoryState state = repo.getLayout();
    // The REBASING state enables the action only with onlyWhenRebasing. Every other state except
    // NORMAL disables it, and in NORMAL the subclass decides.
    if (onlyWhenRebasing && state == GitRepositoryState.REBASING) {
      return true;
    }
    if (state != GitRepositoryState.NORMAL) {
      return false;
    }
    return isRebaseApplicable(selection);
  }

  @Override
  public void execute(@NotNull RepoView selection) {
    // checkNotNull assumes canExecute already saw a head. context is the superclass's value,
    // separate from branchCallback.
    GitRepoSnapshot repo = Assertions.checkNotNull(selection.getHead());
    if (!checkRepositoryAndHead(repo, RebaseTexts.rebaseName(), context.getDialogParent())) {
      return;
    }
    if (OperationPrecheck.isBlocked(repo, RebaseTexts.rebaseName(), true, true, branchCallback, context)) {
      return;
    }
    applyRebase(repo, selection);
  }

  @Override
  public void onShow(@NotNull RepoView selection) {
    super.onShow(selection);
    // Nothing changes without a rebasing action or with the option off. No head, or a state other
    // than NORMAL or REBASING, also leaves the icon as it is.
    if (rebasingIcon == null || !changeIconEnabled) {
      return;
    }
    Image icon = getIcon(selection);
    if (icon == null) {
      return;
    }
    setIcon(icon);
  }

  @Override
  @Nullable
  public MenuFiller createMenu() {
    if (rebasingIcon == null) {
      return null;
    }
    // Adds the pending, inactive and idle actions, calls refreshDirty, then appends the rebasing
    // action last.
    return menu -> {
      assert pendingIcon != null;
      assert inactiveIcon != null;
      assert idleIcon != null;

      menu.add(pendingIcon);
      menu.add(inactiveIcon);
      menu.add(idleIcon);
      menu.refreshDirty();
      menu.add(rebasingIcon);
    };
  }

  @Nullable
  private Image getIcon(RepoView selection) {
    GitRepoSnapshot repo = selection.getHead();
    if (repo != null) {
      GitRepositoryState state = repo.getLayout();
      if (state == GitRepositoryState.NORMAL) {
        return Icons.getRebase();
      }
      if (state == GitRepositoryState.REBASING) {
        return Icons.getRebaseRebasing();
      }
    }
    return null;
  }
}
