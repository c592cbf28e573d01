/*
 * A confirmation callback for creating a new review database: once the user confirms, it queues a
 * CollectUsersStep for the repository and PullRequestService on the configurator's task queue,
 * under the configurator's initialize title.
 */
package norterex;

class ReviewDatabaseInitCallback extends ConfirmOrDeclineAction
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	/*package*/final GitRepoSnapshot repository;
	/*package*/final PullRequestService initState;
	/*package*/final ReviewDatabaseConfigurator configurator;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	/*package*/ReviewDatabaseInitCallback( ReviewDatabaseConfigurator reviewDatabase, GitRepoSnapshot repository2, PullRequestService reachableSet )
	{
		super();

		this.configurator = reviewDatabase;
		this.repository = repository2;
		this.initState = reachableSet;
	}

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	@Override
	protected void onConfirmed()
	{
		// The task queue is read through configurator.frame at confirmation time, and the step
		// receives that same view context.
		configurator.frame.getTaskQueue()
			.execute( new CollectUsersStep( repository, this.initState, configurator.frame ), configurator.getInitializeTitle() );
	}

}
