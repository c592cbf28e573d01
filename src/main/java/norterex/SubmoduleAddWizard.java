/*
 * Wizard that collects what is needed to add a submodule and turns it into a command. openShell
 * first lets the dialog factory drive source selection with this wizard as listener, then creates
 * the single configuration page. Each of the three listener callbacks switches to the UI thread,
 * fills that page and shows it. onFinish builds an SVN clone command when onRepositoryResolved set
 * a branch, and a Git link command otherwise; getCommand hands it to the follow-up action. The
 * page must exist before any callback runs, because each one dereferences it.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SubmoduleAddWizard extends WizardDialog implements ResultListener2
{
	private final ContextProvider submoduleSource;

	private final RemoteLocation remoteUrl;

	private final SvnCloneManager resultHandler;

	private final boolean recursive;

	private final Changeset repo;

	private final ResultListener dialogFactory;

	private SubmoduleConfigPage page;

	private RemoteLocation url;

	private SvnLocation branch;

	private SingleRepositoryTask command;

	public SubmoduleAddWizard( Changeset repo, boolean recursive, @NotNull ResultListener dialogFactory, @NotNull SvnCloneManager resultHandler, ContextProvider submoduleSource, RemoteLocation remoteUrl, @NotNull DialogParent dialogParent )
	{
		super( 268437616, dialogParent );
		this.recursive = recursive;
		this.repo = repo;
		this.dialogFactory = dialogFactory;
		this.submoduleSource = submoduleSource;
		this.remoteUrl = remoteUrl;
		this.resultHandler = resultHandler;
		this.setTitle( SubmoduleLabels.getAddSubmoduleText() );
	}

	@Override
	protected void openShell()
	{
		// The recursive flag is forwarded as given; the action handler passes true when the
		// repository has no origin.
		this.dialogFactory.onResult( this.recursive, this );
		this.page = new SubmoduleConfigPage( this.repo, this.remoteUrl, this, this.submoduleSource.getContext() );
	}

	@Override
	public void onRunFinished( @NotNull RemoteLocation location, @NotNull RemoteRefs refs )
	{
		// Page updates run on the UI thread tied to this wizard's shell.
		UiThread.syncExecUnlessDisposed( () ->
		{
			this.url = location;
			this.page.updateUrl( location );
			this.showPage( this.page );
		}, this.getShell() );
	}

	@Override
	public void onRepositoryResolved( @NotNull SvnRepositoryLayout layout )
	{
		UiThread.syncExecUnlessDisposed( () ->
		{
			// Setting branch selects the clone path in onFinish.
			this.branch = layout.getLocation();
			this.page.setSource( layout );
			this.showPage( this.page );
		}, this.getShell() );
	}

	@Override
	public void onRevisionsLoaded( @NotNull File file, @NotNull List list )
	{
		UiThread.syncExecUnlessDisposed( () ->
		{
			// A local directory picked as source becomes a RemoteLocation built from its absolute
			// path and is stored as url, so onFinish treats it like a remote URL; the revisions
			// list is not read.
			this.url = RemoteLocation.parse( file.getAbsolutePath() );
			this.page.updateUrl( this.url );

			this.showPage( this.page );
		}, this.getShell() );
	}

	@Override
	protected void onFinish()
	{
		final String name = this.page.getName();
		// Example: repo path /lib and name foo give a submodule path /lib/foo under the same root.
		final RepoPath submoduleRepo = new RepoPath( this.repo.getRoot(), UnixPath.resolve( this.repo.getRepoPath(), name ) );
		if( this.branch != null )
		{
			this.command = new SubmoduleCloneCommand( submoduleRepo, this.page.getBranch(), this.page.getRef(), this.page.getUrl(), this.resultHandler );
		}
		else
		{
			// Otherwise the submodule is linked using the URL text typed on the page plus url from
			// the last Git or directory callback.
			this.command = new SubmoduleLinkCommand( submoduleRepo, RemoteLocation.parse( this.page.getUrlText() ), this.url );
		}
	}

	/**
	 * Null until onFinish has run.
	 */
	@NotNull public SingleRepositoryTask getCommand()
	{
		return this.command;
	}
}
