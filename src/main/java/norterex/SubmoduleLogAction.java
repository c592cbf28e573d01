package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Decides how a submodule entry's log opens: as update history in the parent repository, as the
 * submodule's own log, or by asking the user.
 */
class SubmoduleLogAction extends AbstractCommand2
{
	final RepositoryNode node;
	final TextSource2 commitId;
	final UnixPath ref;

	final LocalActionHandler context;

	SubmoduleLogAction( LocalActionHandler context, RepositoryNode node, TextSource2 commitId, UnixPath ref )
	{
		super();
		this.context = context;
		this.node = node;
		this.commitId = commitId;
		this.ref = ref;
	}

	@Override
	protected EdtResult execute( @NotNull ProgressMonitor monitor, @NotNull CancelToken token ) throws NorteRexException
	{
		final TextSource2 cId;
		final TextSource2 submoduleCommit;
		try( final ClientEnvironment env = context.viewState.createClientEnvironment( node.getHead() ) ) {
			// Without an explicit commit the parent's HEAD is used; the same commit later selects
			// the submodule state and is passed on to both choices.
			cId = (commitId != null) ? commitId : env.getGitRepo().resolveHead();

			// Reads the submodule path's blob at that commit and parses its text as an id; any
			// read error becomes a NorteRexException and aborts the action.
			try( final InputStream stream = env.getRepositoryFileAccess().openStream( ref, TreeRef.ofCommit( cId ), false ) ) {
				submoduleCommit = ObjectIds.parseShaIo( new String( FileUtils2.readAllBytes( stream ), StandardCharsets.UTF_8 ) );
			}
			catch( IOException ex ) {
				throw new NorteRexException( ex );
			}

			// an unborn repository gets the update history; otherwise we continue with the submodule repository itself
			if( env.getGitRepo().resolveHead() == null ) {
				// An unborn parent always gets the update history and never reaches the submodule
				// checks below; the environment closes before the returned result runs.
				return parent -> {
					context.runLocalAction( node, ref, cId );
				};
			}
		}

		// The submodule's working directory is the ref path taken relative to the parent's
		// directory, so the leading slash must be removed first.
		final File file = new File( node.getHead().getDirectory(), ref.withoutLeadingSlash() );
		try {
			if (false) throw (NorteRexException) null;
			// try to open the submodule as repository, this throws a NorteRexException if it doesn't succeed
			try( final ClientEnvironment env = context.viewState.createClientEnvironment( new DirectoryRepository(file) ) ) {
				// Opening only probes whether the directory is a repository; the environment is
				// closed at once.
				env.getGitRepo().requireValid();
			}
		}
		catch( NorteRexException ex ) {
			// the submodule can't be opened as repository: show the history of submodule updates
			return parent -> {
				context.runLocalAction( node, ref, cId );
			};
		}


		// show a button dialog to ask the user whether he wants to see
		// a) the history of submodule updates within the parent repository
		// b) the log for the submodule repository
		return parent -> {
			// The primary button shows the update history, the secondary one the submodule log.
			new TwoButtonDialog( "Open Log",
					"Do you want to show the history of submodule updates or the Log for the submodule repository?",
					"The history of submodule updates will show changes to the submodule link ('GITLINK') from the parent repository's perspective. "
							+ "The Log for the submodule repository will show all commits which have occurred in the submodule repository itself.",

					"History of Updates", "Submodule Log",
					true, false,
					parent )
							.show( new SubmoduleLogTask( this, node, ref, cId, file, submoduleCommit ) );
		};
	}

}
