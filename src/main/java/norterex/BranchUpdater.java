package norterex;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Switches an svn repository to another Subversion branch: the branch checked out is moved to the
 * commit fetched for that branch at a revision (-1 for its latest fetched commit), the working
 * tree follows, and the branch then tracks the new Subversion branch.
 */
public class BranchUpdater extends AbstractCommand {
    private final MergeHandler mergeHandler;
    private BranchBinding binding;
    private long revision;
    private boolean checkRemote;

    public BranchUpdater(@NotNull GitSvnRepository repository, @NotNull MergeHandler mergeHandler) {
        super(repository);
        this.mergeHandler = mergeHandler;
    }

    @Override
    protected void setup() {
        setCheckRemote(false);
    }

    /**
     * @param checkRemote verify that the remote's URL still serves the repository the branch was
     *                    fetched from before switching
     */
    public void setCheckRemote(boolean checkRemote) {
        this.checkRemote = checkRemote;
    }

    public void setTarget(@NotNull BranchBinding binding, long revision) {
        this.binding = binding;
        this.revision = revision;
    }

    @Override
    protected void prepare() {
        Diagnostics.requireNotNull(binding);
    }

    @Override
    @SneakyThrows
    protected void execute(ProgressListener2 listener) {
        SvnRemoteConfig config = findRemote();
        SvnRemote remote = repository.createRemoteSession(config);
        if (checkRemote) {
            remote.verifyUuid();
        }
        CommitHash target = revision >= 0
                ? remote.getBranch(binding.getRemoteRef()).getAt(revision)
                : repository.findRefCommit(binding.getRemoteRef());
        if (target == null) {
            throw new GitException("Branch " + binding.getRemoteRef() + (revision >= 0 ? " at revision " + revision : "")
                    + " has not been fetched into " + repository.getLayout().getWorkDir());
        }
        RefUpdater.applyChangeWithHandler(repository, GitRef.HEAD, new RefOrCommitId(target), mergeHandler);
        RefOrCommitId head = repository.findRef(GitRef.HEAD);
        if (head != null && head.isRef() && head.getRef().isBranch()) {
            repository.setRefProperty(head.getRef(), config.getName(), binding);
        }
    }

    @NotNull
    private SvnRemoteConfig findRemote() throws GitException {
        for (SvnRemoteConfig config : repository.getRemotes().getRemotes()) {
            if (config.getBranchSpec().findRefBinding(binding.getRemoteRef()) != null) {
                return config;
            }
        }
        throw new GitException("No svn remote of " + repository.getLayout().getWorkDir() + " has the branch " + binding.getRemoteRef());
    }
}
