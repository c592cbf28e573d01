/*
 * Repaints the branch tree when the branch model reports a change. BranchBrowser's constructor
 * registers it; each notification calls notifyRootChanged on every node inside one batched tree
 * update and does nothing once the tree is disposed.
 */
package norterex;

class BranchBrowserModelListener implements DateChangeListener {
	final BranchBrowser owner;

	BranchBrowserModelListener( BranchBrowser owner ) {
		this.owner = owner;
	}

	public void refreshAllNodes( RefStateProvider branchModel ) {

		if ( owner.treeView.isDisposed() ) {
			return;
		}

		owner.treeView.beginUpdate();
		try {
			// Repaint all nodes to update output.
			for ( Object o : (owner.getAllNodes()) ) {
				GraphNode3 branchNode =  (GraphNode3) o;
				branchNode.notifyRootChanged();
			}
		}
		finally {
			owner.treeView.endUpdate();
		}

	}

	@Override
	public void notifyChanged( Object notifier ) {

		this.refreshAllNodes( ( RefStateProvider ) notifier );

	}

}
