package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Enables the deinit command for a single selected submodule whose status allows it. When run, it
 * asks for confirmation in a checkbox dialog. It then hands the selection to SubmoduleStateAction,
 * which queues the actual deinit.
 */
public final class SubmoduleDeinitAction extends RepositoryAction
{
  /**
   * Submodule states that allow deinit; UNINITIALIZED is absent because there is nothing to undo.
   */
  private static final Set supportedTypes = SubmoduleStatusType.setOf(new SubmoduleStatusType[]{
    SubmoduleStatusType.MISSING,
    SubmoduleStatusType.URL_CHANGED,
    SubmoduleStatusType.MODIFIED,
    SubmoduleStatusType.UNTRACKED_CONTENT,
    SubmoduleStatusType.DETACHED,
    SubmoduleStatusType.INVALID,
    SubmoduleStatusType.INITIALIZED});

  /**
   * The selection's key status must be UNCHANGED.
   */
  private static final Set supportedModes = IndexStatusType.setOf(new IndexStatusType[]{IndexStatusType.UNCHANGED});

  public SubmoduleDeinitAction(ViewActionContext context) {
    super(context);
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    if (view == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    ItemDetail detail = view.getSelection().getSingle();
    if (detail == null)
    {
      return false;
    }
    else
    {
      // Both tests must pass; for example, a MODIFIED submodule whose key status is anything but
      // UNCHANGED stays disabled.
      return (supportedModes.contains(detail.getKey())) && (supportedTypes.contains(detail.getDetail()));
    }
  }


  @Override
  public boolean isVisible(@NotNull RepoView view) {
    if (view == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    ItemDetail detail = view.getSelection().getSingle();
    // Visibility is wider than enablement: any single selection with a submodule state shows the
    // command, even if it is disabled.
    return (detail != null) && (detail.getDetail() != null);
  }

  @Override
  public void execute(@NotNull RepoView view) {
    if (view == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    DialogParent shell = this.context.getDialogParent();

    // Relies on canExecute having required exactly one selected item.
    ItemDetail detail = Assertions.checkNotNull(view.getSelection().getSingle());

    KeyedSource key = detail.getPath();
    // The deinit runs only after the user confirms, through SubmoduleStateAction.
    new CheckboxDialog(
            SubmoduleLabels.getDeinitSubmoduleText(),
            SubmoduleTexts.deinitQuestion(key.getRepoPath()),
            SubmoduleTexts.deinitDetails(),
            SubmoduleLabels.getDeinitText(),
            false, null, shell).showAndRunOnConfirm(new SubmoduleStateAction(this, key));
  }
}
