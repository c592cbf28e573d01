/*
 * Sets the owning panel's state to enabled exactly when the repository node is not busy, each time
 * the node's context changes.
 */
package norterex;

class ActionEnabler implements ActionContextListener {
	final RepositoryNode source;
	final CommitListPanel owner;

	ActionEnabler(CommitListPanel commitListPanel, RepositoryNode repoNode) {
		owner = commitListPanel;
		source = repoNode;
	}

	@Override
	public void contextChanged() {
		owner.getState().setEnabled(!source.isBusy());
	}
}
