/*
 * Background task that adds a submodule by cloning an SVN location into a new directory inside the
 * parent work tree. executeOn clones into the target directory, sets a property on the new
 * repository, and stages the parent's externals file. It then reports changes for the parent and
 * for the new repository, and returns a callback that notifies the clone manager on the UI thread.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class SubmoduleCloneCommand extends SingleRepositoryTask
{
	private final Changeset repo;

	private final SvnLocation url;

	private final SvnLocation branch;

	private final BaseTree pathSource;

	final SvnCloneManager resultHandler;

	public SubmoduleCloneCommand( Changeset repo, @NotNull SvnLocation url, @NotNull SvnLocation branch, @NotNull BaseTree pathSource, @NotNull SvnCloneManager resultHandler )
	{
		super( repo.getRoot() );
		this.repo = repo;
		this.url = url;
		this.branch = branch;
		this.pathSource = pathSource;
		this.resultHandler = resultHandler;
	}

	@Override
	protected EdtResult executeOn( @NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken ) throws NorteRexException
	{
		// The task must run on the same root the submodule path was built from, and the target
		// directory must not exist yet.
		Assertions.check( changeset.getRoot() == repo.getRoot() );
		final File file = repo.getFile();
		Assertions.check( !file.exists() );

		final CommandListener commandListener = output.getOutputMode();
		// As the wizard builds it, url holds the location chosen by the page checkbox, branch
		// always holds the layout's primary location, and pathSource the matching refs tree.
		environment.getSvnSupport().cloneRepository( url, branch, null, pathSource, file, false, commandListener, progress, cancelToken );
		environment.getSvnCommand().setProperty( repo.getName(), repo.getRepoPath(), commandListener );
		// The externals file path is made relative to the root before staging, because the add
		// command takes repository paths.
		final UnixPath externalsPath = changeset.getRoot().toRepoPath( RepoPaths.forWorkTree( changeset.getFile() ).getExternalsFile() );
		environment.getGitAddCommand().add( Collections.singletonList( externalsPath ), true, true, output.getOutputMode(), progress );
		// The parent is refreshed at file depth for the staged externals file, and the new
		// repository one level deep.
		changeListener.notifyChanged( changeset, DepthLevel.FILES, true );

		changeListener.notifyChanged( repo, DepthLevel.IMMEDIATES, true );

		return new SubmoduleCloneCallback( this );
	}
}
