/*
 * Closes a merge request on GitLab, then reports the affected remote providers to the consumer and
 * deletes the local pull-request ref. Afterwards it optionally posts a comment naming a branch.
 * The API to use is chosen from the entry's flag and the merge request's own ref provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestTask extends AbstractGitLabCommand {

    /**
     * May be null; then no comment is posted after closing.
     */
    private final String branchName;
    private final MergeRequestEntry entry;

    @SuppressWarnings("ConstantConditions")
    public MergeRequestTask(@NotNull MergeRequestEntry entry, @Nullable String branchName, @NotNull ServiceContext context) {
        super(context);
        if (entry == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (context == null) throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");

        this.branchName = branchName;
        this.entry = entry;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void addComment(@NotNull RepositoryRoot folder, @NotNull GitLabMergeRequestApi executor, @NotNull ClientEnvironment env, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ObjectConsumer added, @NotNull ProgressMonitor progress, @NotNull CancelToken token, @NotNull DialogParent parent) {
        if (folder == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (executor == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        if (env == null) throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        if (sink == null) throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        if (listener == null) throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        if (added == null) throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
        if (progress == null) throw new IllegalArgumentException("Argument 6 for @NotNull parameter must not be null");
        if (token == null) throw new IllegalArgumentException("Argument 7 for @NotNull parameter must not be null");
        if (parent == null) throw new IllegalArgumentException("Argument 8 for @NotNull parameter must not be null");

        // Entries whose flag is true use the executor as given. Others switch to the project of
        // the merge request's remote provider before the ref's project is picked.
        final GitLabMergeRequestApi loadApi = entry.isActive() ? executor : executor.withProject((GitLabRepositoryId) entry.getMergeRequest().getRemote().getProvider());

        final GitCommit mr = entry.getMergeRequest();
        final PullRequestBase ref = mr.getCommitRef();
        // Closing and commenting go to the project that owns the merge request ref, which may
        // differ from the project it was loaded through.
        final GitLabMergeRequestApi updateApi = loadApi.withProject((GitLabRepositoryId) ref.getProvider());

        updateApi.closeMergeRequest(mr);

        // Both the source remote provider and the ref provider are reported, so the consumer sees
        // every repository the close affects.
        added.consume(mr.getRemote().getProvider());
        added.consume(ref.getProvider());

            CommandListener options = sink.getOutputMode();
            BranchName branch = PullRequestRef.buildRef(mr);
            // Removes the local ref built from the merge request, using the sink's output mode.
            env.getRefUpdateCommand().delete(branch, options);

        if (this.branchName != null) {
            // The comment is posted only after the close call has returned.
            updateApi.addComment(mr, this.branchName);
        }
    }
}
