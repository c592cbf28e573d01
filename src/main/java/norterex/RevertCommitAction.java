/*
 * Answer handler for the two-button revert prompt: the primary choice reverts and commits, and the
 * secondary one reverts without committing, both through the owner's doRevert.
 */
package norterex;

import java.util.List;

class RevertCommitAction extends TwoOptionHandler {
    final GitRepoSnapshot repository;
    final List commits;
    final RevertAction owner;

    RevertCommitAction(RevertAction owner, final GitRepoSnapshot repository, final List commits) {
        super();
        this.owner = owner;
        this.repository = repository;
        this.commits = commits;
    }

    @Override
    protected void onPrimary() {
        owner.doRevert(repository, commits, true);
    }

    @Override
    protected void onSecondary() {
        owner.doRevert(repository, commits, false);
    }
}
