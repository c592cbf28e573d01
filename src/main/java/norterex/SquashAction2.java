/*
 * Commit-modifying action titled "Squash Commits" that hands both the acceptance check and the
 * processing of a CommitSelection2 to a SquashCommand. That command is a CommitActionFactory built
 * from this action, the context, the journal panel, a BitbucketPushHandler over the page source
 * and task queue, and the display and settings providers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SquashAction2 extends AbstractModifyCommitsAction {
    private final SquashCommand delegate;

    public SquashAction2(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull JournalPanel source, @NotNull PageSource pageSource, @NotNull WindowStateProvider windowStateProvider, @NotNull DateFormatSource dateFormatSource, @NotNull StashSettingsProvider settingsProvider, @NotNull DialogParent dialogParent) {
        super("Squash Commits", request, context, source.getCommitCache());
        this.delegate = new CommitActionFactory(this, context, source, new BitbucketPushHandler(pageSource, context.getTaskQueue()), windowStateProvider, dateFormatSource, true, settingsProvider, dialogParent);
    }

    @Override
    protected boolean isAcceptable(@NotNull CommitSelection2 commits) {
        return this.delegate.canExecute(commits);
    }

    @Override
    protected void processNode(@NotNull CommitSelection2 commits) {
        this.delegate.execute(commits);
    }
}
