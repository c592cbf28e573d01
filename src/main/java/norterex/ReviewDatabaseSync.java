/*
 * Offers the review database sync only while model.isRebaseAllowed holds. apply queues a
 * ReviewDatabaseSyncTask for the repository, and process forwards each rebase change of the model
 * to the listener so that applicability can be rechecked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ReviewDatabaseSync implements ChangeListener7 {
  private final IntegrateChoiceModel model;
  private final ViewActionContext context;

  public ReviewDatabaseSync(@NotNull IntegrateChoiceModel model, @NotNull ViewActionContext context) {
    this.model = model;
    this.context = context;
  }

  @Override
  public void apply(@NotNull RepositoryRoot repository) {
    if (!model.isRebaseAllowed()) {
      return;
    }

    context.getTaskQueue().execute(new ReviewDatabaseSyncTask(this, repository), new BaseOutputSource("Sync Review Database"));
  }

  @Override
  public boolean isApplicable() {
    return model.isRebaseAllowed();
  }

  @Override
  public void process(@NotNull DateChangeListener listener) {
    model.addRebaseListener(changedModel -> listener.notifyChanged(this));
  }
}
