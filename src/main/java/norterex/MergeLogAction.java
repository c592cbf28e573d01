/*
 * Action that starts a merge for a repository node from its collapsed detail entry. It is offered
 * only when the node has a head and non-expanded details. Performing it passes the details'
 * commit, the merge target derived from the details and merge output patterns to
 * MergeSupport.startMerge, together with the head's work tree info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeLogAction extends ProjectActionBase
{
	private final ViewActionContext context;
	private final EnvironmentFactory settings;

	private final BranchCallback logSink;

	public MergeLogAction( RepositoryNode item, EnvironmentFactory settings, ViewActionContext context, @NotNull BranchCallback logSink )
	{
		super( item );
		this.context = context;
		this.settings = settings;
		this.logSink = logSink;

		register();
	}

	@Override
	protected boolean isApplicableTo( @NotNull Object cw )
	{
		return canMerge( (RepositoryNode) cw );
	}

	protected boolean canMerge( @NotNull RepositoryNode item )
	{
		final ItemDetails details = item.getDetails( false );
		// All three conditions must hold, and merge relies on that: it asserts the details are
		// non-null and uses the head without testing it.
		return item.getHead() != null && details != null && !details.isExpanded();
	}

	@Override
	protected void performOn( @NotNull Object item )
	{
		merge( (RepositoryNode) item );
	}

	protected void merge( @NotNull RepositoryNode node )
	{
		final GitRepoSnapshot repo = node.getHead();

		final ItemDetails details = Assertions.checkNotNull( node.getDetails( false ) );
		final TextSource2 commit = Assertions.checkNotNull( details.getCommit() );
		final MergeInfo target = MergeSupport.getMergeTarget( details );
		final OutputPatterns patterns = OutputPatterns.forMerge( "git.merge.log", context.getSuppressionStore() );

		MergeSupport.startMerge( repo, commit, target, logSink, repo.getState().getWorkTreeInfo(), settings, context, patterns );
	}
}
