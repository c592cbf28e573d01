/*
 * Confirm action for the recursive-property dialog. It stores the eight arguments of
 * PushController.checkRequiredBranches and, on confirm, resumes the push chain at that step.
 * Without confirmation through onConfirmed, the chain does not continue from here.
 */
package norterex;

import java.util.Set;

final class ProceedPushAction extends ConfirmOrDeclineAction
{
	final boolean recursive;
	final boolean overwrite;
	final HasChanges config;
	final DialogParent parent;
	final Runnable runnable;
	final boolean mergeCommit;
	final boolean forced;
	final Set branches;
	
	ProceedPushAction(final boolean recursive, final boolean overwrite, final HasChanges config, final DialogParent parent, final Runnable runnable, final boolean mergeCommit, final boolean forced, final Set branches) {
        this.recursive = recursive;
        this.overwrite = overwrite;
        this.config = config;
        this.parent = parent;
        this.runnable = runnable;
        this.mergeCommit = mergeCommit;
        this.forced = forced;
        this.branches = branches;
    }
	
	@Override
	protected void onConfirmed() {
        // Passes the stored values positionally, in the same order as askRecursiveProperty's
        // direct call, so both paths behave alike.
        PushController.checkRequiredBranches(this.recursive, this.overwrite, this.config, this.parent, this.runnable, this.mergeCommit, this.forced, this.branches);
    }
}
