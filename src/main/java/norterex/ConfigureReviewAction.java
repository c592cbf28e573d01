/*
 * A task that ReviewDatabaseConfigurator queues under its "Initialize Review Database" title after
 * the user confirms setting up the review database for a GitHub-connected repository. Running it
 * switches the PullRequestService it was built with into watching mode and returns no EDT result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*package*/class ConfigureReviewAction extends SingleRepositoryTask
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	/*package*/final PullRequestService initState;
	/*package*/final ReviewDatabaseConfigurator configurator;

	// --------------------------------------------------------------------------------------------
	// required
	// --------------------------------------------------------------------------------------------

	/*package*/ConfigureReviewAction( ReviewDatabaseConfigurator configurator, RepositoryRoot repository,
		PullRequestService initState )
	{
		super( repository );

		this.configurator = configurator;
		this.initState = initState;
	}

	// --------------------------------------------------------------------------------------------
	// accessors
	// --------------------------------------------------------------------------------------------

	@Override
	@Nullable
	protected EdtResult executeOn( @NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink,
		@NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelState )
	{
		// Each null argument fails with IllegalArgumentException naming its zero-based position,
		// from 0 for the changeset through 5 for the cancel token, before any state changes.
		if ( changeset == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( environment == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		if ( outputSink == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		if ( changeListener == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );

		if ( progressMonitor == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "4" ) );

		if ( cancelState == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "5" ) );

		// The service is the one the configurator created while inspecting the repository and
		// passed in at construction, so the change applies to that object.
		this.initState.setWatching( true );

		return null;
	}

}
