/*
 * Menu action that opens the clean options dialog for the current repository and passes it a
 * CleanJob, which queues the clean once confirmed. The action is enabled only when the view has a
 * head snapshot. execute checks this again and does nothing if none is present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CleanWorkingTreeMenuAction extends RepositoryAction
{
  private final Settings settings;
  /**
   * Read by CleanConfirmPrompt to store the confirmation dialog's settings.
   */
  final WindowStateProvider parentContext;


  public CleanWorkingTreeMenuAction(@NotNull Settings settings,
      @NotNull WindowStateProvider parentContext,
      @NotNull ViewActionContext context)
  {
    super(context);

    this.settings = settings;
    this.parentContext = parentContext;

    if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  @Override
  public boolean canExecute(@NotNull RepoView convert) {
    if (convert == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return convert.getHead() != null;
  }

  @Override
  public void execute(@NotNull RepoView servlet) {
    if (servlet == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    GitRepoSnapshot repositoryRef = servlet.getHead();
    if (repositoryRef == null) {
      return;
    }

    CleanWorkingTreeDialog dialog = new CleanWorkingTreeDialog(this.settings, this.context.getDialogParent());
    dialog.show(new CleanJob(this, dialog, repositoryRef));
  }

}
