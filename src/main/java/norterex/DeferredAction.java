package norterex;

/**
 * Runs the owner's action for the target view.
 */
final class DeferredAction extends UiAction{
	final RepositoryAction owner;
	final RepoView target;

	/**
	 * Both references are kept, not copied; run() sees the view as it is at execution time.
	 */
	DeferredAction(final RepositoryAction owner, final RepoView target){
		this.owner = owner;
		this.target = target;
	}

	@Override
	protected void executeAction(){
		this.owner.execute(this.target);
	}
}
