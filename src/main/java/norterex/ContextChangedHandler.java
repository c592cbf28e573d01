/*
 * On a repository-context change, moves the panel to the model's preferred file when it differs
 * from the file shown.
 */
package norterex;

class ContextChangedHandler implements ActionContextListener {
	final CommitListPanel owner;

	ContextChangedHandler(CommitListPanel commitListPanel) {
		owner = commitListPanel;
	}

	@Override
	public void contextChanged() {
		ChangeEntry3 selected = owner.model.getPreferredFile();
		ChangeEntry3 current = (ChangeEntry3) owner.getFile();

		// Continues when exactly one side is null, or when both exist and are not equivalent; two
		// nulls or equivalent keys leave the view untouched.
		if (((selected != null) || (current != null)) && ((selected == null) || (current == null) || !owner.isEquivalent(selected, current))) {
			GraphLogModel nodeCache = owner.repositoryProvider.getNodeCache();

			if (nodeCache != null) {
				RepositoryRoot repository = nodeCache.getRepository();

				// A null preferred file clears the view; a non-null one is shown only if its owner
				// has the same root as the cached repository. Scroll is preserved only when the
				// items differ only in the other commit.
				if ((selected == null) || DirectoryRepository.sameRoot(selected.getOwner(), repository)) {
					owner.setFile(selected, (selected != null) && (current != null) && owner.isSameItem(selected, current) ? ScrollMode.PRESERVE : ScrollMode.NONE);
				}
			}
		}
	}
}
