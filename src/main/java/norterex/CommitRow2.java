/*
 * Extends the base view context with a model and an observer that are set at construction and
 * exposed only through getters.
 */
package norterex;

public final class CommitRow2 extends BranchViewContext {
	private final PrioritizedEnvironmentFactory model;
	private ItemObserver presenter;

    public CommitRow2(PrioritizedEnvironmentFactory model, DateFormatSource context, TaskContext taskContext,
                      EdtHolder machine, Settings dialogService, EventBus eventBus, ItemObserver observer) {
        super(taskContext, machine, dialogService, eventBus, context);
        this.model = model;
		this.presenter = observer;
	}

	public PrioritizedEnvironmentFactory getModel() {
		return this.model;
	}

	public ItemObserver getPresenter() {
		return this.presenter;
	}
}
