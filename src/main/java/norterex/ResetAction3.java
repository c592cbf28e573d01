/*
 * Task that applies only when the request's extra state yields a single commit entry. It passes
 * that commit's ref to the updater as a change at the repository root, together with the context's
 * task queue and EDT holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResetAction3 extends AbstractRepoTask {
    private final ChangeListener6 updater;

    public ResetAction3(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull ChangeListener6 updater) {
        super(request, context);
        this.updater = updater;
        this.register();
    }

    protected boolean isApplicableTo(@NotNull StashViewModel request) {
        return request.getExtraState().getSingleCommitEntry() != null;
    }

    protected void performOn(@NotNull StashViewModel request) {
        // checkNotNull repeats the isApplicableTo condition and fails fast if no single commit is
        // present any more.
        CommitEntry entry = Assertions.checkNotNull(request.getExtraState().getSingleCommitEntry());
        ResultPair pair = new ResultPair(new LabeledValue(entry.getCommitRef()), (NodeKey) null);
        this.updater.onChange(new RepoPath(entry.getRepo().getRepository(), UnixPath.ROOT), pair, context.getTaskQueue(), context.getEdtHolder());
    }
}
