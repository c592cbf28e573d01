/*
 * A scheduled task that hands each run to PeriodicalRefresh.refreshOpenRepositories; the delay and
 * flag are passed unchanged to the ReschedulableTask superclass.
 */
package norterex;

/*package*/ class PeriodicalRefreshTask extends ReschedulableTask
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	final PeriodicalRefresh owner;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	PeriodicalRefreshTask( PeriodicalRefresh refresh, long delayMillis, boolean b )
	{
		super( delayMillis, b );

		this.owner = refresh;
	}

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	@Override
	protected void runTask()
	{
		// The owner decides whether anything needs refreshing, so a run may end without doing any
		// work.
		owner.refreshOpenRepositories();
	}

}
