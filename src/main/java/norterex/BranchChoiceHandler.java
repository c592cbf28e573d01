/*
 * Answers the two-button branch dialog of the branches-view finder: the first button checks the
 * ref out in the stored repository root, and the second opens it through the finder's
 * onTargetChosen.
 */
package norterex;

class BranchChoiceHandler extends TwoOptionHandler {

	final BranchName ref;

	final RepositoryRoot commitId;

	final Changeset target;

	final BranchObjectFinder owner;


	BranchChoiceHandler(BranchObjectFinder owner, BranchName ref, RepositoryRoot commitId, Changeset target) {
		this.owner = owner;
		this.ref = ref;
		this.commitId = commitId;
		this.target = target;
	}

	@Override
	protected void onPrimary() {
		owner.checkOutRef(this.ref, this.commitId);
	}

	@Override
	protected void onSecondary() {
		owner.onTargetChosen(this.ref, this.target);
	}
}
