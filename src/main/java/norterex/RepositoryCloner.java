/*
 * Clones an SVN location into a local directory in two stages: it creates the repository through
 * RepositoryAccess2, then opens it as a GitSvnRepository and runs a fetch for the matching branch.
 * applySettings gives fetch tasks their options from SvnOperations and a repack threshold from a
 * system property. Resources are opened in nested order and closed in reverse: the
 * GitSvnRepository, then the RepositoryAccess2, then the ClientEnvironment. If another error is
 * already propagating, a failure while closing the environment is attached to it as suppressed. A
 * GitException from any stage is turned into a user error.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryCloner {
    /**
     * Read once, when the class loads, from the svn.clone.repackFileCountThreshold system
     * property.
     */
    public static final int repackFileCountThreshold = SystemProps.getIntProperty("svn.clone.repackFileCountThreshold", 0, Integer.MAX_VALUE, 0);
    private final EnvironmentFactory clientFactory;

    /**
     * Changes the given task and returns the same object, so it can wrap task creation inline.
     */
    public static DetachedFetchTask applySettings(DetachedFetchTask task) {
        task.setFetchOptions(SvnOperations.createConfig());
        task.setPackInterval(repackFileCountThreshold);
        return task;
    }

    public RepositoryCloner(@NotNull EnvironmentFactory clientFactory) {
        if (clientFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.clientFactory = clientFactory;
        }
    }

    public void cloneRepository(@NotNull SvnLocation repositoryLocation, @NotNull SvnLocation branchLocation, @Nullable Long minRevision, @NotNull BaseTree baseTree, File directory, boolean fetchFlag, @NotNull CommandListener listener, ProgressMonitor progress, CancelToken cancel) throws NorteRexException {
        if (repositoryLocation == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (branchLocation == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (baseTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            // The token is marked cancellable before any repository work starts.
            cancel.setCancellable(true);

            try {
                ClientEnvironment env = this.clientFactory.createClientEnvironment(new DirectoryRepository(directory));
                Throwable primary = null;

                try {
                    WorkTreeOperations operations = SvnOperations.openOperation(env, listener, progress);
                    RepositoryAccess2 access = RepositoryAccess2.open(directory, env.getConfig().getSvnOptions(), operations);

                    try {
                        InitParameters initParameters = new InitParameters(SvnOperations.processIgnores, SvnOperations.processExternals, SvnOperations.processEols, SvnOperations.processTags, SvnOperations.processOtherProperties);
                        CreateRepository createTask = access.newCreateRepository(repositoryLocation.getTarget(), baseTree, VcsType.SVN, initParameters);
                        // The create step runs with a no-op monitor and CancelToken.NEVER, so it
                        // reports no progress and cannot be cancelled; only the fetch below uses
                        // the caller's monitor and token.
                        createTask.finish(new CloneProgressListener(ProgressMonitor.NO_OP, CancelToken.NEVER, TransferListener.DUMMY));
                        GitSvnRepository repository = GitSvnRepository.open(directory, RemoteSessionHandler.DEFAULT, operations);

                        try {
                            // A remote mapped to the branch path supplies the binding; without
                            // one, the base tree's fetch pattern is used.
                            BranchMapping mapping = repository.findRemoteForPath(branchLocation.getTarget());
                            BranchBinding binding;
                            if (mapping != null) {
                                binding = mapping.getBranch();
                            } else {
                                binding = baseTree.getFetchPattern();
                            }

                            // applySettings configures the task before its settings are adjusted
                            // below.
                            DetachedFetchTask fetchTask = applySettings(access.newFetchCommand(binding, -1L, VcsType.SVN, fetchFlag, true, true));

                            FetchSettings fetchSettings = fetchTask.getFetchOptions().getSettings();
                            // A branch is set for checkout only when the binding has a non-empty
                            // local name; for example, the local name "trunk" becomes a branch ref
                            // built from baseTree.toSvnBranch("trunk").
                            if (binding != null && binding.getLocal().length() > 0) {
                                fetchSettings.setLocalBranchToCheckout(GitRef.forBranch(baseTree.toSvnBranch(binding.getLocal())));
                                fetchSettings.setBranchBindingToCheckout(binding);
                            }

                            // A given minRevision sets the target minimal revision and turns on
                            // the optimized fetch for it; a null value leaves both settings as
                            // they were.
                            if (minRevision != null) {
                                fetchSettings.setTargetMinimalRevision(minRevision.longValue());
                                fetchSettings.setOptimizeMinimalRevisionFetch(true);
                            }

                            // This listener passes progress to the caller's monitor, and its
                            // onFinish throws CancelledGitException once cancel reports
                            // cancellation.
                            fetchTask.run(new CloneProgressListener(progress, cancel, TransferListener.DUMMY));
                        } finally {
                            repository.close();
                        }
                    } finally {
                        access.close();
                    }
                } catch (Throwable thrown) {
                    // Remembered so that a failing close in finally is attached as suppressed
                    // instead of replacing this exception.
                    primary = thrown;
                    throw thrown;
                } finally {
                    if (env != null) {
                        if (primary != null) {
                            try {
                                env.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            env.close();
                        }
                    }

                }

            } catch (GitException e) {
                // Only GitException is mapped to a user error; other exceptions propagate as they
                // are.
                throw ExceptionMapper.toUserError(e);
            }
        }
    }
}
