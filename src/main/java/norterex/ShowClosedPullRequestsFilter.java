package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggle action bound to the model's squash flag; checking it writes the flag, and model changes
 * re-sync the check mark.
 */
public class ShowClosedPullRequestsFilter extends ProjectActionBase {
  private final IntegrateChoiceModel model;

  public ShowClosedPullRequestsFilter(@NotNull RepositoryNode rootRepositoryNode, @NotNull final IntegrateChoiceModel model) {
    super(rootRepositoryNode);
    this.model = model;

    setToggle(true);
    // Listener may fire off the UI thread, so the check state is updated through syncExec.
    model.addSquashListener(changedModel -> UiThread.syncExec(() -> refreshFilter()));
    setText("Show Closed Pull Requests");
    refreshFilter();
    register();
  }

  @Override
  protected boolean matches(@NotNull RepositoryNode repositoryNode) {
    // Enablement follows the model's rebase flag, not the squash flag it toggles.
    return model.isRebaseAllowed();
  }

  @Override
  protected void applyFilter(@NotNull RepositoryNode repositoryNode) {
    model.setSquashAllowed(isChecked());
  }

  // Mirrors the model's setting in the checked state of this action.
  private void refreshFilter() {
    setChecked(model.isSquashAllowed());
  }
}
