/*
 * UI action, enabled only while its token has an unconfirmed request, that confirms the request
 * when run.
 */
package norterex;

class ManagedCancelTask extends UiAction {

	final ManagedCancelToken owner;

	ManagedCancelTask( ManagedCancelToken owner ){
		this.owner = owner;
	}

	@Override
	protected boolean canEnable(){
		return super.canEnable() && owner.isPending();
	}

	@Override
	protected void executeAction(){
		owner.complete();
	}
}
