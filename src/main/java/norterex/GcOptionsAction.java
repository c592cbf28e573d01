/*
 * Repository action that shows the GC options page for the view's head snapshot and hands it a
 * GcAction as the confirm handler. canExecute requires a head; execute checks the snapshot again
 * through checkNotEmpty, which can stop before the page opens.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GcOptionsAction extends RepositoryAction
{
  private final DialogParent dialogParent;

  public GcOptionsAction(@NotNull DialogParent dialogParent, ViewActionContext actionContext)
  {
    super(actionContext); if (dialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.dialogParent = dialogParent;
  }

  @Override
  public boolean canExecute(@NotNull RepoView view)
  {
    if (view == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return view.getHead() != null;
  }

  @Override
  public void execute(@NotNull RepoView view)
  {
    if (view == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    GitRepoSnapshot repository = view.getHead();
    // Stops without opening the page when checkNotEmpty rejects the snapshot, given the command
    // name and dialog parent.
    if (!checkNotEmpty(repository, GcCommandText.getName(), this.dialogParent))
      return;
    GcOptionsPage page = new GcOptionsPage(this.dialogParent);
    page.show(new GcAction(this, page, repository));
  }
}
