/*
 * Relays a delegate's change notification to its CompositeSource by firing the composite's
 * changeListeners.
 */
package norterex;

class ForwardingListener implements DateChangeListener {
	final CompositeSource owner;

	ForwardingListener(CompositeSource owner) {
		this.owner = owner;
	}

	public void onChanged(CommentController controller) {
		owner.changeListeners.fire(owner);
	}

	@Override
	public void notifyChanged(Object value) {
		onChanged((CommentController) value);
	}
}
