/*
 * Confirmation handler for the single-question revert dialog; on confirm it reverts the stored
 * commits through the owner without committing.
 */
package norterex;

import java.util.List;

class RevertConfirmAction extends ConfirmOrDeclineAction {
    final GitRepoSnapshot repository;
    final List commits;
    final RevertAction owner;

    RevertConfirmAction(RevertAction owner, final GitRepoSnapshot repository, final List commits) {
        super();
        this.owner = owner;
        this.repository = repository;
        this.commits = commits;
    }

    @Override
    protected void onConfirmed() {
        owner.doRevert(repository, commits, false);
    }
}
