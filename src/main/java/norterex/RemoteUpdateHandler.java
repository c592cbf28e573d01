/*
 * Handles transfer events by forwarding each one that carries a branch binding to the owner's
 * configureRepository, together with the captured context, status, path and repository. After
 * forwarding, it sets handled[0] so the code sharing that array can tell at least one event was
 * handled. Events with a null branch are ignored.
 */
package norterex;

class RemoteUpdateHandler implements TransferEventHandler {
    final CallbackContext context;
    final SubmoduleStatus status;
    final String path;
    final GitSvnRepository repo;
    /**
     * One-element array shared with the creator, used as an out flag that stays true once set.
     */
    final boolean[] handled;
    final SvnSubmoduleReconfigurer owner;

    RemoteUpdateHandler(SvnSubmoduleReconfigurer owner, CallbackContext context, SubmoduleStatus status, String path, GitSvnRepository repo, boolean[] handled) {
        this.owner = owner;
        this.context = context;
        this.status = status;
        this.path = path;
        this.repo = repo;
        this.handled = handled;
    }

    @Override
    public void handle(VcsType commitId, GitRef ref, CommitHash commit, long timestamp, boolean
            detached, BranchBinding branch, long diffBase, boolean temp, boolean tag) {
        if (branch != null) {
            // These checks only run when assertions are enabled.
            assert commitId != null;
            assert diffBase >= 0;
            owner.configureRepository(context, status, commitId, timestamp, branch, diffBase, path, repo);
            handled[0] = true;
        }
    }
}
