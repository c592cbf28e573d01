/*
 * The primary choice passes the remote branch as expectedState so the local branch is moved to it
 * first; the secondary choice checks the local branch out unmoved.
 */
package norterex;

class FastForwardAction extends TwoOptionHandler {
	final CheckOutDecision decision;

	FastForwardAction(CheckOutDecision decision) {
		this.decision = decision;
	}

	@Override
	protected void onPrimary() {
		decision.action.performCheckOut(decision.localBranch, decision.remoteBranch, decision.checkOutContext);
	}

	@Override
	protected void onSecondary() {
		decision.action.performCheckOut(decision.localBranch, null, decision.checkOutContext);
	}
}
