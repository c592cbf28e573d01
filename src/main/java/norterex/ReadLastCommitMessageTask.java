/*
 * Reads the head commit of a repository and returns an EdtResult, a callback taking a dialog
 * parent, that warns, informs or opens the edit-message dialog. run casts its factory to
 * EnvironmentFactory and delegates to readLastMessage. readLastMessage opens a client environment,
 * calls readMessage and closes the environment. On the edit path this task is handed to
 * EditMessageCallback, which later uses its commit and executor fields to queue the amend.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ReadLastCommitMessageTask implements ChangeListenerSet {

    private final Settings settings;
    private final WindowStateProvider gitContext;
    private final PageSource editorFactory;
    private final RepositoryActionContext pushState;
    final GitRepoSnapshot commit;
    final TaskQueue executor;

    public ReadLastCommitMessageTask(GitRepoSnapshot commit, Settings settings, WindowStateProvider gitContext, ViewActionContext context, PageSource editorFactory, RepositoryActionContext pushState) {
        this.commit = commit;
        this.settings = settings;
        this.gitContext = gitContext;
        this.editorFactory = editorFactory;
        this.pushState = pushState;
        // The executor is taken from the context once, so the later callback queues work on this
        // same task queue.
        this.executor = context.getTaskQueue();
    }

    public EdtResult readLastMessage(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        LOG.debug("read last commit message for " + this.commit.getDirectory());

        ClientEnvironment environment = factory.createClientEnvironment(this.commit);
        Throwable throwable = null;

        EdtResult result;
        // The environment is closed on both paths; when reading throws, a failure while closing is
        // attached as suppressed, so the original error still propagates.
        try {
            result = this.readMessage(environment, cancelToken);
        } catch (Throwable failure) {
            throwable = failure;
            throw failure;
        } finally {
            if (environment != null) {
                if (throwable != null) {
                    try {
                        environment.close();
                    } catch (Throwable closeFailure) {
                        throwable.addSuppressed(closeFailure);
                    }
                } else {
                    environment.close();
                }
            }

        }

        return result;
    }

    private EdtResult readMessage(ClientEnvironment environment, CancelToken cancelToken) {
        GitRepositoryHandle repo = environment.getGitRepo();
        TextSource2 headCommit = repo.resolveHead();
        // A null from isUpstreamAhead, like a missing head, leads to the information that there is
        // no commit to edit.
        Boolean upstreamAhead = BranchTrackingState.isUpstreamAhead(environment, cancelToken);
        if (headCommit != null && upstreamAhead != null) {
            // When isUpstreamAhead is true and the push configuration forbids modifying pushed
            // history, only a warning is produced.
            if (upstreamAhead && !this.pushState.getConfigAccess().isAllowModificationOfPushedHistory()) {
                return (parent) -> MessageDialog.showWarning(UndoCommitTexts.name(), "Can't modify an already pushed commit.", "If you know what you are doing and want to enable it, select the option '" + PushTexts.allowModifyingPushedLabel() + "' in the preferences.", false, parent).show(OptionHandler.DUMMY);
            } else {
                // All repository reads happen here, before the returned callback runs, so the
                // callback only builds the UI from the captured subject, metadata, template and
                // message template.
                GitCommitInfo info = Assertions.checkNotNull(repo.getCommitInfo(headCommit));
                String subject = info.getTrimmedMessage();
                String body = info.getMetaData();
                AppRegistry template = CommitSupport.findTemplateCommit(environment);
                String messageTemplate = CommitSupport.searchMessageTemplate(environment, ProgressMonitor.NO_OP);
                return (parent) -> {
                    TextOption editor = CommitSupport.createDefaultCommitNode(null, this.commit, this.editorFactory, template, messageTemplate, parent);
                    EditCommitMessageDialog dialog = new EditCommitMessageDialog(subject, editor, this.settings, this.gitContext, parent);
                    dialog.show(new EditMessageCallback(this, dialog, body));
                };
            }
        } else {
            return (parent) -> MessageDialog.showInfo(EditCommitTexts.name(), EditCommitTexts.cantEditMessage(), EditCommitTexts.noCommitToEdit(), false, parent).show(OptionHandler.DUMMY);

        }
    }

    @Override
    public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        return this.readLastMessage((EnvironmentFactory) factory, progressMonitor, cancelToken, parent);
    }
}
