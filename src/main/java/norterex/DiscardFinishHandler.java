/*
 * Deferred discard step for a single selected directory: once the scanned entries arrive, it
 * checks the node's repository for a special state before handing the entries to the owning
 * action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DiscardFinishHandler extends AbstractScanAction
{
	final ChangesNode node;
	final DiscardChangesAction owner;

	DiscardFinishHandler(DiscardChangesAction action, RefFilter filter, Changeset changeset, ChangesNode changesNode)
	{
		super(filter, changeset);

		this.owner = action;
		this.node = changesNode;
	}

	@Override
	protected void scanWith(@NotNull EntryList entries)
	{
		if(entries == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else
		{
			HgRepositoryNode repository = (HgRepositoryNode)node.getTarget();
			// The order matters because of short-circuiting: rebasing, cherry-picking, merging and
			// unshelving are tried in turn, the first handler returning true ends the call, and
			// files are discarded only when all four decline.
			if(!owner.handleRebaseState(repository) && !owner.handleCherryPickState(repository) && !owner.handleMergeState(repository) && !owner.handleResetState(repository)) {
				owner.discardFiles(entries);
			}
		}
	}
}
