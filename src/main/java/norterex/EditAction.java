/*
 * Repository task that hands both its applicability check and its action to a PushCommitsAction
 * helper, passing the request's extra state. The helper is built from the context and services,
 * and the task registers itself at the end of construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditAction extends AbstractRepoTask {
    private final PushCommitsAction helper;

    public EditAction(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull BugtrackerContext serviceProvider, @NotNull TaskContext taskContext, @NotNull WindowStateProvider windowStateProvider, @NotNull SuppressionStore suppressionStore) {
        super(request, context);
        this.helper = new PushCommitsAction(context, serviceProvider, taskContext, windowStateProvider, suppressionStore);
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel request) {
        return this.helper.canPush(request.getExtraState());
    }

    @Override
    protected void performOn(@NotNull StashViewModel request) {
        this.helper.push(request.getExtraState());
    }
}
