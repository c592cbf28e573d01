/*
 * Forwards every change notification it receives to its owning PrCommentsManager, which recomputes
 * the branch markers from the stored comments.
 */
package norterex;

class CommentsRefreshListener implements DateChangeListener {
    final PrCommentsManager owner;

	CommentsRefreshListener(PrCommentsManager _owner){
		this.owner = _owner;
	}
	public void onChange(RepoChangeEvent _event) {
		owner.fireChanged();
	}

	@Override
	public void notifyChanged(final java.lang.Object arg0) {
		onChange((RepoChangeEvent)arg0);
	}
	
}
