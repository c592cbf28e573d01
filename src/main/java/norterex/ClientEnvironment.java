/*
 * Per-repository session that opens a GitRepositoryHandle from the configured pool at construction
 * and serves as the factory for command objects bound to that repository. Commands receive this
 * object as their GitRunner. Its execute delegates to the configured executable and then closes
 * the handle's resources. Most factory methods call gitRepo.getRepository() before building the
 * command. The Subversion bridge is created lazily on first request, and close releases it
 * together with the handle.
 */
package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientEnvironment implements Closeable, GitRunner, SvnRepositoryProvider {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository");
    private final RepositoryRoot repository;
    private final ScanOptions eventSink;
    /**
     * A CachingGitConfigReader over the config; it is shared with the SVN probes and with the
     * fetch, push, submodule and log-walker objects.
     */
    private final GitConfigReader credentialsProvider;
    private final GitExecutable gitExecutable;
    private final File directory;
    private final GitRepositoryHandle gitRepo;
    private final RemoteSessionHandler svnOptions;
    private final ClientConfig config;
    private final EnvironmentFactory environmentFactory;
    /**
     * Null until getSvnRepository first succeeds; closed in close.
     */
    private GitSvnRepository svnRepository;
    private boolean closed;

    /**
     * Opens a temporary SVN view of the work tree with default options only to ask whether it has
     * remotes, and closes it in the finally block. A repository without a work tree, or any
     * GitException, gives false.
     */
    public static boolean isSvnBacked(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader credentialsProvider) {
        try {
            if (false) throw (GitException) null;
            if (!repo.hasWorkTree()) {
                return false;
            }

            GitSvnRepository svnRepo = GitSvnRepository.open(
                    repo.getWorkTree(),
                    RemoteSessionHandler.DEFAULT,
                    new FileSystemProbe(credentialsProvider));

            try {
                return svnRepo.hasRemotes();
            } finally {
                svnRepo.close();
            }
        } catch (GitException e) {
            return false;
        }
    }

    /**
     * A non-zero priority is kept only when the pool is a PoolingRepositoryManager; otherwise
     * it drops to 0 with a warning rather than failing.
     */
    public ClientEnvironment(@NotNull RepositoryRoot repository, @NotNull ClientConfig config, @NotNull EnvironmentFactory environmentFactory, @NotNull ScanOptions eventSink, int priority) {
        this.config = config;
        this.environmentFactory = environmentFactory;
        this.repository = repository;
        this.eventSink = eventSink;
        this.credentialsProvider = new CachingGitConfigReader(config);
        this.svnOptions = config.getSvnOptions();
        this.gitExecutable = config.getGitExecutable();
        this.directory = config.getDirectory();
        RepositoryManager pool = config.getPool();
        if (priority != 0 && !(pool instanceof PoolingRepositoryManager)) {
            priority = 0;
            LOG.warn("Can't set priority for pool " + pool);
        }

        File gitDir = repository.getDirectory();
        if (priority != 0) {
            this.gitRepo = (GitRepositoryHandle) ((PoolingRepositoryManager) pool).openWithPriority(gitDir, priority);
        } else {
            try {
                if (false) throw (NorteRexException) null;
                this.gitRepo = (GitRepositoryHandle) pool.open(gitDir);
            } catch (NorteRexException e) {
                // Open failures are rethrown as RegistrationException, so construction either
                // yields an open handle or throws.
                throw new RegistrationException(e);
            }
        }

    }

    @Override
    @NotNull
    public GitSvnRepository getSvnRepository() throws NorteRexException {
        // The wrapper is cached, so later calls return the same instance until close. Bare and
        // non-bare repositories are wrapped with identical arguments.
        if (this.svnRepository == null) {
            try {
                if (false) throw (GitException) null;
                if (!this.gitRepo.isBare()) {
                    this.svnRepository = GitSvnRepository.wrap(this.gitRepo.getRepository(), this.svnOptions, new FileSystemProbe(this.credentialsProvider));
                } else {
                    this.svnRepository = GitSvnRepository.wrap(this.gitRepo.getRepository(), this.svnOptions, new FileSystemProbe(this.credentialsProvider));
                }
            } catch (GitException e) {
                // The field stays null after a failure, so the next call tries again.
                throw ExceptionMapper.toUserError(e);
            }
        }

        return this.svnRepository;
    }

    @Override
    @Nullable
    public String getCachedValue() {
        return this.gitExecutable.getCachedValue();
    }

    @Override
    public int execute(@NotNull String command, @NotNull File workDir, @Nullable ObjectConsumer errListener, @NotNull OutputStream rawOut, @NotNull OutputStream errOut, @NotNull InputStream input, boolean logOutput, @Nullable String commandName, @Nullable CancelToken cancelToken, @NotNull ExecutedCommandListener executed, String... args) {
        // The exit status is returned unchanged; the resource cleanup below runs after every
        // completed process, whatever its status.
        int status = this.gitExecutable.execute(command, workDir, errListener, rawOut, errOut, input, logOutput, commandName, cancelToken, executed, args);
        this.gitRepo.closeResources();
        return status;
    }

    /**
     * Only marks the object closed; later getters do not check the flag, and a second close
     * does nothing.
     */
    @Override
    public void close() {
        if (this.closed) {
            return;
        }

        // Present only if getSvnRepository was called successfully.
        if (this.svnRepository != null) {
            this.svnRepository.close();
        }

        // Gives back the handle obtained from the pool in the constructor; the closed flag is set
        // only afterwards.
        this.gitRepo.release();
        this.closed = true;
    }

    public RepositoryRoot getRepository() {
        return this.repository;
    }

    public GitConfigReader getCredentialsProvider() {
        return this.credentialsProvider;
    }

    public File getRepositoryDirectory() {
        return this.repository.getDirectory();
    }

    public GitExecutable getGitCommand() {
        return this.gitExecutable;
    }

    /**
     * Whether the directory holds a valid Git repository: its callers read the index, refs and
     * remotes only then.
     */
    public boolean isValidRepository() {
        return this.gitRepo.isValid();
    }

    /**
     * Calls getRepository before handing out the handle, the same step most factories take; its
     * result is discarded.
     */
    public GitRepositoryHandle getGitRepo() {
        this.gitRepo.getRepository();
        return this.gitRepo;
    }

    public ClientConfig getConfig() {
        return this.config;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Whether the repository's directory is still present on disk; a log of a missing repository
     * is shown empty.
     */
    public boolean isRepositoryAvailable() {
        return this.repository.getDirectory().isDirectory();
    }

    /**
     * A repository without a work tree raises NorteRexException instead of returning a session.
     */
    public RepoSession getWorkingTree() throws NorteRexException {
        GitRepositoryHandle repo = this.getGitRepo();
        if (!repo.hasWorkTree()) {
            throw new NorteRexException("Repository " + this.gitRepo.getDirectory() + " has no working tree.");
        } else {
            return new RepoSession(repo, this.gitExecutable, this.eventSink);
        }
    }

    public EnvironmentFactory getEnvironmentFactory() {
        return this.environmentFactory;
    }

    /**
     * This factory, the two branch create and delete factories, and the SVN, git-flow, bisect and
     * worktree factories skip the getRepository call the others make.
     */
    public AddCommand2 getAddCommand() {
        return new AddCommand2(this.repository, this);
    }

    /**
     * Branch and tag commands are built on the repository directory File, not on the
     * RepositoryRoot.
     */
    public GitCreateBranchCommand getCreateBranchCommand() {
        return new GitCreateBranchCommand(this.getRepositoryDirectory(), this);
    }

    public DeleteBranchCommand getDeleteBranchCommand() {
        return new DeleteBranchCommand(this.getRepositoryDirectory(), this);
    }

    /**
     * BranchRefs2 and BranchConfigRemover receive the handle directly and no runner.
     */
    public BranchRefs2 getBranchRefs() {
        this.gitRepo.getRepository();
        return new BranchRefs2(this.gitRepo);
    }

    public BranchRenamer getBranchRenamer() {
        this.gitRepo.getRepository();
        return new BranchRenamer(this.getRepositoryDirectory(), this);
    }

    public BranchUpstreamSetter getBranchUpstreamSetter() {
        this.gitRepo.getRepository();
        return new BranchUpstreamSetter(this.getRepositoryDirectory(), this);
    }

    public BranchConfigRemover getBranchConfigRemover() {
        this.gitRepo.getRepository();
        return new BranchConfigRemover(this.gitRepo);
    }

    public RepositoryFileAccess getRepositoryFileAccess() {
        this.gitRepo.getRepository();
        return new RepositoryFileAccess(this.gitRepo, this.gitExecutable, this.environmentFactory);
    }

    /**
     * Checkout, merge and reset receive this object in two parameter positions, along with the
     * handle.
     */
    public GitCheckoutCommand getGitCheckoutCommand() {
        this.gitRepo.getRepository();
        return new GitCheckoutCommand(this.repository, this, this.gitRepo, this);
    }

    public CherryPickCommand getGitCherryPickCommand() {
        this.gitRepo.getRepository();
        return new CherryPickCommand(this.repository, this);
    }

    public CleanCommand getGitCleanCommand() {
        this.gitRepo.getRepository();
        return new CleanCommand(this.repository, this);
    }

    /**
     * Commit and tag creation also receive the configured directory from ClientConfig.
     */
    public GitCommitCommand getGitCommitCommand() {
        this.gitRepo.getRepository();
        return new GitCommitCommand(this.repository, this, this.directory);
    }

    public CountObjectsCommand getCountObjectsCommand() {
        this.gitRepo.getRepository();
        return new CountObjectsCommand(this.repository, this);
    }

    public GitStatusCommand getGitStatusCommand() {
        this.gitRepo.getRepository();
        return new GitStatusCommand(this.repository, this);
    }

    /**
     * Fetch, push and submodule commands get the handle plus the caching config reader.
     */
    public RemoteFetcher getRemoteFetcher() {
        this.gitRepo.getRepository();
        return new RemoteFetcher(this.repository, this, this.gitRepo, this.credentialsProvider);
    }

    public CommitTemplateReader getCommitTemplateReader() {
        this.gitRepo.getRepository();
        return new CommitTemplateReader(this.gitRepo, this.gitExecutable);
    }

    public PackRefsCommand getPackRefsCommand() {
        this.gitRepo.getRepository();
        return new PackRefsCommand(this.repository, this);
    }

    public GcRunner getGcRunner() {
        this.gitRepo.getRepository();
        return new GcRunner(this.repository, this);
    }

    public LfsCommands getLfsCommands() {
        this.gitRepo.getRepository();
        return new LfsCommands(this.repository, this);
    }

    public CommitLogWalker getCommitLogWalker() {
        this.gitRepo.getRepository();
        return new CommitLogWalker(this.gitRepo, this.credentialsProvider);
    }


    public MergeCommand3 getGitMergeCommand() {
        this.gitRepo.getRepository();
        return new MergeCommand3(this.repository, this, this.gitRepo, this);
    }

    public GitMoveCommand getGitMoveCommand() {
        this.gitRepo.getRepository();
        return new GitMoveCommand(this.repository, this);
    }

    public GitPushCommand getGitPushCommand() {
        this.gitRepo.getRepository();
        return new GitPushCommand(this.repository, this, this.gitRepo, this.credentialsProvider);
    }

    public GitRebaseCommand getGitRebaseCommand() {
        this.gitRepo.getRepository();
        return new GitRebaseCommand(this);
    }

    public RemoteCommand getGitRemoteCommand() {
        this.gitRepo.getRepository();
        return new RemoteCommand(this.repository, this);
    }

    public RmCommand getRmCommand() {
        this.gitRepo.getRepository();
        return new RmCommand(this.repository, this);
    }

    public ResetCommand getGitResetCommand() {
        this.gitRepo.getRepository();
        return new ResetCommand(this.repository, this, this.gitRepo, this);
    }

    public GitRevertCommand getGitRevertCommand() {
        this.gitRepo.getRepository();
        return new GitRevertCommand(this.repository, this);
    }

    public SubmoduleCommand getGitSubmoduleCommand() {
        this.gitRepo.getRepository();
        return new SubmoduleCommand(this.repository, this, this.gitRepo, this.credentialsProvider);
    }

    public GitAddCommand getGitAddCommand() {
        this.gitRepo.getRepository();
        return new GitAddCommand(this.repository, this);
    }

    public StashCommand getGitStashCommand() {
        this.gitRepo.getRepository();
        return new StashCommand(this.repository, this, this.gitRepo);
    }

    public TagCreateCommand getTagCreateCommand() {
        this.gitRepo.getRepository();
        return new TagCreateCommand(this.getRepositoryDirectory(), this, this.directory);
    }

    public TagDeleteCommand getTagDeleteCommand() {
        this.gitRepo.getRepository();
        return new TagDeleteCommand(this.getRepositoryDirectory(), this);
    }

    public IndexUpdateCommand getIndexUpdateCommand() {
        this.gitRepo.getRepository();
        return new IndexUpdateCommand(this.repository, this);
    }

    public RefUpdateCommand getRefUpdateCommand() {
        this.gitRepo.getRepository();
        return new RefUpdateCommand(this.repository, this);
    }

    public HashObjectRunner getHashObjectRunner() {
        this.gitRepo.getRepository();
        return new HashObjectRunner(this.repository, this);
    }

    public UntrackedFilesCommand getUntrackedFilesCommand() {
        this.gitRepo.getRepository();
        return new UntrackedFilesCommand(this.repository, this);
    }

    /**
     * Built from this environment and the session options, without the getRepository call.
     */
    public SvnOperations getSvnCommand() {
        return new SvnOperations(this, this.svnOptions);
    }

    /**
     * Receives only the environment factory, none of this instance's own state.
     */
    public RepositoryCloner getSvnSupport() {
        return new RepositoryCloner(this.environmentFactory);
    }

    public GitFlowRunner getGitFlowRunner() {
        return new GitFlowRunner(this.repository, this);
    }

    public BisectCommand getBisectCommand() {
        return new BisectCommand(this.repository, this);
    }

    public WorktreeCommand getGitWorktreeCommand() {
        return new WorktreeCommand(this.repository, this);
    }


}
