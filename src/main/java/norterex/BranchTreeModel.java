/*
 * Bundles a prioritized session factory with the task context, callback, settings, event bus and
 * date-format source given to the base view context, and hands the factory to loaders.
 */
package norterex;

public final class BranchTreeModel extends BranchViewContext {
  private final PrioritizedSessionFactory branchModel;

  public BranchTreeModel(PrioritizedSessionFactory sessionFactory, DateFormatSource dateFormatSource, TaskContext taskContext, EdtHolder actionCallback, Settings settings, EventBus eventBus) {
    super(taskContext, actionCallback, settings, eventBus, dateFormatSource);
    this.branchModel = sessionFactory;
  }

  public PrioritizedSessionFactory getBranchModel() {
    return this.branchModel;
  }
}
