package norterex;

import org.jetbrains.annotations.NotNull;

final class PreservingRebaseCommand extends AbstractRebaseCommand {

    /**
     * Set from the separate repo argument, not from the one passed to the base constructor;
     * createPreserving passes the same value for both.
     */
    final RepositoryRoot repository;
    final TextSource2 onto;
    final boolean keepBranchRef;

    PreservingRebaseCommand(RepositoryRoot repository, TextSource2 firstCommit, BranchCallback callback, Boolean stopOnEmpty, RepositoryRoot repo, TextSource2 onto, boolean keepBranchRef) {
        super(repository, firstCommit, callback, stopOnEmpty);
        this.repository = repo;
        this.onto = onto;
        this.keepBranchRef = keepBranchRef;
    }

    @Override
    @NotNull
    protected RebaseTodoEditor createRebase(@NotNull OutputLineSink output, @NotNull ClientEnvironment environment) {
        return RebaseTodoEditor.createFromFile(this.repository.getDirectory(), this.onto, this.keepBranchRef, environment, output);
    }

    @Override
    protected void afterRebase(@NotNull TextSource2 selectedCommit, Changeset sortedNodes, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output) throws NorteRexException {
        if (this.keepBranchRef) {
            environment.getGitResetCommand().undoLastCommit(output.getOutputMode());
            PendingMessage pendingMessage = PendingMessage.forRepository(environment.getRepository());
            pendingMessage.setMessage(RebaseSupport.getRebaseMessage(environment.getGitRepo()));
        }
    }
}
