/*
 * A checkable action that shows and edits the model's squash setting. Checking it writes
 * isSelected into model.setSquashAllowed, and any squash change in the model resets the checked
 * state on the UI thread through refreshFilter. It applies only while model.isRebaseAllowed holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ShowClosedPullRequestsFilter extends ProjectActionBase<RepositoryNode> {
  private final IntegrateChoiceModel model;

  public ShowClosedPullRequestsFilter(@NotNull RepositoryNode rootRepositoryNode, @NotNull final IntegrateChoiceModel model) {
    super(rootRepositoryNode);
    this.model = model;

    setSelectable(true);
    model.addSquashListener(changedModel -> UiThread.syncExec(() -> refreshFilter()));
    setName("Show Closed Pull Requests");
    refreshFilter();
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull RepositoryNode repositoryNode) {
    return model.isRebaseAllowed();
  }

  @Override
  protected void performOn(@NotNull RepositoryNode repositoryNode) {
    model.setSquashAllowed(isSelected());
  }

  // Mirrors the model's setting in the checked state of this action.
  private void refreshFilter() {
    setSelected(model.isSquashAllowed());
  }
}
