/*
 * On confirmation, clears the owning page's entry registry and then refreshes the page.
 */
package norterex;

class RemoveAllListener extends ConfirmOrDeclineAction {

	RemoveAllListener(final RemoveAllAction owner) {

		this.owner = owner;
	}

	@Override
	protected void onConfirmed() {

		owner.owner.entryRegistry.clear();

		owner.owner.refresh();
	}


	final RemoveAllAction owner;
}
