/*
 * Turns selection changes in a repository tree table into updates of a RefTreeModel. The static
 * entry point builds a tracker and attaches it to a listener list. Each notified selection is
 * wrapped as a directory repository, or passed on as null, together with its active flag.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ChangeSelectionHandler extends SelectionTracker {
	private final RefTreeModel owner;

	public static void handleSelection(final RefTreeModel owner, final RepositoryTreeTable repository, ListenerList listeners) {
		new ChangeSelectionHandler(owner, repository).attach(listeners);
	}

	private ChangeSelectionHandler(final RefTreeModel owner, final RepositoryTreeTable repository) {
		super(repository);
		this.owner = owner;
	}

	protected void notifySelection(@Nullable HgRepositoryNode node, boolean active) {
		// A null node stays null instead of being wrapped, so the model sees a cleared selection.
		owner.updateSelection((node != null )?DirectoryRepository.create(node, node.getPath()):null, active);
	}

	@Override
	protected void notifySelection(@Nullable ActionTarget selection, boolean active) {
		// The selection must be a HgRepositoryNode or null, or the cast throws ClassCastException.
		notifySelection((HgRepositoryNode)selection, active);
	}
}
