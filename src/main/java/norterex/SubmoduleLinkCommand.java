/*
 * Background task that registers a submodule from a Git or local URL in the parent repository by
 * running the submodule add command. It refuses to run when the target directory exists, then
 * refreshes the parent and the new path, and returns no UI callback.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class SubmoduleLinkCommand extends SingleRepositoryTask
{
	private final Changeset repo;

	private final RemoteLocation url;

	private final RemoteLocation path;

	public SubmoduleLinkCommand( @NotNull Changeset repo, @NotNull RemoteLocation url, @NotNull RemoteLocation path )
	{
		super( repo.getRoot() );

		this.repo = repo;
		this.url = url;
		this.path = path;
	}

	@Override
	protected EdtResult executeOn( @NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken ) throws NorteRexException
	{
		Assertions.check( changeset.getRoot() == repo.getRoot() );
		final File file = repo.getFile();
		// The page's directory check is repeated at run time, because the folder may appear
		// between the wizard and this task.
		if( file.exists() )
		{
			throw new NorteRexException( "Directory '" + file + "' already exists.", "To add a new submodule, make sure that there is no local directory with the same name already." );
		}

		final UnixPath submodulePath = repo.getRepoPath();
		// As the wizard builds it, url is the text typed on the page and path is the location from
		// the source callback.
		environment.getGitSubmoduleCommand().add( submodulePath, url, path, output.getOutputMode() );
		// The parent is refreshed at EMPTY depth, unlike the FILES depth used by the SVN clone
		// command.
		changeListener.notifyChanged( changeset, DepthLevel.EMPTY, true );

		changeListener.notifyChanged( repo, DepthLevel.IMMEDIATES, true );

		return null;
	}
}
