/*
 * Menu action for editing a pull request. Running it queues a background runner that loads the
 * user directory from the review database. The runner returns an EditPullRequestCallback, whose
 * runInEdt opens the edit dialog. The callback, task and job later read this action's pull
 * request, repository, context and window state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class EditPullRequestAction extends UiAction {
    final RepoHandle pullRequest;
    final GitRepoSnapshot repository;
    final ViewActionContext context;
    final WindowStateProvider options;

    public EditPullRequestAction(@NotNull RepoHandle pullRequest, @NotNull GitRepoSnapshot repository, @NotNull ViewActionContext context, @NotNull WindowStateProvider options) {
        if(pullRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if(repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if(context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if(options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.pullRequest = pullRequest;
        this.repository = repository;
        this.context = context;
        this.options = options;
        this.setName(DialogStrings.appendEllipsis("Edit"));
    }

    @Override
    protected void executeAction() {
        // The environment is closed as soon as the directory is built, so only the UserDirectory
        // is passed on to the callback.
        this.context.getTaskQueue().setRunner((factory, mon, canc, parent) -> {
            UserDirectory userDirectory;
            try(ClientEnvironment env = factory.createClientEnvironment(repository)) {
                ReviewDatabase db = new ReviewDatabase(env);
                userDirectory = UserDirectory.of(db);
            }
            return new EditPullRequestCallback(this, userDirectory);
        });
    }
}
