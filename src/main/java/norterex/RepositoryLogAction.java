/*
 * Log action for repository nodes that wraps a RevertAction2 built from the remote catalog. With
 * the files view focused and no working-tree file selected, it works on the node's change entry.
 * In that case visibility needs a head and a change entry, and running schedules a
 * SubmoduleLogLoader for the entry's commit in the head directory. Every other case goes to the
 * base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RepositoryLogAction extends ActionItemWidget
{
	private final TaskScheduler taskRunner;
	private final EdtHolder callback;
	final RemoteCatalog repoRefs;

	public static ActionItemWidget create( RepositoryNode node, ViewActionContext context, RemoteCatalog repoRefs, @NotNull EdtHolder callback )
	{
		final RevertAction2 checkoutAction = new RevertAction2( repoRefs, context );
		return new RepositoryLogAction( node, checkoutAction, context.getTaskQueue(), repoRefs, callback );
	}

	public RepositoryLogAction( RepositoryNode node, RevertAction2 checkoutAction, TaskScheduler taskRunner, RemoteCatalog repoRefs, @NotNull EdtHolder callback )
	{
		super( checkoutAction, node, false );
		this.taskRunner = taskRunner;
		this.repoRefs = repoRefs;
		this.callback = callback;

		register();
	}


	@Override
	protected boolean isApplicableTo( @NotNull Object cw )
	{
		return isVisibleFor( (RepositoryNode) cw );
	}

	@Override
	protected boolean isVisibleFor( @NotNull RepositoryNode item )
	{
		// This case must match runFor: with the files view focused and no working-tree file
		// selected, such a node is visible only when selectable and a change entry exists.
		if( item.isFilesFocused() && item.getSelection( true ).isEmpty() ) {
			return item.getHead() != null && (item.getChangeEntry() != null);
		}

		return super.isVisibleFor( item );
	}

	@Override
	protected void performOn( @NotNull Object item )
	{
		runForNode( (RepositoryNode) item );
	}

	@Override
	protected void runForNode( @NotNull RepositoryNode selection )
	{
		if( selection.isFilesFocused() && selection.getSelection( true ).isEmpty() ) {
			// This assertion holds for nodes that passed isVisibleFor, because both methods test
			// the same condition.
			final ChangeEntry3 ce = Assertions.checkNotNull( selection.getChangeEntry() );
			final Changeset changeset = RepoPath.of( selection.getHead().getDirectory(), ce.getCommit() );
			// The work runs on the context's task queue, and the loader hands the changeset to
			// repoRefs.runOn.
			taskRunner.schedule( new SubmoduleLogLoader( this, callback, changeset ) );
		}
		else {
			super.runForNode( selection );
		}
	}
}
