/*
 * Drives the interactive setup of a repository's review database. configure queues a step that
 * opens a ClientEnvironment and asks PullRequestService for the current review. Without one, it
 * starts initialization; otherwise it collects the non-excluded remotes and returns a UI step
 * offering to edit users, initialize a remote, or dispose the database. Initialization registers
 * each remote, then confirms a GitHub setup, creates a fresh database, or initializes from one
 * chosen reviewer remote, each path showing a dialog whose callback carries the next step. The
 * context and view frame are shared by all of these steps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReviewDatabaseConfigurator
{

	// --------------------------------------------------------------------------------------------
	// fields
	// --------------------------------------------------------------------------------------------

	private final ReviewContext context;
	/*package*/final ViewActionContext frame;

	// --------------------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------------------

	public ReviewDatabaseConfigurator( @NotNull ReviewContext context, @NotNull ViewActionContext provider )
	{
		if ( context == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( provider == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		// The context's store is checked at construction rather than when a dialog runs; the store
		// itself is not kept.
		Assertions.checkNotNull( context.getStorage().getStore() );

		this.context = context;
		this.frame = provider;
	}

	// --------------------------------------------------------------------------------------------
	// getters
	// --------------------------------------------------------------------------------------------

	public boolean needsInitialization( @NotNull GitRepoSnapshot repository )
	{
		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		// The snapshot reads its last review date from the review database; without a database it has none.
		return repository.getSparseSpec() == null;
	}

	public void configure( @NotNull GitRepoSnapshot repository )
	{
		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		TaskQueue queue = frame.getTaskQueue();

		// The work is split in two: this lambda opens the environment and reads repository state,
		// and the lambda it returns receives a dialog parent and shows the options dialog built
		// from the collected values.
		queue.setRunner( ( eActivator, eLogFactory, changeDetector, dialogParent ) -> {
			if ( repository == null )
				throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

			// The environment is closed when this block ends, before the returned dialog lambda
			// can run; that lambda uses only the collected set and its own list.
			try (ClientEnvironment environment = eActivator.createClientEnvironment( repository ))
			{
				PullRequestService reviewService = new PullRequestService( environment );

				ReachableSet reachable = reviewService.getCurrentReview();
				// Without a current review the initialization path runs instead, and null is
				// returned in place of a dialog step.
				if ( reachable == null )
				{
					initializeReviewDatabase( environment, reviewService, repository, CommandListener.logging );
					return null;
				}

				Set set = new HashSet();

				// Each remote becomes a NamedItem built from its description, so the set can be
				// compared with the excluded items below.
				List remotes = RemoteInfo.fromHandle( environment.getGitRepo(), environment.getCredentialsProvider() ).getRemotes();
				for ( ListIterator iterator = remotes.listIterator(); iterator.hasNext(); )
				{
					NamedItem item = new NamedItem( ( (RemoteRef) iterator.next() ).getDescription() );

					set.add( item );
				}

				// Remove excluded
				set.removeAll( reachable.getExcluded() );

				return ( dialogParent1 ) -> {
					if ( repository == null )
						throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

					// These are compile-time constant strings, so the switch below can use them as
					// case labels and match the chosen entry by its text.
					final String edit_users_label = "Edit Users";
					final String initialize_label = "Initialize a Remote";
					final String dispose_database_label = "Dispose Database";

					List list = new ArrayList();
					list.add( edit_users_label );
					// The remote option appears only when a remote is left after exclusion, so
					// later indexes shift. For example, with none left the list is Edit Users,
					// Dispose Database, and index 1 means dispose; matching by label keeps the
					// switch right in both cases.
					if ( set.size() > 0 )
						list.add( initialize_label );
					list.add( dispose_database_label );

					OptionsDialog
						.create( "Configure Review Database",
							"Select what you want to configure.",
							"The user database allows to define aliases (e.g. @mike) that " +
							"make addressing teammates easier in review comments.",
							list, 0, dialogParent1 )
						.show( i -> {
							if ( repository == null )
								throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

							// Indexes outside the list are ignored rather than failing.
							if ( 0 <= i && i < list.size() )
							{
								switch ( (String) list.get( i ) )
								{
									case edit_users_label:
										editUsers( repository, queue );
										break;

									case initialize_label:
										this.selectRemotesToInitialize( set, dialogParent1, queue, repository );
										break;

									case dispose_database_label:
										this.disposeDatabase( repository, queue, dialogParent1 );
										break;

									default:
										throw new RegistrationException();
								}
							}
						} );
				};
			}
		} );
	}

	private void initializeReviewDatabase( ClientEnvironment environment, PullRequestService reviewService, GitRepoSnapshot repository, @NotNull CommandListener commandListener )
	{
		if ( commandListener == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );

		// Each remote is registered in turn; a NorteRexException from one remote is logged at
		// debug level and the loop moves on, so one failing remote does not stop the rest.
		List remotes = RemoteInfo.fromHandle( environment.getGitRepo(), environment.getCredentialsProvider() ).getRemotes();
		for ( ListIterator iterator = remotes.listIterator(); iterator.hasNext(); )
		{
			try
			{
				// configureRemoteFromRepo() throws NorteRexException without declaring it; this lets the catch below compile
				if (false) {
					throw (NorteRexException) null;
				}
				ReviewDatabase.configureRemoteFromRepo( (RemoteRef) iterator.next(), environment, commandListener );
				reviewService.getRepository().close();
			}
			catch ( NorteRexException e )
			{
				CommandRunner2.LOG.debug( e.getMessage() );
			}
		}

		// Fetched only after every remote has been attempted.
		Set reviewers = reviewService.getReviewers();
		// GitHub detection runs only when there are no reviewers; with any reviewer present,
		// github stays null and the reviewer paths below are taken.
		GitHubConfiguration github = reviewers.isEmpty()
			? GitHubConfiguration.createConfiguration( RemoteInfo.fromHandle( environment.getGitRepo(), environment.getCredentialsProvider() ),
				context.findAll( "github", GitHubSettings.class ),
				false )
			: null;

		if ( github != null )
		{// Repository is connected against github

			// Declining ends initialization with nothing queued; confirming queues
			// ConfigureReviewAction, which switches the service to watching.
			if ( !Dialogs.confirm( "Configure Review System",
				"Do you really want to configure " + AppLocations.getSecondaryPath() +
				"'s review database for your GitHub repository?", "This repository is connected to a GitHub server. GitHub comes with its " +
																  "own reviewing concepts, like commit comments and pull requests. Hence, you probably do not want to have " +
																  AppLocations.getSecondaryPath() + "'s review database in addition to GitHub's existing capabilities.",

				"Continue", true, frame.getDialogParent() ) )
			{
				return;
			}

			frame.getTaskQueue().execute( new ConfigureReviewAction( this, repository, reviewService ), getInitializeTitle() );
			return;
		}

		// The choice is made on the UI thread through syncExec, which waits until the chosen
		// dialog call returns.
		UiThread.syncExec( ( ) -> {
			// Zero reviewers, or the debug.review.forceFreshInitialization system property, leads
			// to a fresh database. Exactly one reviewer is used directly, with no selection
			// dialog; two or more let the user pick.
			if ( reviewers.isEmpty() || SystemProps.getBooleanProperty( "debug.review.forceFreshInitialization", false ) )
			{
				createNewDatabase( reviewService, repository );
			}
			else if ( reviewers.size() == 1 )
			{
				initializeFromRemote( (NamedItem) reviewers.iterator().next(), reviewService, repository );
			}
			else
			{
				chooseRemoteToInitialize( reviewers, reviewService, repository );
			}
		} );

	}

	private void createNewDatabase( @NotNull PullRequestService reviewService, @NotNull GitRepoSnapshot repository )
	{
		if ( reviewService == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		// Confirming hands off to ReviewDatabaseInitCallback, which queues the user-collection
		// step under the initialize title.
		new CheckboxDialog( "Configure Review System", "Do you want to initialize a new Review database?",
			"This will create a new Review database in the current repository which may be pushed to other remotes later.",
			ReviewLabels.getInitializeLabel(), false, null, frame.getDialogParent() ).show(
			new ReviewDatabaseInitCallback( this, repository, reviewService ) );
	}

	/*package*/ final BaseOutputSource getInitializeTitle()
	{
		// Builds a new source object on each call, titled for the initialize tasks queued from
		// this class.
		return new BaseOutputSource( "Initialize Review Database" );
	}

	private void initializeFromRemote( @NotNull NamedItem namedItem, PullRequestService reviewService, @NotNull GitRepoSnapshot repository )
	{
		if ( namedItem == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		// The dialog text names the remote's description; confirming runs UploadReviewTask for
		// that remote.
		new CheckboxDialog( "Configure Review System", "Do you want to initialize the Review database now?",
			"This will initialize the Review database from '" + namedItem.getDescription() + "' and give you access to all comments stored there.",
			ReviewLabels.getInitializeLabel(), false, null, frame.getDialogParent() ).show(
			new UploadReviewTask( this, repository, reviewService, namedItem ) );
	}

	private void chooseRemoteToInitialize( Collection reviewers, PullRequestService reviewService, @NotNull GitRepoSnapshot repository )
	{
		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		// Offers every reviewer remote; the choice is handled by LoadReviewTask, which is given
		// the dialog itself.
		RemoteSelectionDialog dialog = new RemoteSelectionDialog( reviewers, "Initialize Review Database", "Initialize from a remote repository",
			"Select from which remote repository you want to initialize the Review database.", frame.getDialogParent() );
		dialog.show( new LoadReviewTask( this, dialog, repository, reviewService ) );
	}

	private void selectRemotesToInitialize( Set set, DialogParent dialogParent, TaskQueue queue, GitRepoSnapshot repository )
	{
		// Lists the remotes left after exclusion in configure; ReviewRefreshTask gets the queue
		// and the dialog to act on the selection.
		RemoteSelectionDialog dialog = new RemoteSelectionDialog( set, "Initialize Remote", "Initialize remote review database",
			"Select the remote repository for which you want to initialize the review database.", dialogParent );
		dialog.show( new ReviewRefreshTask( this, queue, repository, dialog ) );
	}

	private void editUsers( GitRepoSnapshot repository, @NotNull TaskQueue queue )
	{
		if ( queue == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

		// Replaces the queue's runner with a two-part step like the one in configure: the first
		// part loads the user directory from the review database, and the returned part shows the
		// users panel.
		queue.setRunner( ( eActivator, eLogFactory, changeDetector, dialogParent ) -> {
			if ( queue == null )
				throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

			try (ClientEnvironment environment = eActivator.createClientEnvironment( repository ))
			{
				UserDirectory userDirectory = UserDirectory.of( new ReviewDatabase( environment ) );
				return ( dialogParent1 ) -> {
					if ( queue == null )
						throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );

					UserListPanel panel =
						new UserListPanel( "Edit Users", "Edit review database users", dialogParent1 );
					panel.setAliasFilter( userDirectory );
					panel.show( new EditUsersAction( this, panel, queue, environment ) );
				};
			}
		} );
	}

	private void disposeDatabase( @NotNull GitRepoSnapshot repository, TaskQueue queue, @NotNull DialogParent dialogParent )
	{
		if ( repository == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );

		if ( dialogParent == null )
			throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );

		// Confirming runs DisposeReviewDatabaseAction with this repository and queue.
		new CheckboxDialog( "Dispose Database", "Do you really want to dispose all local review data?",
			"This will disable the Reviewing system and unpushed local data will be lost.", "Dispose", true, null,
			dialogParent ).show( new DisposeReviewDatabaseAction( this, queue, repository ) );
	}

	/*package*/static boolean isValidUserName( String userName )
	{
		// A name is valid when every character is allowed; an empty string passes, and a null one
		// throws NullPointerException.
		return hasOnlyAllowedCharacters( userName );
	}

	private static boolean hasOnlyAllowedCharacters( String string )
	{
		for ( int i = 0; i < string.length(); i++ )
		{
			char character = string.charAt( i );
			// Allowed are Unicode letters and digits plus space, period, comma, hyphen,
			// parentheses and apostrophe. For example, "A. B-C (x)" passes, while "a@b" fails at
			// '@'.
			if ( !Character.isLetterOrDigit( character ) && character != ' ' && character != '.' && character != ',' &&
				 character != '-' && character != '(' && character != ')' && character != '\'' )
			{
				return false;
			}
		}

		return true;
	}

}
