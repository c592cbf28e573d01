/*
 * On confirmation, runs the owning UpdateCheckAction's immediate check with that action's build
 * info and parent.
 */
package norterex;

class ConfirmUpdateAction extends ConfirmOrDeclineAction {
	final UpdateCheckAction outer;

	ConfirmUpdateAction(UpdateCheckAction outer) {
		this.outer = outer;
	}




	@Override
	protected void onConfirmed() {
		outer.controller.checkNow(outer.buildInfo, outer.parent);
	}
}
