package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the first-parent log of each local branch down to the last commit fetched from Subversion
 * and reports the branch to the ref listener with its remote, that commit, the number of local
 * commits above it, and the Subversion branch and revision it is based on. Branches with no
 * fetched commit in their log are not reported; with a VCS type set, only branches based on that
 * remote are.
 */
public class LogFetchCommand extends AbstractCommand {
    private VcsType vcsType;
    private TransferEventHandler refListener;

    public LogFetchCommand(GitSvnRepository repository) {
        super(repository);
    }

    @Override
    protected void setup() {
        setVcsType(null);
        setRefListener(TransferEventHandler.DUMMY);
    }

    public void setVcsType(VcsType vcsType) {
        this.vcsType = vcsType;
    }

    public void setRefListener(TransferEventHandler refListener) {
        this.refListener = refListener;
    }

    @Override
    protected void prepare() {
        Diagnostics.requireNotNull(refListener);
    }

    @Override
    protected void execute(ProgressListener2 listener) {
        List<GitRef> branches = new ArrayList<GitRef>();
        for (GitRef ref : repository.listRefs()) {
            // HEAD counts as a branch in isBranch, but it only stands for another one.
            if (ref.isBranch() && !ref.equals(GitRef.HEAD)) {
                branches.add(ref);
            }
        }
        int done = 0;
        for (GitRef ref : branches) {
            // Gives a cancelled operation the chance to stop between branches.
            listener.onFinish();
            BranchBuilder builder = repository.createFetchContextForRef(ref);
            // countCommits loads the metadata of the first fetched commit into the builder.
            int localCommits = builder.countCommits();
            if (!builder.isUnfetched()) {
                VcsType remoteId = builder.requireRemote().getName();
                if (vcsType == null || vcsType.equals(remoteId)) {
                    refListener.handle(remoteId, ref, CommitHash.fromNullableId(builder.getFetchedCommit()), localCommits,
                            false, builder.getBranch(), builder.getRevisionNumber(), false, false);
                }
            }
            listener.onProgress(++done, branches.size());
        }
    }
}
