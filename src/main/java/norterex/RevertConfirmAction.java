package norterex;

import java.util.List;

/**
 * Confirming runs the revert without committing.
 */
class RevertConfirmAction extends OptionHandler2 {
    final Repository2 repository;
    final List commits;
    final RevertAction owner;

    RevertConfirmAction(RevertAction owner, final Repository2 repository, final List commits) {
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
