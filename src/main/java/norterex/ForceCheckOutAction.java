/*
 * On confirmation, checks out the diverged local branch unchanged; no expectedState is passed, so
 * no ref moves.
 */
package norterex;

class ForceCheckOutAction extends ConfirmOrDeclineAction {
	final CheckOutDecision decision;

	ForceCheckOutAction(CheckOutDecision decision) {
		this.decision = decision;
	}

	@Override
	protected void onConfirmed() {
		decision.action.performCheckOut(decision.localBranch, null, decision.checkOutContext);
	}
}
