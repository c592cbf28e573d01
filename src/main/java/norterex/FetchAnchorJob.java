/*
 * UI action named "Fetch " plus the label set's third label; when executed, it queues a
 * CommitMergeTask for the item's anchor on the services' task queue, with the snapshot, listener,
 * labels and dialog parent it was built with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FetchAnchorJob extends UiAction {
    private final PrItem repository;
    private final GitRepoSnapshot context;
    private final ViewActionContext services;
    private final ChangeListener8 remote;
    private final LabelSet anchor;

    public FetchAnchorJob(@NotNull PrItem repository, @NotNull GitRepoSnapshot context, @NotNull ViewActionContext services, @NotNull ChangeListener8 remote, @NotNull LabelSet anchor) {
        if (repository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (services == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        if (remote == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        if (anchor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        this.repository = repository;
        this.context = context;
        this.services = services;
        this.remote = remote;
        this.anchor = anchor;
        setName("Fetch " + anchor.getThird());
    }

    @Override
    protected void executeAction() {
        // The anchor is read from the item at execution time, not at construction, and the output
        // source carries the same name as the action.
        this.services.getTaskQueue().execute(new CommitMergeTask(this.context, this.repository.getAnchor(), this.remote, this.anchor, this.services.getDialogParent()), new BaseOutputSource("Fetch " + this.anchor.getThird()));
    }
}
