/*
 * Implements RepoOperations by forwarding each call to the repository, credentials provider,
 * fetch, push and pack-refs objects of a ClientEnvironment, and keeps no state of its own.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryDelegate implements RepoOperations {
    private final ClientEnvironment delegate;

    public RepositoryDelegate(ClientEnvironment repository) {
        this.delegate = repository;
    }

    @Override
    public final GitRepositoryHandle getContext() {
        return delegate.getGitRepo();
    }

    @Override
    public GitConfigReader getSettings() {
        return delegate.getCredentialsProvider();
    }

    @Override
    public final void execute(@NotNull Describable2 describable, @Nullable List list, boolean bVerbose, boolean stageInGit, @NotNull CommandListener branchOptions, @NotNull ProgressMonitor monitor) {
        // Fetch is always called with a fixed false and 0 in two slots that the caller cannot set.
        delegate.getRemoteFetcher().fetch(describable, list, bVerbose, false, stageInGit, 0, branchOptions, monitor);
    }

    @Override
    public final boolean tryExecute(@NotNull Describable2 describable, @NotNull List pushRefs, boolean resetReferences, @NotNull CommandListener branchOptions, @NotNull ProgressMonitor monitor) {
        // Every push message is logged through the listener, and the result is true only when the
        // push reports at least one ref name.
        PushResult pushResult = delegate.getGitPushCommand().push(describable, pushRefs, resetReferences, false, false, null, branchOptions, monitor);
        for (String msg : (List<String>) pushResult.getMessages()) {
            branchOptions.logInfo(msg);
        }

        return pushResult.getRefNames().size() > 0;
    }

    @Override
    public void close() {
        // Closing packs refs and logs through the shared CommandListener.logging listener rather
        // than one supplied by the caller.
        delegate.getPackRefsCommand().packRefs(true, CommandListener.logging);
    }
}
