/*
 * Base for review commands that run against one Git repository snapshot. The generic run entry
 * point treats its first argument as an EnvironmentFactory and forwards to runReviewInEnvironment.
 * That method opens a ClientEnvironment for the snapshot, requires a configured Git identity, and
 * hands everything to the subclass's runReview, together with the DialogParent given at
 * construction. The environment is closed when runReview returns or throws, and the command always
 * yields a null result. getKeys identifies the command by the repository directory.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseReviewTask implements CommandSource
{
	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	private final GitRepoSnapshot repository;
	private final DialogParent contextProvider;

	// --------------------------------------------------------------------------------------------
	// abstract
	// --------------------------------------------------------------------------------------------

	protected abstract void runReview( @NotNull ClientEnvironment environment, @NotNull PersonInfo user, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener,
		@NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelState, @NotNull DialogParent dialogParent ) throws NorteRexException;

	// --------------------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------------------

	protected BaseReviewTask( @NotNull GitRepoSnapshot repository, @NotNull DialogParent contextprovider )
	{
		// Null arguments fail fast with IllegalArgumentException naming the zero-based parameter
		// position: 0 for the repository and 1 for the context provider.
		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( contextprovider == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		this.repository = repository;
		this.contextProvider = contextprovider;
	}

	// --------------------------------------------------------------------------------------------
	// Accessors
	// --------------------------------------------------------------------------------------------

	@Override
	@NotNull
	public final Set getKeys()
	{
		// A one-element set holding the repository directory, so two tasks on the same directory
		// report equal key sets.
		Set set = Collections.singleton( repository.getDirectory() );
		if ( set == null )
			throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );

		return set;
	}

	@Nullable
	public final EdtResult runReviewInEnvironment( @NotNull EnvironmentFactory factory, @NotNull OutputLineSink outputSink,
		@NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelState )
		throws NorteRexException
	{
		if ( factory == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( outputSink == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		if ( changeListener == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		if ( progressMonitor == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );

		if ( cancelState == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "4" ) );

		// try-with-resources closes the environment on every exit path, including when the
		// identity check fails or runReview throws.
		try (ClientEnvironment environment = factory.createClientEnvironment( repository ))
		{
			PersonInfo user = environment.getGitRepo().getDefaultIdent();
			// A missing identity, or one lacking either a name or an e-mail, stops before any
			// review work with a NorteRexException that carries a short message and a hint
			// pointing to the Preferences.
			if ( user == null || user.getName() == null || user.getEmail() == null )
				throw new NorteRexException( "Git properties [user].[name] and [user].[email] have to be configured in order to review commits.",
					"You can configure your identity in the Preferences." );

			runReview( environment, user, outputSink, changeListener, progressMonitor, cancelState, contextProvider );

			// Any effects of the review come only from runReview; no EDT result is handed back to
			// the caller.
			return null;
		}
	}

	@Override
	@Nullable
	public EdtResult run( @NotNull Object eActivator, @NotNull OutputLineSink eLogFactory, @NotNull PathChangeListener changeDetector, @NotNull ProgressMonitor progressMonitor,
		@NotNull CancelToken cancelState ) throws NorteRexException
	{
		if ( eActivator == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( eLogFactory == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		if ( changeDetector == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		if ( progressMonitor == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );

		if ( cancelState == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "4" ) );

		// eActivator must be an EnvironmentFactory; any other type fails here with
		// ClassCastException once the null checks have passed.
		return runReviewInEnvironment( (EnvironmentFactory) eActivator, eLogFactory, changeDetector, progressMonitor, cancelState );
	}

}
